package com.example.config.model

import java.io.Serializable

/**
 * 朋友圈模块
 * 用户信息
 */
data class MomentsUser(
    var udid: String,
    var deviceId: String,
    var userType: String,
    var gender: String,
    var avatar: String,
    var nickname: String,
    var age: String,
    var country: String,
    var followed: Boolean,
    var levelDesc: String,
    var guardStatus: String? = null,
    var avatarFrameOutfitId: Int? = null,
    var cgLibrary: String? = null,
) : Serializable
