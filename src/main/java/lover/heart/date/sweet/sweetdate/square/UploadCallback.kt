/*
 * Handles the upload result for one SquareImage and passes it back to SquareSendFragment. A
 * success stores the returned url, marks the image uploaded and starts auditCheck. A failure marks
 * it uploadFailed and calls checkUploadFinish, which counts that image as finished but failed.
 */
package lover.heart.date.sweet.sweetdate.square

import app.capture.UploadManager
import app.constants.ScheduleStatus
import com.example.config.AppLogger
import com.example.config.ToastUtils
import com.example.config.model.square.SquareImage

class UploadCallback(private val image: SquareImage, private val fragment: SquareSendFragment) : UploadManager.UploadCallback {
    override fun onUploadStart(message: String?) {

    }

    override fun onUploadSucceed(url: String?) {
        AppLogger.info(SquareSendFragment.tag , "uploadToAliYun onUploadSucceed:$url")
        image.url = url
        image.scheduleStatus = ScheduleStatus.uploaded
        // auditCheck reads the uploaded status set just above and submits the returned url; a null
        // url makes it skip the request.
        fragment.auditCheck(image)
    }

    override fun onUploadFailed(msg: String?) {
        AppLogger.info(SquareSendFragment.tag, "uploadToAliYun onUploadFailed:$msg")
        image.scheduleStatus = ScheduleStatus.uploadFailed
        fragment.checkUploadFinish()
        ToastUtils.showToast("set icon failed $msg")
    }

    override fun onUploadProgress(previousSize: Long, currentSize: Long) {
    }

}
