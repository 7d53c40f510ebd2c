package popupwindow

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import com.example.config.DebugLogger

/**
 * A PopupWindow that can take the back key: while a BackCallback is set, back on the popup asks it
 * first, and closes the popup when the callback doesn't consume the key. showAtLocation with a
 * tag logs which popup was shown and skips anchors whose activity is gone.
 */
open class CustomPopupWindow(context: Context) : PopupWindow(context) {

    interface BackCallback {
        /** True when the back key was handled and the popup stays. */
        fun onBackPressed(): Boolean
    }

    var backCallback: BackCallback? = null

    override fun setContentView(contentView: View?) {
        super.setContentView(contentView)
        contentView ?: return
        contentView.isFocusableInTouchMode = true
        contentView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && isShowing) {
                if (backCallback?.onBackPressed() != true) {
                    closeWindow()
                }
                true
            } else {
                false
            }
        }
    }

    fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int, tag: String) {
        if (parent == null || parent.windowToken == null || isActivityGone(parent.context)) {
            DebugLogger.info(TAG, "skip $tag: no window to show on")
            return
        }
        DebugLogger.info(TAG, "show $tag")
        super.showAtLocation(parent, gravity, x, y)
    }

    /** Dismisses the popup if it is showing; a failure (window already gone) is ignored. */
    fun closeWindow() {
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            DebugLogger.error(TAG, "close: $e")
        }
    }

    private fun isActivityGone(context: Context?): Boolean {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx.isFinishing || ctx.isDestroyed
            }
            ctx = ctx.baseContext
        }
        return false
    }

    companion object {
        private const val TAG = "CustomPopupWindow"
    }
}
