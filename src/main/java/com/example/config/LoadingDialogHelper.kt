/*
 * Dims or restores an activity window and builds the loading Dialog. dimWindow and restoreWindow
 * are a pair: one sets window alpha to 0.3 and adds FLAG_DIM_BEHIND, and the other sets alpha back
 * to 1 and clears that flag. createLoadingDialog inflates the loading layout and wraps it in a
 * plain Dialog.
 */
package com.example.config

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

/**
 * 加载对话框/窗口辅助：负责窗口变暗遮罩与加载 Dialog 创建。
 */
object LoadingDialogHelper {
    /**
     * 让窗口出现暗化效果
     */
    fun dimWindow(activity: Activity) {
        // The attributes are read, changed and assigned back, because changing the copy alone does
        // not update the window.
        val params = activity.window.attributes
        params.alpha = 0.3f
        activity.window.attributes = params
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * 移除暗化效果
     */
    fun restoreWindow(activity: Activity) {
        val params = activity.window.attributes
        params.alpha = 1f
        activity.window.attributes = params
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun createLoadingDialog(context: Context, content: String, cancellable: Boolean): Dialog {
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog, null)
        // With empty content, the text view keeps whatever visibility the layout gives it.
        if (content.isNotEmpty()) {
            val textView = contentView.findViewById<TextView>(R.id.text)
            textView.text = content
            textView.visibility = View.VISIBLE
        }
        val dialog = Dialog(context)
        // When cancellable is false, back presses and outside taps do not dismiss the dialog, so
        // the caller must dismiss it.
        dialog.setCancelable(cancellable)
        dialog.setContentView(contentView)
        return dialog
    }
}
