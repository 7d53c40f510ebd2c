package app.constants

object ScheduleStatus {
    @JvmStatic
    fun failedStatus(): String = "failed_status"
    @JvmStatic
    fun errorStatus(): String = "error_status"
    @JvmStatic
    fun rejectedStatus(): String = "rejected_status"
    @JvmStatic
    fun invalidStatus(): String = "invalid_status"
    const val transcoded = "transcoded"
    const val transcodeFailed = "transcode_failed"
    const val success = "success"
    const val auditing = "auditing"
    const val fail = "fail"
    const val uploadFailed = "upload_failed"
    const val skipped = "skipped"
    const val transcoding = "transcoding"
    const val uploaded = "uploaded"
}
