/*
 * Carries one big-award notice; each property is nullable, defaults to null, and the class is
 * Serializable.
 */
package com.example.config.model

import java.io.Serializable

data class BigAwardNoticeBean(
    var girlUdid: String? = null,
    var userUdid: String? = null,
    var userAvatar: String? = null,
    var gameType: String? = null,
    var giftId: Long? = null,
    var betNum: Int? = null,
    var awardCoins: Int? = null,
    var userNickname: String? = null
) : Serializable
