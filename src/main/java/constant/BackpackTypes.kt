package constant

object BackpackTypes {
    const val discountCard = "discount_card"
    const val extraCoinsCard = "extra_coins_card"
    const val extraVipCard = "extra_vip_card"
    const val rewardCard = "reward_card"
    const val luckyCard = "lucky_card"
    const val backpackTab = "backpack_tab"
}
