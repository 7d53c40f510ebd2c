package app.analytics

object AnalyticsEvents {
    @JvmStatic
    fun loginEvent(): String = "login_event"
    @JvmStatic
    fun signUpEvent(): String = "sign_up_event"
    @JvmStatic
    fun purchaseEvent(): String = "purchase_event"
    @JvmStatic
    fun firstPurchaseEvent(): String = "first_purchase_event"
    @JvmStatic
    fun freeGiftEvent(): String = "free_gift_event"
    @JvmStatic
    fun coinGiftEvent(): String = "coin_gift_event"
    @JvmStatic
    fun freeVideoTimeEvent(): String = "free_video_time_event"
    @JvmStatic
    fun paidVideoTimeEvent(): String = "paid_video_time_event"
    @JvmStatic
    fun spendVirtualCurrencyEvent(): String = "spend_virtual_currency_event"
    @JvmStatic
    fun freeChatEvent(): String = "free_chat_event"
    @JvmStatic
    fun vipChatEvent(): String = "vip_chat_event"
    @JvmStatic
    fun coinChatEvent(): String = "coin_chat_event"
}
