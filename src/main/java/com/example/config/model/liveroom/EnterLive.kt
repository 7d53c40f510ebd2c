/*
 * Holds the data for entering a live room: viewer and streamer user info, room info, message and
 * user lists, host and audience counts, call and connection limits, and flags for which gifts,
 * games, banners and icons to show. Every field is a mutable var except callLimitInfos.
 */
package com.example.config.model.liveroom

import com.example.config.model.CallLimitInfo
import com.example.config.model.LiveCgConnInfo
import app.constants.NoneOuterInner
import java.io.Serializable

/**
 * 进入直播间
 */
class EnterLive : Serializable {
    var paidLiveDesc: String? = null
    var partyCover: String? = null
    var partyGame: String? = null
    var coinsPerConnMin: Int = 0      // 连接语音需要的金币数/每分钟
    var guardStatus: String? = null      // 是否是守护
    var selfInfo: UserInfo? = null
    var roomInfo: RoomInfo? = null
    var streamerInfo: UserInfo? = null
    var liveTitle: String? = null
    var liveMessageList: ArrayList<LiveMessage>? = null
    var topUserAvatarList: ArrayList<String>? = null
    var backImageIndex: Int? = null   //背景图片下标
    var hostList: ArrayList<JoinUserInfo>? = null
    /**
     * Stored apart from hostList, so nothing here keeps it equal to that list's size.
     */
    var hostNum: Int = 0 // 主持人数量
    var liveUserList: ArrayList<UserInfo>? = null
    var liveBuyUserList: ArrayList<UserInfo>? = null
    /**
     * Likewise independent of liveUserList's size.
     */
    var liveUserNum: Int = 0    //直播间人数
    var liveStatus: String? = null    //直播间状态
    var liveConnCallLimitInfos: LiveConnCallLimitInfo? = null    //主持人与频道连接 倒计时参数
    var officialMsg: String? = null
    var liveEndWaitSec: Int? = null
    /**
     * A val starting at null, so ordinary Kotlin code cannot assign it.
     */
    val callLimitInfos: CallLimitInfo? = null    //音视频倒计时
    var seatNum: Int? = null    //麦位坐席
    var showSec: Int? = null
    var admGiftId: Int = 2
    var showLivePackageStore: Boolean? = null    //是否显示商城
    var callIconShowType: String? = null
    /**
     * Starts at the none constant instead of null.
     */
    var connectIconShowType: String? = NoneOuterInner.none    //  语音连接
    var liveCgConnInfo: LiveCgConnInfo? = null    //语音连接参数
    /**
     * These Boolean flags are nullable but start false, so readers must still allow for null.
     */
    var showLiveConn: Boolean? = false
    var liveInActionBannerList: List<LiveLittleBanner>? = null//运营支持小banner
    var liveShowSlotGame: Boolean? = false//  是否在直播间展示Slot的游戏图标
    var entranceIconList: List<GameBean>? = null
    var showFollowFreeGift: Boolean? = false//刚进入关注主播时 是否显示关注送礼道具
    var luckyBoxList: List<LuckyBox>? = null
    var showOneCoinGift: Boolean? = false//进入直播间 是否打开1金币礼物
    var outerShowGiftIdList: List<Long>? = null//后台限制外显礼物id 列表
    var flyMessageAlertMsg: String? = null//全站飞屏弹窗提示语
    var flyMessageCostCoins: Int? = null//飞屏单条消息金币数量
    var flyMessageLimitLevel: Int? = null//飞屏限制资格，达到等级
}
