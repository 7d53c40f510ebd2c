/*
 * Upload callback for a chat media message. On success, the returned URL becomes the model's image
 * URL, the item is cached under key and sent through the presenter, then a chat task is reported
 * and the loading view hidden. Failures show a toast and resend unless localPath is flagged
 * cancelled. Once that flag is true, progress reports stop both the media and cover uploads, and
 * the separate video-uploaded callback does nothing.
 */
package com.example.other.chat.detail

import app.capture.UploadManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import app.analytics.LogKeys
import org.json.JSONObject

internal class VideoUploadListener(private val item: ChatItem, private val fragment: ChatFragment, private val key: String, private val path: String) : UploadManager.UploadCallback {
    override fun onUploadSucceed(url: String?) {
        DebugLogger.debug(fragment.TAG, "onUploadVideoSucceed$url")
        val gson = CommonConfig.getInstance().getGson()
        val model = gson!!.fromJson(item.content, ChatContentModel::class.java)
        model.setImageUrl(url)
        val gson2 = CommonConfig.getInstance().getGson()
        val content = gson2!!.toJson(model)
        item.content = content
        CommonConfig.getInstance().chatItemCache().put(key, item)
        fragment.presenter?.sendMsgWithFlag(item, true)
        val params = JSONObject()
        // Failures while building or reporting the analytics params are printed and swallowed, so
        // hideLoading still runs.
        try {
            params.put("author_id_str", fragment.authorId)
            params.put("page_url", fragment.PAGE_URL)
            params.put(LogKeys.localeKey(), fragment.girl?.locale)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.CHAT, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fragment.hideLoading()
    }

    override fun onUploadFailed(message: String?) {
        // Loading is hidden before the cancel check, so a cancelled upload still clears it; the
        // resend uses the path given to this listener, not item.localPath.
        fragment.hideLoading()
        val cancel = CommonConfig.getInstance().getUploadStates()[item.localPath] as Boolean?
        if (cancel != null && cancel) return
        ToastUtils.showToast("Send failed")
        fragment.resendCover(key, path, item)
        DebugLogger.debug(fragment.TAG, "onUploadFailed:$message")
    }

    override fun onUploadProgress(progress: Long, max: Long) {
        val cancel = CommonConfig.getInstance().getUploadStates()[item.localPath] as Boolean?
        if (cancel != null && cancel) {
            UploadManager.getInstance().cancel(item.localPath)
            UploadManager.getInstance().cancel(item.localCoverPath)
        }
        DebugLogger.debug(fragment.TAG, "progress$progress")
    }

    override fun onVideoUploaded(url: String?) {}
}
