package app.constants

/** Reward kinds of a lottery item, as the backend sends them in rewardType. */
object RewardType2 {
    val coinsType = "coins"
    val freeGiftType = "freeGift"
    val productType = "product"
    val freeCallType = "freeCall"
    val discountType = "discount"
}
