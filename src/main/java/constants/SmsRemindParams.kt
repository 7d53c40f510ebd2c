package constants

object SmsRemindParams {
    const val source = "source"
}
