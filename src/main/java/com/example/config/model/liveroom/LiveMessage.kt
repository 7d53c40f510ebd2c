package com.example.config.model.liveroom

import com.example.config.model.gift.GiftMenuModel
import java.io.Serializable

/**
 * A message of a live room or PK call chat: its kind (a LiveMessageKeys value), who sent it, to
 * whom it went and whom it mentions, its text or gift, and the extra data of the special kinds: the
 * follow it reports, the user an action was done to, the lucky box it announces, the game win (game
 * type and coins) and the girl's gift menu. createTime is in milliseconds.
 */
data class LiveMessage(
    var messageType: String? = null,
    var senderInfo: UserInfo? = null,
    var receiverInfo: UserInfo? = null,
    var atUserInfo: UserInfo? = null,
    var textMessage: TextMessage? = null,
    var giftMessage: GiftMessage? = null,
    var followUdid: String? = null,
    var followNickname: String? = null,
    var actionUdid: String? = null,
    var actionNickname: String? = null,
    var luckyBoxId: Int? = null,
    var gameType: String? = null,
    var awardCoins: Int? = null,
    var giftServeMenuList: List<GiftMenuModel>? = null,
    var createTime: Long = 0,
) : Serializable
