package com.example.config.model

import com.example.config.model.liveroom.PKTopUser
import java.io.Serializable

/**
 * A host on the PK board: rank, wins or points, her top supporters and her reward text.
 */
data class PKWinRankItem(
    val udid: String = "",
    val nickname: String? = null,
    val avatar: String? = null,
    val avatarFrameOutfitId: Int? = null,
    val country: String? = null,
    val rank: Int = 0,
    val charmValue: Int = 0,
    val topUsers: List<PKTopUser> = emptyList(),
    val rewardDetails: String? = null,
) : Serializable
