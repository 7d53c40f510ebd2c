package constant

object FloatEntranceTypes {
    const val slot = "slot"
    const val wealthLevel = "wealth_level"
    const val backpack = "backpack"
    const val spin = "spin"
    const val wealthTab = "wealth_tab"
    const val lottery = "lottery"
    const val consumeLink = "consume_link"
    const val webLink = "web_link"
}
