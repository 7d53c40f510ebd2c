/*
 * Collects two upload results that may finish in either order. When both succeed, it asks the
 * fragment to send both URLs to the server with type 2 and the video's size and duration. The
 * caller supplies the two BooleanRef flags, so the completion state lives outside this object.
 * Each success handler stores its own URL and flag, then checks the other flag. A failure hides
 * the fragment's loading state and shows a toast, unless the upload state for the key is already
 * true.
 */
package com.example.other.author

import app.capture.UploadManager
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.ToastUtils
import kotlin.jvm.internal.Ref

class VideoUploadCallback(
    private val secondUploaded: Ref.BooleanRef,
    private val firstUploaded: Ref.BooleanRef,
    private val fragment : UserFragment,
    private val width: Int,
    private val height: Int,
    private val duration: Long,
    private val key : String
) : UploadManager.UploadCallback {


    private var firstVideoUrl = ""
    private var secondVideoUrl = ""
    override fun onUploadSucceed(userData: String?) {
        AppLogger.debug("upload", "onUploadVideoSucceed" + userData)
        firstUploaded.element = true
        firstVideoUrl = userData ?: ""
        if (secondUploaded.element) {
            // Both handlers pass the second URL before the first, so whichever finishes last makes
            // the same call.
            fragment.uploadToServer(2,secondVideoUrl, firstVideoUrl, width, height, duration)
        }
    }

    override fun onUploadFailed(code: String?) {
        val flag = CommonConfig.getInstance().getUploadStates().get(key) as Boolean?
        if (flag == true){
            return
        }
        fragment.hideLoading()
        ToastUtils.showToast("Save failed")
        AppLogger.debug("upload", "onUploadFailed:" + code)
    }

    override fun onVideoUploaded(userData: String?) {
        AppLogger.debug("upload", "onUploadVideoSucceed" + userData)
        secondUploaded.element = true
        secondVideoUrl = userData ?: ""
        if (firstUploaded.element) {
            fragment.uploadToServer(2,secondVideoUrl, firstVideoUrl, width, height, duration)
        }
    }

    override fun onUploadProgress(uploadedSize: Long, totalSize: Long) {
        AppLogger.debug("upload", "progress" + uploadedSize / totalSize)
    }

}
