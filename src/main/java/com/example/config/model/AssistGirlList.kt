package com.example.config.model

/**
 * One page of girls the user can assist, with the extra ratio an assist gives, how many assists
 * are left and when the assist card runs out.
 */
data class AssistGirlList(
    val itemList: List<Girl> = emptyList(),
    val assistExtraRatio: Double = 0.0,
    val assistLeftCount: Int = 0,
    val assistCardExpireTime: Long = 0,
)
