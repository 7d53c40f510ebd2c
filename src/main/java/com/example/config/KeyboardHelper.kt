package com.example.config

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard. */
object KeyboardHelper {
    @JvmField
    val instance: KeyboardHelper = this

    private fun imm(context: Context? = null): InputMethodManager? =
        (context ?: AppContextHolder.appContext).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    fun hideKeyboard(view: View?) {
        view ?: return
        imm(view.context)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the keyboard of the focused view of [activity], or of its window. */
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        val view = activity.currentFocus ?: activity.window?.decorView
        hideKeyboard(view)
    }

    /** Hides the keyboard of the current screen. */
    fun hideKeyboard() = hideKeyboard(AppContextHolder.getCurrentActivity())

    fun hideSoftInput(activity: Activity?) = hideKeyboard(activity)

    fun hideSoftInput(window: Window?) = hideKeyboard(window?.currentFocus ?: window?.decorView)

    fun hideSoftInput() = hideKeyboard()

    /** Shows the keyboard for the focused view of the current screen. */
    fun showSoftInput() {
        val view = AppContextHolder.getCurrentActivity()?.currentFocus
        if (view != null) {
            imm(view.context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            toggleSoftInput()
        }
    }

    @Suppress("DEPRECATION")
    fun toggleSoftInput() {
        imm()?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /** The keyboard is taken as shown when it covers more than a fifth of the window. */
    fun isSoftInputVisible(activity: Activity?): Boolean {
        val root = activity?.window?.decorView ?: return false
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        return root.height - visible.bottom > root.height / 5
    }
}
