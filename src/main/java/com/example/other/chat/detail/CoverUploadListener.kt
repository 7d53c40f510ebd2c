/*
 * Upload callback for a video message's cover and video. Each successful upload writes the
 * returned URL into the item's JSON content, caches the item under key and asks the presenter to
 * refresh it. The flag for localPath in CommonConfig's upload states controls cancellation: when
 * true, the next progress report cancels both the video and cover uploads, and the failure path
 * stays silent.
 */
package com.example.other.chat.detail

import app.capture.UploadManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ToastUtils
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem

internal class CoverUploadListener(private val item: ChatItem, private val key: String, private val fragment: ChatFragment) : UploadManager.UploadCallback {
    override fun onUploadFailed(message: String?) {
        // A true flag means the upload was marked cancelled, so no loading hide, toast or resend
        // follows.
        val cancel = CommonConfig.getInstance().getUploadStates()[item.localPath] as Boolean?
        if (cancel != null && cancel) return
        fragment.hideLoading()
        ToastUtils.showToast("Send failed")
        fragment.resendCover(key, item.localPath, item)
        DebugLogger.debug("upload", "onUploadFailed:$message")
    }

    override fun onUploadProgress(progress: Long, max: Long) {
        DebugLogger.debug("upload", "progress$progress")
        val cancel = CommonConfig.getInstance().getUploadStates()[item.localPath] as Boolean?
        if (cancel != null && cancel) {
            UploadManager.getInstance().cancel(item.localPath)
            UploadManager.getInstance().cancel(item.localCoverPath)
        }
    }

    override fun onVideoUploaded(url: String?) {
        DebugLogger.debug("upload", "onUploadVideoSucceed$url")
        val gson = CommonConfig.getInstance().getGson()
        // The content is parsed, changed and written back, so fields other than the play URL keep
        // their values, and both the cache and the refresh see the new content.
        val contentModel = gson!!.fromJson(item.content, ChatContentModel::class.java)
        contentModel.setPlayUrl(url)
        val gson2 = CommonConfig.getInstance().getGson()
        val content = gson2!!.toJson(contentModel)
        item.content = content
        CommonConfig.getInstance().chatItemCache().put(key, item)
        fragment.presenter?.refreshItem(item)
    }

    override fun onUploadSucceed(url: String?) {
        DebugLogger.debug("upload", "onUploadVideoSucceed$url")
        val gson = CommonConfig.getInstance().getGson()
        val contentModel = gson!!.fromJson(item.content, ChatContentModel::class.java)
        // Same round trip as onVideoUploaded, but the URL is stored as the cover.
        contentModel.setCover(url)
        val gson2 = CommonConfig.getInstance().getGson()
        val content = gson2!!.toJson(contentModel)
        item.content = content
        CommonConfig.getInstance().chatItemCache().put(key, item)
        fragment.presenter?.refreshItem(item)
    }
}
