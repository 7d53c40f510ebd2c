/*
 * Turns ViewPager-style userVisibleHint changes and view creation into "first visible" and
 * "visibility changed" callbacks for subclasses. A non-null rootView marks that the view exists.
 * Hints that arrive earlier are ignored, and onViewCreated acts on the current hint instead. Pause
 * and resume send extra onFragmentVisibleChangeNew calls for the fragment that is visible.
 * initVariable resets all tracking in both onCreate and onDestroy.
 */
package com.example.config.base.fragment

import android.os.Bundle
import android.view.View
import com.example.config.CommonConfig
import com.example.config.DebugLogger

abstract class BaseViewPagerFragment : BaseJavisFragment() {
    /**
     * Set again by initVariable and cleared after the first onFragmentFirstVisible, so that
     * callback fires once per create/destroy cycle.
     */
    private var isFirstVisible = false

    protected var isFragmentVisible: Boolean = false
        private set
    /**
     * Set to true by initVariable. While it is true, onViewCreated passes the stored rootView to
     * super instead of the newly created view.
     */
    private var isReuseView = false
    protected var visibleToUser = false
    /**
     * Holds the first view seen by onViewCreated. It is not cleared in onDestroyView, only by
     * initVariable, so a later onViewCreated finds it set and skips the visibility dispatch.
     */
    var rootView: View? = null
    open var PAGE: String = "BaseViewPagerFragment"
    var buyType: String = ""
    /**
     * Set in onPause and cleared at the end of onResume, so onResume can tell a return from pause
     * apart from the first resume.
     */
    var isPauseFragment: Boolean = false

    private fun initVariable() {
        DebugLogger.debug(TAG, this.javaClass.simpleName + " initVariable: ")
        isFirstVisible = true
        isFragmentVisible = false
        rootView = null
        isReuseView = true
    }

    protected fun reuseView(isReuse: Boolean) {
        isReuseView = isReuse
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVariable()
    }

    override fun onDestroy() {
        super.onDestroy()
        initVariable()
    }

    private fun log() {
        val paramFunction: MutableMap<String, String> = hashMapOf<String, String>(Pair("Screen Name", PAGE),
                Pair("page_url", PAGE),
                Pair("page", PAGE)
        )

        CommonConfig.getInstance().setCurrentPage("F-$PAGE")
    }

    protected open fun onFragmentFirstVisible() {
        log()
        DebugLogger.debug(PAGE, this.javaClass.simpleName + " onFragmentFirstVisible: ")
    }

    /**
     * Unlike onFragmentVisibleChange, this is also called with false on pause and with true on
     * resume while the fragment is the visible one.
     */
    protected open fun onFragmentVisibleChangeNew(isVisible: Boolean) {

    }

    protected open fun onFragmentVisibleChange(isVisible: Boolean) {
        DebugLogger.debug(PAGE, this.javaClass.simpleName + " onFragmentVisibleChange: " + isVisible)
        if (isVisible) {
            CommonConfig.getInstance().setCurrentPage("V-$PAGE")
        }
    }

    override fun onPause() {
        super.onPause()
        isPauseFragment = true
        if (isFragmentVisible) {
            onFragmentVisibleChangeNew(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Requiring isPauseFragment stops the first resume from repeating the true that
        // onViewCreated has already sent.
        if (isFragmentVisible && isPauseFragment) {
            onFragmentVisibleChangeNew(isFragmentVisible)
        }
        isPauseFragment = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DebugLogger.debug(TAG, this.javaClass.simpleName + " onViewCreated: userVisibleHint:" + getUserVisibleHint())
        // Only the first view is handled here. The first-visible callback runs before the change
        // callbacks, and isFragmentVisible is set after them, so the callbacks still see the
        // previous value.
        if (rootView == null) {
            rootView = view
            if (userVisibleHint) {
                if (isFirstVisible) {
                    onFragmentFirstVisible()
                    isFirstVisible = false
                }
                onFragmentVisibleChangeNew(true)
                onFragmentVisibleChange(true)
                isFragmentVisible = true
            }
        }
        // rootView cannot be null here, because the block above sets it when it is null. With
        // reuse on, a second view creation hands super the first view rather than the new one.
        super.onViewCreated(if ((isReuseView)) rootView!! else view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // If the view does not exist yet, the hint is only stored; onViewCreated later reads it
        // through userVisibleHint.
        if (rootView != null) {
            if (isFirstVisible && isVisibleToUser) {
                onFragmentFirstVisible()
                isFirstVisible = false
            }
            // Becoming visible fires the change callbacks every time, even when the fragment is
            // already visible. The return skips the hide branch.
            if (isVisibleToUser) {
                onFragmentVisibleChangeNew(true)
                onFragmentVisibleChange(true)
                isFragmentVisible = true
                return
            }
            if (isFragmentVisible) {
                // The flag is cleared before the callbacks, so a hide is reported only once, even
                // if further false hints arrive.
                isFragmentVisible = false
                onFragmentVisibleChangeNew(false)
                onFragmentVisibleChange(false)
            }
        }
    }

    abstract fun showError()

    companion object {
        private const val TAG = "BaseViewPagerFragment"
    }
}
