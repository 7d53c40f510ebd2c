package com.example.config.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's centered dialogs. A subclass gives its view in [getLayoutResView], reads its
 * arguments in [getIntentData] and binds the view in [initView]; the window size, dim, gravity
 * and animation come from the open getters. The window itself has no background, so the layout
 * draws its own.
 */
abstract class BaseDialogFragment : DialogFragment() {
    protected var compositeDisposable: CompositeDisposable? = null

    abstract fun getIntentData(args: Bundle?)

    /** The dialog's view; a subclass that builds it in onCreateView leaves this null. */
    open fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    /** Binds the view once it exists and the arguments are read. */
    open fun initView() {}

    open fun getDialogWidth(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    open fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    /** Dim behind the dialog, 0 (none) to 1 (black). */
    open fun getDialogAlpha(): Float = 0.5f

    open fun getGravity(): Int = Gravity.CENTER

    /** Window animation style; 0 for none. */
    open fun getWindowAnim(): Int = 0

    /** False keeps the dialog open on the back key. */
    open fun setOnKeyEnable(): Boolean = true

    /** True registers the dialog on RxBus while it is attached. */
    open fun setEnableBus(): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (setEnableBus()) RxBus.get().register(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        compositeDisposable = CompositeDisposable()
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (!setOnKeyEnable()) {
            dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getLayoutResView(inflater, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getIntentData(arguments)
        initView()
    }

    override fun onStart() {
        super.onStart()
        needRefreshWindow()
    }

    /**
     * Applies the window's size, gravity, dim and animation from the getters; a dialog whose
     * arguments change them calls it again once it has read them.
     */
    protected fun needRefreshWindow() {
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(getDialogWidth(), getDialogHeight())
        window.setGravity(getGravity())
        val params = window.attributes
        params.dimAmount = getDialogAlpha()
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        if (getWindowAnim() != 0) window.setWindowAnimations(getWindowAnim())
    }

    override fun onDestroy() {
        compositeDisposable?.dispose()
        compositeDisposable = null
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        if (setEnableBus()) RxBus.get().unregister(this)
    }

    /** Shows the dialog; a dialog already added, or a manager whose state is saved, is left alone. */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (!isAdded && !manager.isStateSaved) super.show(manager, tag)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    open fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)
}
