package constant

object BuyFromTypes {
    const val lowPriceVip = "low_price_vip"
}
