package com.example.config.model

import com.example.config.model.gift.GiftModel

import java.io.Serializable

/**
 * 服务器返回的配置数据，客户端使用服务器返回的值刷新配置。
 * @param adMobSwitch 各个地方广告开关
 * @param availableNum 在线随机的人数，男用户可以连接到的随机在线用户数
 * @param newPullMsgIntervalSec 应用内推楼msg的间隔秒数
 * @param autoNextSeconds 直播间点赞终于之后，自动跳到下一个房间的自动跳转秒数
 * @param coinsWhenLogin 注册时，赠送的金币数
 * @param rateUsAfterNHours 登录n小时之后，显示轻松评分窗口
 * @param rateUsAfterSlideNum 滑动n个女用户后显示评分窗口
 * @param chatGiftList 聊天礼物列表
 * @param chatLiveGiftList 聊天中直播礼物列表
 * @param liveSceneGiftIdList 直播列表礼物id列表
 * @param coinsList 金币信息
 * @param needUpdate 是否需要更新到新版本
 * @param redirection 跳转链接
 * @param subVipType 1：月 2：季 3: 年 当用户是付费用户时有值
 * @param countForAd 广告事件上传
 * @param costConfig 付费点金币值配置
 * @param videoCallChangeCost 女用户切换视频通话需要消耗的金币数量 适应于Android
 * @param videoCallWindowSeconds 打电话提示弹窗的弹出间隔
 * @param videoCallFreeSeconds 页面初始显示0:10，减少此时间后显示广告，对应于videoCallLimitSeconds
 * @param roomIdIntervalSec 直播间客户端检查roomId是否存在的间隔秒数
 * @param limitVideoPlaySeconds 用户试播主播视频的视频时间
 * @param zegoRoomId 固定值，作为Zego房间Id
 * @param chatGirlCallFreeSeconds 对应于videoCallLimitSeconds
 * @param coinsPerVideoCall 一次vc所需要的金币价值
 * @param closeCountForSpecial 服务器来决定最终是否对用户显示特惠。
 * @param pullMatchInterval app内推楼Match类型推送的间隔时间（秒）
*/
data class ConfigData(
    private val adMobSwitch: MutableList<AdMobSwitch>,
    private val availableNum: Int,
    private val newPullMsgIntervalSec: Int,
    private val specialProductLimitSeconds: Long,
    private val rateButtonBundleId: String,
    private val terms: String,
    private val autoNextSeconds: Int,
    private val coinsWhenLogin: Int,
    private val fetchIntervals: Int,
    private val rateUsAfterNHours: Long,
    private val rateUsAfterSlideNum: Int,
    private val showStopConnectSeconds: Int,
    private val chatGiftList: ArrayList<GiftModel>,
    private val chatLiveGiftList: ArrayList<GiftModel>,
    private val requiteGiftList: ArrayList<GiftModel>,
    private val liveSceneGiftIdList: ArrayList<Int>,
    private val commonSceneGiftIdList: ArrayList<Int>,
    private val coinsList: String,
    private val needUpdate: Boolean,
    private val redirection: RedirectModel,
    private val coinsGetIntervalHours: Int,
    private val girlOpenMomentsNum: Int,
    private val girlsChangeCost: Int,
    private val rateButtonShow: Boolean,
    private val clickToProfileInShow: Boolean,
    private val getPermissionWhenInit: Boolean,
    private val maxLikeTimesPerDay: Int,
    private val pullMsgInterval: String,
    private val vipExpireTime: Long,
    private var subVipType: Int?=null,
    private val countForAd: Int,
    private val pullMsgDetailInterval: Int,
    private val lockVideoMsgFreeSeconds: Int,
    private val costConfig: CostConfig,
    private val videoCallChangeCost: Int,
    private val videoCallWindowSeconds: Int,
    private val appMessageShowSeconds: Int,

    private val videoCallFreeSeconds: Int,
    private val roomIdIntervalSec: Int,
    private val limitVideoPlaySeconds: Int,
    private val zegoRoomId: String,
    private val chatGirlCallFreeSeconds: Int,
    private val coinsPerVideoCall: Int,
    private val chatProducts: ChatProducts,
    private val countForSpecial: Int,


    private val videoCallLimitSeconds: Int,
    private val videoCallPullInterval: Int,

    private val indexTabList: MutableList<String>,
    private  val switchOn: Boolean,
    private val showAppMsgWhenMatch: Boolean,
    private val showBuyButtonDesc: Boolean,
    private val payAlertWindowList: MutableList<String>,
    private val girlAreaList: MutableList<String>,
    private val matchTabList: MutableList<String>,
    private val chatListWhenVideoCall: MutableList<String>,
    private val closeCountForSpecial: Int,
    private val videoChatFreeTimes: Int,
    private val pullMatchInterval: Int,
    private val messageLoadMinutes: Int,
    private val pullCoinsUserMatchInterval: Int,
    private val showAppMsgSeconds: Int,

    private val payButtonShowRedSwitch: Boolean,
    private val ifSendFailed: Boolean,
    private val showTabList: ArrayList<String>,
    private val activeChatMsgList: MutableList<String>,
    private val showPayZegoWindow: Boolean,
    private val showPayZegoWindowCoins: Int,
    private val delayVideoCallCoinsSeconds: Int,
    private val giftStartShowSec: Int,
    private val giftStartShowDesc: String,
    private val officialAccount: Girl,
    private var chatRankListShowSwitch: Boolean? = null,
    private var callFailedDesc: String? = null,
    private val femaleShowVerifySec: Int,
    private val needVipOfVcHistory: Boolean,
    private val showSignWindow: Boolean,
    private val showSignEntrance: Boolean,
    private var rankTabTypeList: MutableList<String>? = null,
    private var shenceHost: String? = null,
    private var allPrintShence: Boolean? = null,
    private var tk: String? = null,
    private val showLoginBtn: Boolean?,
    private var lovePriviledgeList: MutableList<PrivilegeData>? = null,
    private var rankTypeList: ArrayList<String>? = null,
    private var hurryRechargeTips: String? = null,
    private var sensitiveWordList: ArrayList<String>? = null,
    private var liveSensitiveWordList: ArrayList<String>? = null,
    private var managerDownloadUrl: String? = null,
    private var statusFeedPhotoDesc: String? = null,
    private var lastLoginType: String? = null,
    private var hasLogin: Boolean? = null,
    private var showLoginStartPage: Boolean? = null,
    private var maxPriceShowLen: Int? = null,
    private var adTimingSwitch: MutableList<AdTimingSwitch>? = null,
    private var backpackRedTips: Boolean? = null,
    private var recentBackpackCardList: ArrayList<AllCardList>? = null,
    private var rfmUserShowDailySign: Boolean? = null,
    private var guideProductPopIntervalSecs: Long,
    private var feedbackDefaultMsg: String? = null,
    private var sendFreeNeedGooglePayLimitCount: Int? = null,
    private var termList: ArrayList<String>? = null,
    private var childTermList: ArrayList<String>? = null,
    private var vipTermList: ArrayList<String>? = null,
    private var showNewcomerTask: Boolean,
    private var ifRfmSignEntrance: Boolean? = null,
    private var printGirlCardShow: Boolean? = null,
    private var vipPrivilegeList: MutableList<VipPrivilegeBean>? = null,
    private var phoneModel: String? = null,
    private var cgGuardLoveValueRatio: Double? = null,
    private var duringAppeal: Boolean? = null,
    private var hobbyList: MutableMap<String,MutableList<TagList>>? = null,
    private var autoCallStayInProfileSec: Int? = null,
    private var needForceLogin: Boolean? = null,
    private var userHobbyTagMaxSize: Int? = null,
    private var guardPrivilegeList: MutableList<GuardPrivilegeBean>? = null,
    private val lockVideoMsgFreeMillSeconds: Long?,
    private var minLiveShowUserCount: Int? = null,
    private var showLiveSmallWindow: Boolean? = null,
    private var gpSubscribeDetailUrl:String?=null,
    ):Serializable {
}
