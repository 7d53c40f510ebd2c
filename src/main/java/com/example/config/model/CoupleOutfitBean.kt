package com.example.config.model

import java.io.Serializable

/**
 * The couple outfits the user wears now: the couple avatar frame and couple nickname, with the girl
 * each is shared with.
 */
data class CoupleOutfitBean(
    var curCpAvatarOutfitId: Int? = null,
    var curCpAvatarOutfitGirlUdid: String? = null,
    var curCpAvatarOutfitGirlImage: String? = null,
    var curCpNicknameOutfitId: Int? = null,
    var curCpNicknameOutfitGirlUdid: String? = null,
    var curCpNicknameOutfitGirlName: String? = null,
) : Serializable
