/*
 * Mutable serializable holder for the fields of one consumption log entry. Non-null string fields
 * start empty except two that take shared key defaults, nullable fields start null, and num starts
 * at zero.
 */
package com.example.config.model

import app.analytics.GiftKeys
import app.constants.EntryChannelKeys
import java.io.Serializable

/**
 * 消耗日志
 */
class ConsumeLogModel : Serializable {
    var type: String? = null
    var num: Int = 0
    var live_gift_type: String? = null
    var partyHostId: String? = null
    var partyHostCountry: String? = null
    var girlUdid: String = ""
    var girlCountry: String = ""
    var party_type: String? = null
    var path: String? = null
    var source_channel: String = ""
    var page_url: String? = null
    /**
     * Filled from GiftKeys.getCommonGift() when the instance is built, so each new instance calls
     * it once.
     */
    var giftSendEntranceType: String = GiftKeys.getCommonGift()
    var previous_page: String? = null
    var trigger_page: String? = null
    var pageUrlParameter: String = ""
    var library: String = ""
    /**
     * Starts as EntryChannelKeys.other until a caller assigns another value.
     */
    var function: String = EntryChannelKeys.other
    var cgLibrary: String = ""
    var gift_name: String? = null
    /**
     * Nullable, unlike num, so an unset count stays distinct from zero.
     */
    var coins_num: Int? = null
    var game_num: Int? = null
}
