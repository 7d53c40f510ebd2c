/*
 * A base fragment that logs every lifecycle callback and can dim or restore the host window. It
 * creates a CompositeDisposable in onCreate and disposes it in onDestroy, so subclass
 * subscriptions share the fragment's create-to-destroy span. It also registers the fragment on
 * RxBus for the same span. Each resume records the class name as the current page in CommonConfig.
 */
package com.example.config.base.fragment

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import com.trello.rxlifecycle4.components.support.RxFragment
import io.reactivex.disposables.CompositeDisposable

open class BaseJavisFragment : RxFragment() {
    /**
     * Holds a CompositeDisposable only between onCreate and onDestroy; it is null before and
     * after, so subclasses adding to it through ?. at those times add nothing. Only subclasses can
     * replace it.
     */
    var compositeDisposable: CompositeDisposable? = null
        protected set

    /**
     * Sets the whole host window to half opacity, and resetWindow restores it to 1. Nothing
     * happens while the fragment has no activity, because every step is a safe call.
     */
    fun darkWindow() {
        val activity = activity
        val lp: WindowManager.LayoutParams? = activity?.window?.attributes

        lp?.alpha = 0.5f

        // Assigning the attributes back is what makes the window apply the changed alpha. Editing
        // the LayoutParams object alone does not apply it.
        activity?.window?.attributes = lp
    }

    fun resetWindow() {
        val activity = activity
        val lp: WindowManager.LayoutParams? = activity?.window?.attributes

        lp?.alpha = 1f

        activity?.window?.attributes = lp
    }

    /**
     * Does nothing below API 28. The work is posted so that it runs once the decor view is laid
     * out and attached, because rootWindowInsets is null on a detached view. The padding call
     * replaces all existing decor padding: top becomes the cutout's safe inset and the other sides
     * become 0.
     */
    @TargetApi(Build.VERSION_CODES.P)
    open fun getNotchParams(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val decorView = activity.window.decorView
            decorView.post {
                val windowInsets = decorView.rootWindowInsets
                if (windowInsets != null) {
                    val displayCutout = windowInsets.displayCutout
                    if (displayCutout != null) {
                        decorView.setPadding(0, displayCutout.safeInsetTop, 0, 0)
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onActivityCreated")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        compositeDisposable = CompositeDisposable()
        super.onCreate(savedInstanceState)
        // From here until onDestroy unregisters it, the fragment's RxBus subscriber methods
        // receive bus events.
        RxBus.get().register(this)
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onCreate")
    }

    override fun onDestroy() {
        // A failure while disposing is reported to Bugly instead of being thrown, so nulling the
        // field, super.onDestroy and the RxBus unregister still run.
        try {
            compositeDisposable?.dispose()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }

        compositeDisposable = null
        super.onDestroy()
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onDestroy")
        RxBus.get().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onDetach")
    }

    override fun onPause() {
        super.onPause()
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onPause")
    }

    override fun onResume() {
        super.onResume()
        // The 'C' prefix keeps this page name apart from the 'F-' and 'V-' names that
        // BaseViewPagerFragment writes to the same setting.
        CommonConfig.getInstance().setCurrentPage("C" + this.javaClass.simpleName)
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onResume")
    }

    override fun onStart() {
        super.onStart()
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onStart")
    }

    override fun onStop() {
        super.onStop()
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + "onViewCreated")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        DebugLogger.debug("BaseJavisFragment", this.javaClass.simpleName + " setUserVisibleHint isVisibleToUser:" + isVisibleToUser)
    }
}
