/*
 * Handles the transcode result for one SquareImage in SquareSendFragment's pipeline. On success it
 * stores the output path, marks the image transcoded and calls uploadToAliYun. On error it marks
 * the image transcodeFailed and lets checkUploadFinish decide whether the batch is done.
 */
package lover.heart.date.sweet.sweetdate.square

import app.constants.ScheduleStatus
import com.example.config.AppLogger
import com.example.config.ToastUtils
import com.example.config.model.square.SquareImage
import java.io.File
import transcode.TranscodeListener as TranscodeCallback

class ImageTranscodeCallback(private val image: SquareImage, private val fragment: SquareSendFragment) :
    TranscodeCallback {
    override fun onSuccess(file: File?) {
        // A null file leaves compressPath null, and uploadToAliYun then passes an empty path to
        // UploadManager.
        image.compressPath = file?.path
        AppLogger.info(SquareSendFragment.tag, "decodeAndUploadImg success ${file?.absolutePath}")
        image.scheduleStatus = ScheduleStatus.transcoded
        fragment.uploadToAliYun(image)
    }

    override fun onError(e: Throwable?) {
        e?.printStackTrace()
        AppLogger.info(SquareSendFragment.tag , "decodeAndUploadImg fail")
        ToastUtils.showToast("transcode img failed")
        image.scheduleStatus = ScheduleStatus.transcodeFailed
        fragment.checkUploadFinish()
    }

    override fun onStart() {
        ToastUtils.showIfDebug("start transcode")
    }
}
