package app.constants

object BuyTypes {
    const val PopPendingType = "pop_pending_type"
    @JvmStatic
    fun getDefaultBuyType(): String = PopPendingType
    const val pendingType = "pending_type"
    @JvmStatic
    fun beforePlay(): String = "before_play"
    @JvmStatic
    fun buyVipAndCoins(): String = "buy_vip_and_coins"
    @JvmStatic
    fun buyVipAndCoinsDetail(): String = "buy_vip_and_coins_detail"
    @JvmStatic
    fun notEnoughBeforePlay(): String = "not_enough_before_play"
    @JvmStatic
    fun current(): String = "current"
}
