package rewards

object SignRewardType {
    @JvmStatic
    fun coins(): String = "coins"
    @JvmStatic
    fun vip(): String = "vip"
    @JvmStatic
    fun coupon(): String = "coupon"
    @JvmStatic
    fun extraCoins(): String = "extra_coins"
    @JvmStatic
    fun extraVip(): String = "extra_vip"
    @JvmStatic
    fun discount(): String = "discount"
    @JvmStatic
    fun freeCalls(): String = "free_calls"
}
