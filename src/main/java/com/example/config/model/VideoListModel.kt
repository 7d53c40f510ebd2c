/*
 * Holds one video page's data as a Serializable object: Video items with a count, one Girl,
 * similar Girl entries with their own count, and optional extras.
 */
package com.example.config.model

import com.example.config.model.liveroom.CpNicknameBean
import java.io.Serializable

/**
 * The first six arguments are required; the last six default to null, or to false for reported.
 */
class VideoListModel(
    val count: Int,
    val itemList: List<Video>,
    val girlInfo: Girl,
    var availableCardList: ArrayList<AllCardList>?, /*用户拥有的卡配置*/
    val similarGirls: ArrayList<Girl>,
    val similarGirlsCount: Int,/*相似女模特列表*/
    var fansContentList: List<Girl.FansContentBean>? = null, /*虚拟直播 大厅头像 内容的数据*/
    var cpOutfitConfigBean: CpOutfitConfigBean? = null,
    var cpNicknameBean: CpNicknameBean? = null,
    var girlOpenMomentsNum: Int? = null,
    var avatarFrameOutfitId: Int? = null,
    var reported: Boolean = false // ✅ 当前 DUO 窗是否已举报
) : Serializable
