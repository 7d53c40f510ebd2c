package com.example.other.chat

import com.example.config.AppContextHolder
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView

/**
 * Link click listener for QMUILinkTextView: copies the clicked link to the clipboard
 */
class ChatLinkCopyListener2 : QMUILinkTextView.b_2 {
    /**
     * Only b and c react: each shows a toast and copies a non-null link to the clipboard with the
     * app context. a does nothing, and null links are ignored.
     */
    override fun a(url: String?) {}

    override fun b(url: String?) {
        if (url != null) {
            ToastUtils.showToast("copied $url")
            SystemUtil.copyToClipboard(url, AppContextHolder.getAppContext())
        }
    }

    override fun c(url: String?) {
        if (url != null) {
            ToastUtils.showToast("copied $url")
            SystemUtil.copyToClipboard(url, AppContextHolder.getAppContext())
        }
    }
}
