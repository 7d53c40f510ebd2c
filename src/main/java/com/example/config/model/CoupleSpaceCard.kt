package com.example.config.model

import com.example.config.model.liveroom.UserInfo
import java.io.Serializable

/**
 * A couple-space card inserted into the recommend feed at index: its title, the couple (user and
 * girl) and their love level.
 */
data class CoupleSpaceCard(
    var index: Int? = null,
    var cardTitle: String? = null,
    var userInfo: UserInfo? = null,
    var girlInfo: Girl? = null,
    var loveInfo: Girl.LoveInfo? = null,
) : Serializable
