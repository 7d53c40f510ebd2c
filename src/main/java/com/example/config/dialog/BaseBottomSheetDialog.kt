/*
 * Gives bottom-sheet dialogs a shared base that subclasses fill in through overridable hooks, with
 * the fragment lifecycle setting the order. onAttach can register with RxBus, and onCreateDialog
 * creates the disposable container. onActivityCreated reads the arguments, captures the sheet
 * behavior and calls initView, and onStart then applies dim, peek height, state and hideability.
 * onDestroy and onDetach undo that setup, and show reports failures instead of throwing them.
 */
package com.example.config.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.CompositeDisposable

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {
    var mWindowAlpha = 0.5f
    /**
     * Assigned in onActivityCreated and read in onStart, so it must have been set by then.
     */
    lateinit var mBehavior: BottomSheetBehavior<View>

    /**
     * Exists only between onCreateDialog and onDestroy, so subscriptions should be added within
     * that span.
     */
    protected var compositeDisposable: CompositeDisposable? = null

    abstract fun getIntentData(args: Bundle?)

    open fun getResLayoutId(): Int{
        return 0
    }

    abstract fun initView()

    open fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        return null
    }

    /**
     * Returning false makes onStart set isHideable to false; true leaves the behavior's hideable
     * setting as it was.
     */
    open fun setScrollState(): Boolean {
        return true
    }

    open fun setEnableBus(): Boolean {
        return false
    }

    open fun setState(): Int {
        return BottomSheetBehavior.STATE_EXPANDED
    }

    // Once shown, applies the given height (if positive) and attaches a state callback to the sheet
    fun notUseStateSettling(height: Int = 0) {
        // This replaces any earlier show listener, and nothing is registered while the dialog is
        // still null, so call it after onCreateDialog.
        dialog?.setOnShowListener {
            val bottomSheet =
                dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                // Only a positive height is applied; for example 800 sets the sheet to 800 px,
                // while the default 0 keeps the layout height.
                if (height > 0) {
                    bottomSheet.layoutParams?.let { params ->
                        params.height = height
                        bottomSheet.layoutParams = params
                    }
                }
                val behavior = BottomSheetBehavior.from(it)
                behavior.addBottomSheetCallback(object :
                    BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(
                        bottomSheet: View,
                        newState: Int
                    ) {
                        // Every move into settling, such as letting go after a drag, is redirected
                        // to hidden, so the sheet never settles back.
                        if (newState == BottomSheetBehavior.STATE_SETTLING) {
                            behavior.state = BottomSheetBehavior.STATE_HIDDEN
                        }
                    }

                    override fun onSlide(
                        bottomSheet: View,
                        slideOffset: Float
                    ) {
                    }
                })
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getIntentData(arguments)
        view?.let {
            // The content view sits inside the sheet container, so its parent is the view that
            // carries the behavior.
            mBehavior = BottomSheetBehavior.from(
                it.parent as View
            )
        }
        initView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (setEnableBus()) {
            RxBus.get().register(this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        compositeDisposable = CompositeDisposable()
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A view from the subclass takes precedence, and only without one is getResLayoutId
        // inflated.
        return getLayoutResView(inflater, container)
            ?: inflater.inflate(getResLayoutId(), container, false)
    }

    override fun onDestroy() {
        try {
            compositeDisposable?.dispose()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        compositeDisposable = null
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        if (setEnableBus()) {
            RxBus.get().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.dimAmount = setAlpha()
        window?.attributes = params
        mBehavior.peekHeight = setPeekHeight()
        mBehavior.state = setState()
        if (!setScrollState()) {
            mBehavior.isHideable = false
        }
    }

    open fun setAlpha(): Float {
        return mWindowAlpha
    }

    open fun setPeekHeight(): Int {
        // Half the screen height, so a 2000 px screen gives a 1000 px peek.
        return (DensityUtils.getScreenHeight(AppContextHolder.appContext) * 0.5).toInt()
    }

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        // Any throwable from showing is printed and reported with the tag, and the caller sees no
        // error.
        try {
            super.show(
                manager,
                tag
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            CrashReport.postCatchedException(Throwable("BottomSheet $tag", throwable))
        }
    }
}
