/*
 * Receives the outcome of compressing the cover image and starts the video-and-cover upload in
 * either case. On success it uses the compressed file, and on error it falls back to the
 * uncompressed thumbPath. Both paths first check uploadStates for videoPath and skip the upload
 * once that entry is true. Width and height arrive as strings from uploadVideo and are parsed
 * here, so a non-numeric value throws.
 */
package lover.heart.date.sweet.sweetdate.guide

import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ToastUtils
import java.io.File
import transcode.TranscodeListener

class TranscodeCallback(
    private val videoPath: String,
    private val activity: GirlEnterActivity,
    private val contentUri: String,
    private val width: String,
    private val height: String,
    private val duration: Long,
    private val videoCall: Int,
    private val thumbPath: String,
) : TranscodeListener {
    override fun onStart() {
        ToastUtils.showIfDebug("start transcode")
    }

    override fun onSuccess(file: File?) {
        DebugLogger.debug(GirlEnterActivity.getTag(), "" + file?.absolutePath)

        // A missing entry counts as not done, the same as false.
        val isDone =
            CommonConfig.AccountManager.getInstance().uploadStates[videoPath]
        if (isDone == null || !isDone) {
            activity.uploadToAliYunWithImg(
                videoPath,
                file?.path!!,
                contentUri,
                width.toInt(),
                height.toInt(),
                duration,
                videoCall
            )
        }
    }

    override fun onError(e: Throwable?) {
        DebugLogger.debug("transcod2:", e?.localizedMessage.toString())
        // The toast reports the failure, but the upload still goes ahead with the original cover
        // image.
        ToastUtils.showToast("transcode img failed:" + e?.localizedMessage)
        val isDone =
            CommonConfig.AccountManager.getInstance().uploadStates[videoPath]
        if (isDone == null || !isDone) {
            activity.uploadToAliYunWithImg(
                videoPath,
                thumbPath,
                contentUri,
                width.toInt(),
                height.toInt(),
                duration,
                videoCall
            )
        }
    }
}
