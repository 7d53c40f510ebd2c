package keyboard

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard with an invisible, full-height popup that resizes with the keyboard:
 * the part of the window that the popup no longer sees is the keyboard. start() shows the popup
 * once the activity's window is attached; close() dismisses it and drops the observer.
 */
class KeyboardHeightProvider(private val activity: Activity?) : PopupWindow(activity) {
    private var observer: KeyboardHeightListener? = null
    private val popupView: View = View(activity)
    private val parentView: View? = activity?.findViewById(android.R.id.content)
    private var lastHeight = -1

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { handleOnGlobalLayout() }

    init {
        contentView = popupView
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        popupView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setListener(listener: KeyboardHeightListener?) {
        observer = listener
    }

    /** Shows the measuring popup once the activity's content view has a window token. */
    fun start() {
        val parent = parentView ?: return
        if (isShowing) {
            return
        }
        if (parent.windowToken != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        } else {
            parent.post {
                if (!isShowing && parent.windowToken != null && activity?.isFinishing == false) {
                    showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
                }
            }
        }
    }

    /** Reports the current height again, even when it hasn't changed. */
    fun refresh() {
        lastHeight = -1
        handleOnGlobalLayout()
    }

    fun close() {
        observer = null
        popupView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        dismiss()
    }

    private fun handleOnGlobalLayout() {
        val act = activity ?: return
        val screenHeight = act.resources.displayMetrics.heightPixels
        val rect = Rect()
        popupView.getWindowVisibleDisplayFrame(rect)
        val keyboardHeight = if (rect.bottom > 0) screenHeight - rect.bottom else 0
        if (keyboardHeight == lastHeight) {
            return
        }
        lastHeight = keyboardHeight
        val orientation = act.resources.configuration.orientation.takeIf {
            it != Configuration.ORIENTATION_UNDEFINED
        } ?: Configuration.ORIENTATION_PORTRAIT
        observer?.onKeyboardHeightChanged(keyboardHeight, orientation)
    }
}
