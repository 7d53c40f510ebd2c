package com.example.config.model

import com.example.config.model.liveroom.GiftMessage
import com.example.config.model.liveroom.UserInfo
import java.io.Serializable

/**
 * 直播礼物列表
 */
data class LiveGiftListBean(
    var giftMessage: GiftMessage?=null,
    var senderInfo: UserInfo?=null,
    var messageType: String?=null,
    var createTime: Long?=null,
    var messageShowType: String?=null
):Serializable
