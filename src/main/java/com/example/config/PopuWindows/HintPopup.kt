package com.example.config.PopuWindows

import android.app.Activity
import android.content.Context
import android.view.View
import com.example.config.AppLogger
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.tencent.bugly.crashreport.CrashReport

/**
 * The app's hint and confirm popup: a QMUI normal popup (built with [PopupFactory]) that is shown
 * only while its activity is alive. A failed show is reported with the caller's tag instead of
 * crashing the screen.
 */
class HintPopup(context: Context, width: Int, height: Int) : QMUINormalPopup<HintPopup>(context, width, height) {

    val isShowing: Boolean
        get() = mWindow.isShowing

    /** Shows the popup over [anchor] unless the activity is gone or it is already showing. */
    fun showOn(anchor: View?, activity: Activity?, tag: String): Boolean {
        if (anchor == null) return false
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return false
        if (isShowing) return false
        return try {
            show(anchor)
            true
        } catch (e: Exception) {
            AppLogger.error("HintPopup", "show failed in $tag: ${e.message}")
            CrashReport.postCatchedException(Throwable("HintPopup $tag", e))
            false
        }
    }

    fun show(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)

    /**
     * Shows the popup on [parent]'s screen. The popup places itself in the middle of the screen,
     * so [gravity], [x] and [y] change nothing.
     */
    fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int): Boolean =
        showOn(parent, parent?.context as? Activity, "showAtLocation")
    fun safeShow(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)
    fun showSafely(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)
    fun showPopup(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)
    fun showAtAnchor(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)

    companion object {
        fun show(popupView: HintPopup?, anchor: View?, activity: Activity?, tag: String): Boolean =
            popupView?.showOn(anchor, activity, tag) ?: false
    }
}

/** Builds the app's popups: [width] and [height] in pixels, or -1 / -2 for match / wrap. */
object PopupFactory {
    fun create(context: Context, width: Int, height: Int): HintPopup = HintPopup(context, width, height)
}

/** Top-level forms of the show members, for the files that import them. */
fun HintPopup.show(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)

fun HintPopup.safeShow(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)

fun HintPopup.showPopup(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)

fun HintPopup.showAtAnchor(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)

fun HintPopup.showSafely(anchor: View?, activity: Activity?, tag: String): Boolean = showOn(anchor, activity, tag)
