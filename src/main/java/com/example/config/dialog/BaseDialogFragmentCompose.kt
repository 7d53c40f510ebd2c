package com.example.config.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport

/**
 * Base of the dialogs whose content is a Compose view: the subclass returns it from
 * onCreateView; arguments are read in [getIntentData] before the view is made. The window size,
 * dim and gravity come from the open getters, and the window has no background of its own.
 */
abstract class BaseDialogFragmentCompose : DialogFragment() {
    abstract fun getIntentData(args: Bundle?)

    open fun getDialogWidth(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    open fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    open fun getDialogAlpha(): Float = 0.5f

    open fun getGravity(): Int = Gravity.CENTER

    open fun setEnableBus(): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (setEnableBus()) RxBus.get().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData(arguments)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(getDialogWidth(), getDialogHeight())
        window.setGravity(getGravity())
        val params = window.attributes
        params.dimAmount = getDialogAlpha()
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onDetach() {
        super.onDetach()
        if (setEnableBus()) RxBus.get().unregister(this)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (!isAdded && !manager.isStateSaved) super.show(manager, tag)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }
}
