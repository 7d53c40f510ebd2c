package com.example.config.model

import java.io.Serializable

/**
 * The sender of a group chat message: who they are, how they show (level, love level, guard badge,
 * avatar frame) and whether they are a real user (userType "real").
 */
data class GroupChatUserBean(
    var userId: String? = null,
    var nickname: String? = null,
    var userType: String? = null,
    var userLevel: Int = 0,
    var loveLevel: Int = 0,
    var guarded: Boolean? = null,
    var avatarFrameOutfitId: Int? = null,
) : Serializable
