package app.constants

/**
 * Kinds of backpack cards as the backend sends them in cardType, and the filters of the backpack
 * lists.
 */
object CardTypes {
    /** Opens the backpack on its cards tab. */
    const val backpackCard = "backpackCard"
    /** A card for a free call. */
    const val free = "free"
    /** A card that lowers a call's price per minute. */
    const val discount = "discount"
    /** A card that sets a call's price per minute. */
    const val fixedPrice = "fixedPrice"
    const val coupon = "coupon"
    const val extraCoins = "extraCoins"
    const val vip = "vip"
    /** All cards, the backpack's first filter. */
    const val all = "all"
    /** Price shown in the backpack dialog: the current one, or the original one struck out. */
    const val priceType = "price"
    const val priceOrigType = "priceOrig"
    /** Cards won in a PK: a boost card and its mini form. */
    const val pkBoostCard = "pkBoost"
    const val pkBoostMiniCard = "pkBoostMini"
    const val pkCardType = "pk"
    /** Kind of a PK boost card. */
    const val NORMAL = "normal"
    const val MINI = "mini"
}
