/*
 * Holds one moment's author, text, optional translation, media, counts, like state and status,
 * plus optional display fields, as a mutable, Java-serializable value.
 */
package com.example.config.model

import app.constants.ZeroTwoCodes
import com.example.config.model.square.MediaResource
import java.io.Serializable

/**
 * Only the first eleven fields are required. Serializing an instance also writes the user, media
 * and banners, so their classes must be Serializable too, or NotSerializableException is thrown.
 */
data class MomentsModelList(
    var id: String,
    var user: MomentsUser,
    var content: String,
    var translateContent: String, //翻译内容
    var momentType: String,
    var resourceList: ArrayList<MediaResource>,
    var likeCount: Long,

    var commentCount: String,


    var liked: Boolean,//是否点赞过内容
    var createTime: Long,//动态创建时间
    var momentStatus: String,//动态状态

    var isTranslate: Boolean = false ,// 是否显示翻译内容
    var adapterType: Int = ZeroTwoCodes.zero,
    var bannerList: ArrayList<BannerModel>? = null,

    var source_channel: String? = null,   //来源
    var showBlur: Boolean? = null,    //是否显示高斯模糊
    var ifFansContent: Boolean? = null,//true 表示粉丝专属内容
    var unlockCoins: Int? = null,
) : Serializable
