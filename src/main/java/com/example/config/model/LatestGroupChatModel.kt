/*
 * Holds group-chat state in a mutable, serializable data class; every property is nullable and
 * defaults to null, so a partly filled instance can still be constructed.
 */
package com.example.config.model

import com.example.config.model.liveroom.ChatGirlRoomInfo
import java.io.Serializable

/**
 * Serializing succeeds only if each nested object held here is serializable too.
 */
data class LatestGroupChatModel(
    var index: Int? = null,
    var canSendMsg: Boolean? = null,
    var fansContentList: List<Girl.FansContentBean>? = null,
    var topNotice: String? = null,
    var loveInfo: Girl.LoveInfo? = null,
    var guardStatus: String? = null,
    var liveWindowInfo: ChatGirlRoomInfo? = null,
    var remainFreeUnlockCount: Int? = null,
    var myUserInfo: GroupChatUserBean? = null,
    var groupOwnerInfo: GroupChatListBean? = null,
    var itemList: ArrayList<ChatItem>? = null,
    var showUploadMoreBtn: Boolean? = null
) : Serializable
