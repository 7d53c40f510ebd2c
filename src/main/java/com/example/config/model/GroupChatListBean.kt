package com.example.config.model

import java.io.Serializable

/**
 * Every field is nullable with a null default, so unread and mute need null handling.
 */
data class GroupChatListBean(
    var groupName: String? = null,
    var ownerUdid: String? = null,
    var description: String? = null,
    var mute: Boolean? = null,
    var lastMsgTime: Long? = null,
    var latestMsgIndex: Int? = null,
    var unread: Int? = null,
    var type: String? = null,
    var avatar: String? = null,
    var nickname: String? = null,
    var locale: String? = null,
    var cgLibrary: String? = null,
    var avatarFrameOutfitId: Int? = null,
    /** The kind of the group's last message; the group list also marks its section titles with it. */
    var lastMessageType: String? = null,
) : Serializable
