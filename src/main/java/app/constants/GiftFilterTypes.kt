package app.constants

object GiftFilterTypes {
    /** The coins tab (all): its gifts show their price and are sent with coins. */
    const val normalFilter = "all"
    const val packFilter = "pack_filter"
    /** The Level tab (cp): its couple gifts, special gifts as guard gifts are, show their price and are sent with coins. */
    const val specialFilter = "cp"
    const val guardFilter = "guard_filter"
    const val panFilter = "pan_filter"
    const val luckyFilter = "lucky_filter"
    const val all = "all"
    const val firstWeek = "first_week"
    const val globalGift = "global_gift"
    const val newBuildingBlock = "new_building_block"
    const val lucky = "lucky"
    const val cp = "cp"
    @JvmStatic
    fun getDefaultGiftType(): String = "default_gift_type"
    @JvmStatic
    fun getDefaultFilter(): String = "default_filter"
}
