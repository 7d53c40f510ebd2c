package app.constants

object BoxTypeConstants {
    const val luckyBox = "lucky_box"
    const val COINS = "coins"
    const val FREE_GIFT = "free_gift"
    @JvmStatic
    fun coinsType(): String = "coins_type"
    @JvmStatic
    fun giftType(): String = "gift_type"
    @JvmStatic
    fun defaultType(): String = "default_type"
    @JvmStatic
    fun freeGiftType(): String = "free_gift_type"
}
