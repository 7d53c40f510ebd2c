package com.example.config.model

import com.example.config.model.liveroom.UserInfo
import java.io.Serializable

/**
 * A couple's space: the two people, how long and how deep their bond is, the level the space
 * needs, its rules and the events it holds.
 */
data class CoupleSpaceData(
    val alertWindowMsg: String? = null,
    val girlInfo: Girl? = null,
    val userInfo: UserInfo? = null,
    val itemList: ArrayList<CoupleSpaceItem>? = null,
    val loveDays: Int? = null,
    val loveInfo: Girl.LoveInfo? = null,
    val minLoveLevel: Int? = null,
    val rules: String? = null,
) : Serializable
