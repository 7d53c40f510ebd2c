package com.example.config.model.groupchat

/**
 * A member of a girl's fan group: who, where from, level and love value.
 */
data class GroupChatUserInfo(
    val userId: String? = null,
    val avatar: String? = null,
    val nickname: String? = null,
    val country: String? = null,
    val userLevel: Int? = null,
    val loveValue: Int? = null,
    /** The avatar frame the member wears; null or 0 and below for none. */
    val avatarFrameOutfitId: Int? = null,
)
