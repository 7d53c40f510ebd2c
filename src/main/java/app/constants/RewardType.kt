package app.constants

/** Reward kinds of a sign-in day, as the backend sends them in rewardType. */
object RewardType {
    const val coinsType = "coins"
    const val vipType = "vip"
    const val couponType = "coupon"
    const val extraCoinsType = "extraCoins"
    const val extraVipType = "extraVip"
    const val discountType = "discount"
    const val freeCallsType = "freeCalls"
}
