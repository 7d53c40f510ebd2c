package com.example.config.model

/**
 * A girl's fan-only contents, the free unlocks left, which buttons to offer, and her current
 * name, avatar, locale and guard state.
 */
data class FansContentList(
    val itemList: MutableList<Girl.FansContentBean>? = null,
    val remainFreeUnlockCount: Int? = null,
    val showUploadMoreBtn: Boolean? = null,
    val showVideoCallBtn: Boolean? = null,
    val avatar: String? = null,
    val nickname: String? = null,
    val locale: String? = null,
    val guardStatus: String? = null,
)
