package com.example.other.play

/**
 * What a guide option of the call screen does when chosen (OptionItem.type).
 */
object OptionType {
    const val WEBSITE = "website"
    const val LIVE_ROOM = "liveRoom"
    const val LOCAL_PAGE = "localPage"
    const val SEND_GIFT = "sendGift"
}
