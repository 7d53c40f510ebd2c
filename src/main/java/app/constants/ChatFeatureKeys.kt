package app.constants

object ChatFeatureKeys {
    const val assist = "assist"
    const val herWish = "her_wish"
    @JvmStatic
    fun sms(): String = "sms"
    const val smsNotify = "sms_notify"
    const val assistGirl = "assist_girl"
    const val giftMenu = "gift_menu"
}
