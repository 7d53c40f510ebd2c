package com.example.other.chat

import com.example.config.AppContextHolder
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView

/**
 * Link click listener for QMUILinkTextView: copies the clicked link to the clipboard
 */
class ChatLinkCopyListener : QMUILinkTextView.OnLinkClickListener {
    /**
     * Only mail and web links react: each shows a toast and copies a non-null link to the clipboard
     * with the app context. Phone links do nothing, and null links are ignored.
     */
    override fun onTelLinkClick(url: String?) {}

    override fun onMailLinkClick(url: String?) {
        if (url != null) {
            ToastUtils.showToast("copied $url")
            SystemUtil.copyToClipboard(url, AppContextHolder.appContext)
        }
    }

    override fun onWebUrlLinkClick(url: String?) {
        if (url != null) {
            ToastUtils.showToast("copied $url")
            SystemUtil.copyToClipboard(url, AppContextHolder.appContext)
        }
    }
}
