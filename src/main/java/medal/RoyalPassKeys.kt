package medal

object RoyalPassKeys {
    @JvmStatic
    fun coinsProduct(): String = "coins_product"
    @JvmStatic
    fun passProduct(): String = "pass_product"
}
