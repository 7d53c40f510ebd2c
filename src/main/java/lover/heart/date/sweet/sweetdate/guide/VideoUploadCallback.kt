/*
 * Collects the two URLs from one UploadManager upload and calls activity.uploadToServer once both
 * have arrived, in either order. onUploadSucceed carries the image URL and onVideoUploaded carries
 * the video URL. Each stores its URL and sets its flag, then forwards only if the other flag is
 * already set, so whichever arrives second makes the call. Progress callbacks cancel both uploads
 * once uploadStates marks videoPath done. Failures show a toast only while that entry is not true.
 */
package lover.heart.date.sweet.sweetdate.guide

import app.capture.UploadManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ToastUtils

class VideoUploadCallback(
    private val videoPath: String,
    private val thumbPath: String,
    private val activity: GirlEnterActivity,
    private val width: Int,
    private val height: Int,
    private val duration: Long,
    private val videoCall: Int,
) : UploadManager.UploadCallback {
    private var imageUrl: String = ""
    private var videoUrl: String = ""
    /**
     * The two flags record which half has arrived and are never reset, so each instance serves a
     * single upload.
     */
    private var videoDone = false
    private var imageDone = false

    override fun onUploadSucceed(url: String?) {
        DebugLogger.debug("upload", "onUploadVideoSucceed$url")
        imageDone = true
        // A null image URL makes `!!` throw before the flag check.
        imageUrl = url!!
        if (videoDone) {
            // The image arrived second, so the stored video URL is paired with this one; type 2
            // and videoCall == 2 are passed through unchanged.
            activity.uploadToServer(
                2,
                videoUrl,
                url,
                width,
                height,
                duration,
                videoCall == 2
            )
        }
    }

    override fun onUploadFailed(message: String?) {
        try {
            val done =
                CommonConfig.AccountManager.getInstance().uploadStates[videoPath]
            // Once the path is marked done, failures are not reported to the user.
            if (done == null || !done) {
                activity.hideLoading()
                ToastUtils.showToast("Upload failed")
            }
        } catch (e: Throwable) {

        }

    }

    override fun onVideoUploaded(url: String?) {
        DebugLogger.debug("upload", "onUploadVideoSucceed$url")
        videoDone = true
        // A null video URL is stored as an empty string, but the `!!` below still throws if the
        // image is already done.
        videoUrl = url ?: ""
        if (imageDone) {
            activity.uploadToServer(
                2,
                url!!,
                imageUrl,
                width,
                height,
                duration,
                videoCall == 2
            )
        }
    }

    /**
     * Integer division logs 0 until progress reaches total.
     */
    override fun onUploadProgress(progress: Long, total: Long) {
        DebugLogger.debug("upload", "progress" + progress / total)
        // A missing entry counts as not done. Once it is true, both the video and the thumbnail
        // uploads are cancelled by their paths.
        val isDone =
            CommonConfig.AccountManager.getInstance().uploadStates[videoPath] ?: false
        if (isDone) {
            UploadManager.getInstance().cancel(videoPath)
            UploadManager.getInstance().cancel(thumbPath)
        }
    }
}
