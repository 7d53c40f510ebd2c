/*
 * Saves a bitmap as a thumbnail on a pool thread, uploads the file through UploadManager and
 * passes the resulting URL to the callback, or null when saving or uploading fails. Calls made
 * within five seconds of the last upload that returned a URL, or made while capturing is set,
 * return at once and never invoke the callback.
 */
package app.capture

import android.content.Context
import android.graphics.Bitmap
import com.example.config.AppLogger
import com.example.config.ThreadUtil
import com.example.config.ToastUtils

object ScreenCaptureUtils {

    val tag = "ScreenCaptureUtils"


    /**
     * Written from the calling thread, the pool thread and the upload callback, so it is volatile.
     * It is only set to true inside the synchronized check in capture.
     */
    @Volatile
    var capturing: Boolean = false

    /**
     * Set only when an upload returns a non-null URL. Starting at 0 lets the first call through.
     */
    var lastCaptureTime = 0L

    fun capture(
        bitmap: Bitmap,
        context: Context,
        callBack: (url: String?) -> Unit
    ) {
        // 距上次上传成功不足 5 秒时忽略
        if (System.currentTimeMillis() - lastCaptureTime < 5 * 1000) {
            return
        }
        // The check and the set happen under one lock, so two callers racing here cannot both
        // start a capture.
        synchronized(this) {
            if (capturing) {
                return
            }
            capturing = true
        }
        ThreadUtil.runOnPoolThread {
            saveAndUpload(bitmap, context, callBack)
        }
    }


    private fun saveAndUpload(
        bitmap: Bitmap,
        context: Context,
        callBack: (url: String?) -> Unit
    ) {
        var path: String = ""
        AppLogger.info(tag, "saveImageToSD begin")
        try {
            val transcodeImageDir = MediaDirs.getTranscodeImageDir(context, true)
            path =
                MediaDirs.saveThumbnail(bitmap, transcodeImageDir, 70) ?: ""
        } catch (e: Exception) {
            callBack.invoke(null)
            path = ""
            capturing = false
            e.printStackTrace()
            return
        }
        AppLogger.info(tag, "saveImageToSD end")
        if (path.isEmpty()) {
            callBack.invoke(null)
            capturing = false
            return
        }
        UploadManager.getInstance().upload("", path, UploadCallback(callBack))
    }

    class UploadCallback(val callBack: (url: String?) -> Unit) :
        UploadManager.UploadCallback {
        override fun onUploadStart(localFilePath: String?) {
        }

        override fun onUploadSucceed(url: String?) {
            if (url != null) {
                callBack.invoke(url)
                capturing = false
                lastCaptureTime = System.currentTimeMillis()
            }
            AppLogger.info(tag, "onUploadVideoSucceed" + url)
        }

        override fun onUploadProgress(progress: Long, total: Long) {
        }

        override fun onUploadFailed(message: String?) {
            ToastUtils.showToast("set icon failed " + message)
            AppLogger.info(tag, "set icon failed " + message)
            callBack.invoke(null)
            capturing = false
        }
    }

}
