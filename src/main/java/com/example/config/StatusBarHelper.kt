package com.example.config

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat

/**
 * Status bar handling for the app's screens. Most screens draw under a transparent status bar and
 * push their top bar down by the status bar height; the rest set a color or the icon mode.
 * Padding added to a view is remembered, so applying it twice does not push the view down twice.
 */
object StatusBarHelper {
    private const val TAG_TOP_PADDING = 0x7f0f1a01

    // ---- sizes ----

    fun getStatusBarHeight(context: Context?): Int {
        val ctx = context ?: AppContextHolder.appContext
        val id = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) ctx.resources.getDimensionPixelSize(id) else 0
    }

    fun statusBarHeight(context: Context?): Int = getStatusBarHeight(context)

    fun getNavigationBarHeight(context: Context?): Int {
        val ctx = context ?: AppContextHolder.appContext
        val id = ctx.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) ctx.resources.getDimensionPixelSize(id) else 0
    }

    // ---- icon mode ----

    private fun setIconsDark(activity: Activity?, dark: Boolean) {
        val window = activity?.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = dark
    }

    /** Dark icons, for a light status bar background. */
    fun setLightStatusBar(activity: Activity?) = setIconsDark(activity, true)

    fun setStatusBarLightMode(activity: Activity?) = setIconsDark(activity, true)

    fun setLightMode(activity: Activity?) = setIconsDark(activity, true)

    /** Light icons, for a dark status bar background. */
    fun setDarkStatusBar(activity: Activity?) = setIconsDark(activity, false)

    /** Transparent bar with dark icons over a light page. */
    fun setStatusBarMode(activity: Activity?) {
        setTransparentStatusBar(activity)
        setIconsDark(activity, true)
    }

    fun initStatusBar(activity: Activity?) = setStatusBarMode(activity)

    // ---- color ----

    /** A solid status bar of [color] with [alpha] (0 = opaque, 255 = fully transparent). */
    fun setStatusBarColor(activity: Activity?, color: Int, alpha: Int) {
        val window = activity?.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val a = (255 - alpha.coerceIn(0, 255))
        window.statusBarColor = Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
        setIconsDark(activity, isLightColor(color))
    }

    fun setColor(activity: Activity?, color: Int, alpha: Int) = setStatusBarColor(activity, color, alpha)

    fun applyStatusBarStyle(activity: Activity?, color: Int, alpha: Int) = setStatusBarColor(activity, color, alpha)

    private fun isLightColor(color: Int): Boolean {
        val luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
        return luminance > 186
    }

    /** Back to the window's own status bar: laid out below it, no transparency. */
    fun setDefaultStatusBar(activity: Activity?) {
        val window = activity?.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = Color.BLACK
        setIconsDark(activity, false)
    }

    // ---- transparent, drawn under the bar ----

    fun setTransparentStatusBar(activity: Activity?) {
        val window = activity?.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setTranslucent(activity: Activity?) = setTransparentStatusBar(activity)

    fun setTranslucentStatusBar(activity: Activity?) = setTransparentStatusBar(activity)

    fun setTransparent(activity: Activity?) = setTransparentStatusBar(activity)

    fun setStatusBarTransparent(activity: Activity?) = setTransparentStatusBar(activity)

    fun setupStatusBarFull(activity: Activity?) = setTransparentStatusBar(activity)

    fun applyEdgeToEdge(activity: Activity?) = setTransparentStatusBar(activity)

    /** Adds the status bar height to the view's top padding (once). */
    fun addTopPadding(view: View?) {
        view ?: return
        val original = (view.getTag(TAG_TOP_PADDING) as? Int) ?: view.paddingTop.also {
            view.setTag(TAG_TOP_PADDING, it)
        }
        view.setPadding(view.paddingLeft, original + getStatusBarHeight(view.context), view.paddingRight, view.paddingBottom)
    }

    /**
     * The usual screen setup: transparent status bar, and [topView] (the screen's title bar)
     * pushed below it. Without a view only the bar is made transparent.
     */
    fun fitStatusBar(activity: Activity?, topView: View? = null) {
        setTransparentStatusBar(activity)
        addTopPadding(topView)
    }

    fun setupStatusBar(activity: Activity?, topView: View? = null) = fitStatusBar(activity, topView)
    fun applyStatusBar(activity: Activity?, topView: View? = null) = fitStatusBar(activity, topView)
    fun applyTo(activity: Activity?, topView: View? = null) = fitStatusBar(activity, topView)
    fun setup(activity: Activity?, topView: View? = null) = fitStatusBar(activity, topView)
    fun setStatusBar(activity: Activity?, topView: View? = null) = fitStatusBar(activity, topView)
    fun applyTopInset(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
    fun setStatusBarPadding(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
    fun applyStatusBarPadding(activity: Activity?, topView: View? = null) = fitStatusBar(activity, topView)
    fun setupBarLayout(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
    fun adaptStatusBar(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
    fun adjustTopView(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
    fun adjustTopPadding(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
    fun fitTopBar(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
    fun applyLayout(activity: Activity?, topView: View?) = fitStatusBar(activity, topView)
}
