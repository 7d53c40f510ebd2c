/*
 * Carries one user's profile as a Kotlin data class, so equals, hashCode, copy and toString all
 * come from every constructor property, lists included.
 */
package com.example.config.model

import com.example.config.model.gift.GiftInfo
import com.example.config.model.liveroom.CpNicknameBean

/**
 * Properties with a default of null can be left out by callers, and the rest must be supplied.
 * Because several properties are var or ArrayList, changing them after construction also changes
 * equality and hash.
 */
data class RealUser(
    val charming: Int,
    val charmingLevel: String,
    val avatar: String,
    val age: Int,
    val gender: String,
    val country: String,
    var labelList: ArrayList<String>,
    val description: String,
    val historyRankMap: Map<String, Int>,
    var historyRankList: ArrayList<HistoryRankItem>,
    val id: String,
    val loveGirlList: List<Girl>,
    val nickname: String,
    val udid: String,
    val momentList: ArrayList<MomentsModelList>,
    var showTagList: List<TagList>? = null,
    var requiteGiftList: ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>? = null,
    var hobbyList: List<TagList>? = null,
    var resourceList: List<Video>? = null,
    var levelInfo: WealthLevelInfo? = null,
    var badgeList: ArrayList<BadgeBean>? = null,
    var guarded: Boolean? = null, //用户是否被守护
    var loveInfo: Girl.LoveInfo? = null, //crush 信息
    var cpNicknameBean: CpNicknameBean? = null // CP组合昵称
)
