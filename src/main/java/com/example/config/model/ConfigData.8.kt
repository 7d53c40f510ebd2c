package com.example.config.model

import android.util.ArrayMap
import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * Implements Serializable so it can be written with Java serialization; every property type must
 * be serializable too, or writing fails with NotSerializableException. As a data class, equals,
 * hashCode and copy cover every constructor property, including the var ones.
 */
data class ConfigData(
    val adMobSwitch: List<AdMobSwitch>,
    private val availableNum: Int,
    private val newPullMsgIntervalSec: Int,
    private val specialProductLimitSeconds: Long,
    private val rateButtonBundleId: String,
    private val terms: String,
    private val autoNextSeconds: Int,
    private val coinsWhenLogin: Int,
    private val fetchIntervals: Int,
    val rateUsAfterNHours: Long,
    val rateUsAfterSlideNum: Int,
    private val showStopConnectSeconds: Int,

    /**
     * 聊天界面下方，送礼物的列表
     */
    val chatGiftList: ArrayList<GiftModel>,

    /**
     * 直播间点击礼物弹出的界面，送礼物的列表
     */
    val chatLiveGiftList: ArrayList<GiftModel>,

    /*专属回礼*/
    val requiteGiftList: ArrayList<GiftModel>,

    private val liveSceneGiftIdList: ArrayList<Int>,

    private val commonSceneGiftIdList: ArrayList<Int>,

    /**
     * 聊天框提示语
     */
    private val coinsList: String,

    private val needUpdate: Boolean,

    /**
     * 重定向回话
     */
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
    private var subVipType: Int? = null,
    private val countForAd: Int,
    private val pullMsgDetailInterval: Int,
    private val lockVideoMsgFreeSeconds: Int,

    /**
     * 在对话页面，获取聊天扣费设置
     */
    private val costConfig: CostConfig,//获取扣费设置

    private val videoCallChangeCost: Int,
    private val videoCallWindowSeconds: Int,
    private val appMessageShowSeconds: Int,
    private val videoCallFreeSeconds: Int,
    private val roomIdIntervalSec: Int,
    private val limitVideoPlaySeconds: Int,
    private val zegoRoomId: String,
    val chatGirlCallFreeSeconds: Int,
    private val coinsPerVideoCall: Int,

    /**
     * 商品定义
     */
    private val chatProducts: ChatProducts,

    private val countForSpecial: Int,
    private val videoCallLimitSeconds: Int,
    val videoCallPullInterval: Int,

    /**
     * controller 中的tab列表
     */
    private val indexTabList: List<String>,

    private val switchOn: Boolean,
    private val showAppMsgWhenMatch: Boolean,
    private val showBuyButtonDesc: Boolean,
    private val payAlertWindowList: List<String>, // 弹窗充值功能开启列表
    private val girlAreaList: List<String>,
    private val matchTabList: List<String>,
    private val chatListWhenVideoCall: List<String>,
    private val closeCountForSpecial: Int,
    private val videoChatFreeTimes: Int,
    val pullMatchInterval: Int,
    private val messageLoadMinutes: Int,
    private val pullCoinsUserMatchInterval: Int,
    val showAppMsgSeconds: Int,
    private val payButtonShowRedSwitch: Boolean,
    private val ifSendFailed: Boolean,

    /**
     * 底部的导航按钮
     */
    private val showTabList: ArrayList<String>,

    /**
     * 活跃用户的聊天内容
     */
    private val activeChatMsgList: List<String>,

    private val showPayZegoWindow: Boolean,
    private val showPayZegoWindowCoins: Int,
    private val delayVideoCallCoinsSeconds: Int,
    private val giftStartShowSec: Int,
    private val giftStartShowDesc: String,

    /**
     * 官方customer
     */
    private val officialAccount: Girl,

    /**
     * 排行榜切换显示
     */
    private var chatRankListShowSwitch: Boolean? = null,

    /**
     * 视频补偿文案，展示在tips
     */
    private var callFailedDesc: String? = null,

    private val femaleShowVerifySec: Int,
    private val needVipOfVcHistory: Boolean,

    /**
     * 签到弹窗显隐
     */
    private val showSignWindow: Boolean = false,

    /**
     * 签到中心入口显隐
     */
    private val showSignEntrance: Boolean = false,

    /**
     * 5段式排行榜
     */
    private var rankTabTypeList: List<String>? = null,

    private var shenceHost: String? = null,
    private var allPrintShence: Boolean? = null,
    private var tk: String? = null,
    private val showLoginBtn: Boolean? = null,
    private var lovePriviledgeList: List<PrivilegeData>? = null,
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
    private var adTimingSwitch: List<AdTimingSwitch>,
    private var backpackRedTips: Boolean? = null,
    private var recentBackpackCardList: ArrayList<AllCardList>? = null,
    private var rfmUserShowDailySign: Boolean? = null,
    private var guideProductPopIntervalSecs: Long = 0L,
    private var feedbackDefaultMsg: String? = null,
    private var sendFreeNeedGooglePayLimitCount: Int? = null,
    private var termList: ArrayList<String>? = null,
    private var childTermList: ArrayList<String>? = null,
    private var vipTermList: ArrayList<String>? = null,
    private var showNewcomerTask: Boolean = false,
    private var ifRfmSignEntrance: Boolean? = null,
    private var printGirlCardShow: Boolean? = null,
    private var vipPrivilegeList: List<VipPrivilegeBean>? = null,
    private var phoneModel: String,
    private var cgGuardLoveValueRatio: Double? = null,
    private var duringAppeal: Boolean? = null,
    private var hobbyList: Map<String, List<TagList>>? = null,
    private var autoCallStayInProfileSec: Int? = null,
    private var needForceLogin: Boolean? = null,
    private var userHobbyTagMaxSize: Int? = null,
    private var guardPrivilegeList: List<GuardPrivilegeBean>? = null,
    private val lockVideoMsgFreeMillSeconds: Long? = null,
    private var minLiveShowUserCount: Int? = null,
    private var showLiveSmallWindow: Boolean? = null,
    private var gpSubscribeDetailUrl: String? = null,
    private var isNormalNewUser: Boolean? = null,
    private var showContentPolicyEnter: Boolean? = null,
    private var momentTabTypeList: List<String>? = null,
    var isDeletedAccountPeriod: Boolean = false,
    var accountDataDeleteFinished: Boolean = false,
    private var testFunction: Boolean? = null,
    private var chatGameDataList: List<GameInfo>? = null,
    private var newLuckyGiftRules: String? = null,
    private var reportTypeMap: ArrayMap<String, String>? = null,
    private var userAccountStatus: String? = null,
    private var userAccountBlockDesc: String? = null,
    private var reviewForChild: Boolean? = null,
    private var livePkWinStreakBonusRuleDesc: String? = null,
    private var livePkRankRuleDesc: String? = null,
    private var livePkValuableRuleDesc: String? = null,
    private var partyBackgroundImageList: ArrayList<String>? = null,
    private var livePkPointRankRuleDesc: String? = null,
    private var showLivePkPointRank: Boolean? = null,
    private var luckyBoxCoinRules: String? = null,
    private var PkPlusCardRules: String? = null,
    private var userBadgeRules: String? = null,
    private var newAppInfo: NewAppInfo? = null,
    private var fansPrivilegeList: List<GuardPrivilegeBean>? = null,
    private var unlockFansContentImageCoins: Int? = null,
    private var unlockFansContentVideoCoins: Int? = null,
    private var hideGiftMenuMinCoins: Int? = null,
    private var rideOutfitConfigList: ArrayList<OutfitAnimationModel>? = null,
    private var avatarFrameOutfitConfigList: ArrayList<OutfitAnimationModel>? = null,
    private var cpNicknameOutfitConfigList: ArrayList<OutfitAnimationModel>? = null,
    private var cpAvatarOutfitConfigList: ArrayList<OutfitAnimationModel>? = null,
    private var userRegistFromAreaDesc: String? = null,
    private var showInitAgreePage: Boolean? = null,
    private var showInitLoginPage: Boolean? = null,
    private var showInitInfoPage: Boolean? = null,
    private var showChangeAppIcon: Boolean? = null,
    private var badgeConfigList: List<BadgeBean>? = null,
    private var indiaRelatedUser: Boolean? = null,
    private var showNavigateText: Boolean? = null,

    // 首次进入app, 预拉取页数据
    private var firstScreenConfig: FirstScreenConfig? = null
) : Serializable {
    fun getAutoNextSeconds() = autoNextSeconds
    fun getCoinsWhenLogin() = coinsWhenLogin
    fun getFetchIntervals() = fetchIntervals

    /**
     * 多长时间没刷新待接通状态则取消连接
     */
    fun getShowStopConnectSeconds() = showStopConnectSeconds

    fun getLiveSceneGiftIdList(): ArrayList<Int> {
        // The declared type is non-null, but a reflective deserializer can still leave the field
        // null, so this check is kept. When the field is null a fresh empty list comes back on
        // every call, and items added to it are not kept. Otherwise the stored list itself is
        // returned, so changes to it stay in this config.
        return if (liveSceneGiftIdList == null) {
            arrayListOf()
        } else {
            liveSceneGiftIdList
        }
    }

    fun getCommonSceneGiftIdList(): ArrayList<Int> {
        // Same reflective-null guard and shared-list behaviour as getLiveSceneGiftIdList.
        return if (commonSceneGiftIdList == null) {
            arrayListOf()
        } else {
            commonSceneGiftIdList
        }
    }

    fun getCoinsList(): String {
        // Declared non-null, but a reflectively parsed null reads as an empty string.
        return if (coinsList == null) {
            ""
        } else {
            coinsList
        }
    }

    fun getNeedUpdate() = needUpdate

    fun getRedirection() = redirection

    /**
     * 多少小时获取一次冲值状态
     */
    fun getCoinsGetIntervalHours() = coinsGetIntervalHours

    /**
     * 获取主播解锁头像的数
     */
    fun getGirlOpenMomentsNum() = girlOpenMomentsNum

    /**
     * 换customer花费
     */
    fun getGirlsChangeCost() = girlsChangeCost

    /**
     * 是否展示评分的按钮
     */
    fun getRateButtonShow() = rateButtonShow

    /**
     * 是否点击头像可跳转资料页
     */
    fun getClickToProfileInShow() = clickToProfileInShow

    /**
     * 是否在进入app时候请求权限
     */
    fun getPermissionWhenInit() = getPermissionWhenInit

    /**
     * 每天最多点赞次数。
     */
    fun getMaxLikeTimesPerDay() = maxLikeTimesPerDay

    /**
     * 可用数量
     */
    fun getAvaliableNumber(): Int = availableNum

    /**
     * 再次拉取消息的重连时间间隔
     */
    fun getNewPullMsgIntervalSec() = newPullMsgIntervalSec

    /**
     * 拉取消息的间隔
     */
    fun getPullMsgInterval(): String {
        // With no interval string, the fixed "1/10/30" string is returned unchanged, and callers
        // receive it in the same format as a server value.
        return if (pullMsgInterval == null) {
            "1/10/30"
        } else {
            pullMsgInterval
        }
    }

    /**
     * 特殊Coins buy推荐
     */
    fun getSpecialProductLimitSeconds() = specialProductLimitSeconds

    /**
     * 服务条款
     */
    fun getTerms(): String {
        // A null from reflective parsing reads as an empty string.
        return if (terms == null) {
            ""
        } else {
            terms
        }
    }

    // Falls back to "ExampleApp" when no bundle id is present.
    fun getRateButtonBundleId(): String {
        return if (rateButtonBundleId == null) {
            "ExampleApp"
        } else {
            rateButtonBundleId
        }
    }

    /**
     * VIP到期时间
     */
    fun getVipExpireTime(): Long {
        return vipExpireTime
    }

    // A missing sub-VIP type is treated as PREMIUM_, so callers always get a non-null Int.
    fun getSubVipType(): Int {
        return if (subVipType == null) {
            PREMIUM_
        } else {
            subVipType!!
        }
    }

    /**
     * 倒计时可用免费次数
     */
    fun getCountForAd() = countForAd

    /**
     * 拉取消息详情的时间间隔
     */
    fun getPullMsgDetailInterval() = pullMsgDetailInterval

    /**
     * 查看消息的时候，消息默认需要时常
     */
    fun getLockVideoMsgFreeSeconds() = lockVideoMsgFreeSeconds

    fun getCostConfig() = costConfig //获取扣费设置

    /**
     * 用于还原聊天信息的交互方式
     */
    fun getMessageLoadMinutes() = messageLoadMinutes

    /*
     * 视频免费N次
     */
    fun getVideoFreeTimes() = videoChatFreeTimes

    /*
     * 视频折扣
     */
    fun getVideoChangeCost() = videoCallChangeCost


    /**
     * 为新用户，前期视频的窗口
     */
    fun getVideoCallWindowTime() = videoCallWindowSeconds

    /**
     * 消息弹窗，展示时间
     */
    fun getAppMessahgeShowSeconds() = appMessageShowSeconds

    fun getDelayVideoCallCoinsSeconds() = delayVideoCallCoinsSeconds

    /**
     * 免费视频到什么时间
     */
    fun getVideoCallFreeSeconds() = videoCallFreeSeconds

    fun getRoomIdIntervalSec() = roomIdIntervalSec

    /**
     * 视频的固定扣费
     */
    fun getCoinsPerVideoCall() = coinsPerVideoCall

    /**
     * 视频限制时长
     */
    fun getVideoCallLimitSeconds() = videoCallLimitSeconds

    /**
     * 一天限制条数
     */
    fun getCountForSpecial() = countForSpecial

    fun getCloseCountForSpecial() = closeCountForSpecial

    fun getChatProducts() = chatProducts

    // A missing room id reads as "1".
    fun getZegoRoomId(): String {
        return if (zegoRoomId == null) {
            "1"
        } else {
            zegoRoomId
        }
    }

    /**
     * 限制打开视频播放的时间，单位秒
     */
    fun getLimitVideoPlaySeconds() = limitVideoPlaySeconds

    /**
     * 女性系统弹窗的时间，秒
     */
    fun getFemaleSystemMessageShowSec() = femaleShowVerifySec

    // This flag also gates isCallGooglePlayPay, so switching it off turns that check off for every
    // channel.
    fun getIfSendFailed() = ifSendFailed

    fun getIndexTabList(): List<String> = indexTabList

    fun getPayAlertWindowList(): List<String> = payAlertWindowList

    fun getMatchTabList(): List<String> = matchTabList

    fun getChatListWhenVideoCall(): List<String> = chatListWhenVideoCall

    fun getGirlAreaList(): List<String> = girlAreaList

    /**
     * 拉取金币用户匹配的时间间隔，单位秒
     */
    fun getPullCoinsUserMatchInterval() = pullCoinsUserMatchInterval

    /**
     * tab颜色是否显示
     */
    fun getSwitchOn() = switchOn

    fun getShowBuyButtonDesc() = showBuyButtonDesc

    fun getShowAppMsgWhenMatch() = showAppMsgWhenMatch

    fun getUserMatchList() {

    }

    fun getShowTabList(): ArrayList<String> = showTabList

    fun getActiveChatMsgList(): List<String> = activeChatMsgList

    /**
     * 视频弹窗充值召回
     */
    fun getShowPayZegoWindow() = showPayZegoWindow

    fun getShowPayZegoWindowCoins() = showPayZegoWindowCoins

    fun getGiftStartShowSec() = giftStartShowSec

    fun getGiftStartShowDesc(): String {
        // A null from reflective parsing reads as an empty string.
        return if (giftStartShowDesc == null) {
            ""
        } else {
            giftStartShowDesc
        }
    }

    // True only when ifSendFailed is on and the channel passes isGooglePlay(); with the flag off,
    // the channel is never looked at.
    fun isCallGooglePlayPay(payChannel: String) = ifSendFailed && payChannel.isGooglePlay()

    /**
     * 红点控制
     */
    fun getPayButtonShowRedSwitch() = payButtonShowRedSwitch

    fun getOfficialAccount() = officialAccount

    // A missing switch counts as off.
    fun getChatRankListShowSwitch() = chatRankListShowSwitch ?: false

    fun getCallFailedDesc(): String {
        // A missing text falls back to a fixed English message, so the tip is never empty.
        return if (callFailedDesc == null) {
            "Sorry, we are in connecting"
        } else {
            // The `!!` is needed because a var property is not smart-cast after the null check. It
            // cannot throw unless another thread sets the field to null between the check and the
            // read.
            callFailedDesc!!
        }
    }

    fun getNeedVipOfVcHistory() = needVipOfVcHistory

    fun getShowSignWindow(): Boolean {
        // The constructor default is false, so the window stays hidden when it is not passed.
        return showSignWindow
    }

    fun getShowSignEntrance(): Boolean {
        // The constructor default is false, so the entrance stays hidden when it is not passed.
        return showSignEntrance
    }

    fun getRankTabTypeList(): List<String> {
        // A missing list gives an empty list rather than null.
        return rankTabTypeList ?: emptyList()
    }

    fun getShenceHost(): String {
        // Uses isNullOrEmpty, so an empty string also falls back to the default host; most other
        // string getters only replace null.
        return if (shenceHost.isNullOrEmpty()) {
            "http://analytics.example/log"
        } else {
            shenceHost.toString()
        }
    }

    fun getAllPrintShence(): Boolean {
        // Unlike most flags here, a missing value counts as on.
        return allPrintShence ?: true //默认开启
    }

    fun getTk(): String {
        return tk ?: "YOUR_TK"
    }

    fun getIsShowLoginBtn(): Boolean {
        // A missing value shows the login button; only an explicit false hides it.
        return showLoginBtn ?: true
    }

    fun getLovePriviledgeList(): List<PrivilegeData> {
        // Returns a mutable list typed as List when absent; callers get it read-only.
        return lovePriviledgeList ?: mutableListOf()
    }

    // A missing list yields a new empty list on each call.
    fun getRankTypeList(): ArrayList<String> = rankTypeList ?: arrayListOf()

    fun getHurryRechargeTips(): String {
        // A missing text falls back to a fixed English reassurance message.
        return if (hurryRechargeTips == null) {
            "Your recharge is being processed. Rest assured, it will be added to your account shortly."
        } else {
            hurryRechargeTips!!
        }
    }

    fun getSensitiveWordList(): ArrayList<String> {
        // A missing list yields a new empty list, so no words are filtered.
        return if (sensitiveWordList == null) {
            arrayListOf()
        } else {
            sensitiveWordList!!
        }
    }

    fun getLiveSensitiveWordList(): ArrayList<String> {
        // A missing list yields a new empty list, so no words are filtered in live rooms.
        return if (liveSensitiveWordList == null) {
            arrayListOf()
        } else {
            liveSensitiveWordList!!
        }
    }

    fun getManagerDownloadUrl(): String {
        return if (managerDownloadUrl == null) {
            ""
        } else {
            managerDownloadUrl!!
        }
    }

    fun getStatusFeedPhotoDesc(): String {
        // A missing text falls back to a fixed English prompt.
        return if (statusFeedPhotoDesc == null) {
            "Now you can post photos and videos to attract more attention!"
        } else {
            statusFeedPhotoDesc!!
        }
    }

    // Returns null when absent, unlike the other string getters, so callers must handle null
    // themselves.
    fun getLastLoginType(): String? {
        return lastLoginType
    }

    fun getHasLogin(): Boolean {
        return hasLogin ?: false
    }

    fun getShowLoginStartPage(): Boolean {
        return showLoginStartPage ?: false
    }

    fun getMaxPriceShowLen(): Int {
        // A missing limit reads as 6399.
        return maxPriceShowLen ?: 6399
    }

    fun getAdTimingSwitch(): List<AdTimingSwitch> {
        // Declared non-null, yet the elvis still guards against a null left by reflective parsing;
        // the result is never null.
        return adTimingSwitch ?: emptyList()
    }

    fun getBackpackRedTips(): Boolean {
        return backpackRedTips ?: false
    }

    fun getRecentBackpackCardList(): ArrayList<AllCardList> {
        return recentBackpackCardList ?: arrayListOf()
    }

    fun getRfmUserShowDailySign(): Boolean {
        // A missing value counts as true, the opposite of getIfRfmSignEntrance.
        return rfmUserShowDailySign ?: true
    }

    fun getGuideProductPopIntervalSecs(): Long {
        // The field defaults to 0 both in the constructor and as the JVM default for a skipped
        // field, so a missing value reads as 0 seconds.
        return this.guideProductPopIntervalSecs
    }

    fun getFeedbackDefaultMsg(): String {
        // A missing text falls back to a fixed English prompt asking for contact details.
        return if (feedbackDefaultMsg == null) {
            "Before sending feedback, please leave a valid contact."
        } else {
            feedbackDefaultMsg!!
        }
    }

    fun getSendFreeNeedGooglePayLimitCount(): Int {
        // A missing count reads as 1.
        return sendFreeNeedGooglePayLimitCount ?: 1
    }

    fun getTermList(): ArrayList<String> {
        return termList ?: arrayListOf()
    }

    fun getChildTermList(): ArrayList<String> {
        return childTermList ?: arrayListOf()
    }

    fun getVipTermList(): ArrayList<String> {
        return vipTermList ?: arrayListOf()
    }

    // The constructor default is false, so the task stays hidden unless it is set.
    fun getShowNewcomerTask(): Boolean {
        return this.showNewcomerTask
    }

    fun getIfRfmSignEntrance(): Boolean {
        return ifRfmSignEntrance ?: false
    }

    fun getPrintGirlCardShow(): Boolean {
        return printGirlCardShow ?: false
    }

    fun getVipPrivilegeList(): List<VipPrivilegeBean> {
        return vipPrivilegeList ?: emptyList()
    }

    fun getPhoneModel(): String {
        // A missing phone model falls back to the fixed "RMX3231" string.
        return if (phoneModel == null) {
            "RMX3231"
        } else {
            phoneModel
        }
    }

    fun getCgGuardLoveValueRatio(): Double {
        // A missing ratio reads as 1.0.
        return cgGuardLoveValueRatio ?: 1.0
    }

    fun getDuringAppeal(): Boolean {
        return duringAppeal ?: false
    }

    fun getHobbyList(): Map<String, List<TagList>> {
        return hobbyList ?: emptyMap()
    }

    fun getAutoCallStayInProfileSec(): Int {
        // A missing value reads as 5 seconds.
        return autoCallStayInProfileSec ?: 5
    }

    fun getNeedForceLogin(): Boolean {
        return needForceLogin ?: false
    }

    fun getUserHobbyTagMaxSize(): Int {
        // A missing limit reads as 3 tags.
        return userHobbyTagMaxSize ?: 3
    }

    fun getGuardPrivilegeList(): List<GuardPrivilegeBean> {
        return guardPrivilegeList ?: emptyList()
    }

    fun getLockVideoMsgFreeMillSeconds(): Long {
        // With the key absent the result is 15 * 1000L = 15000 ms. The L on 1000 makes the product
        // a Long, so no Int overflow can happen.
        return lockVideoMsgFreeMillSeconds ?: 15 * 1000L
    }

    fun getMinLiveShowUserCount(): Int {
        // A missing value reads as 5 users.
        return minLiveShowUserCount ?: 5
    }

    fun getShowLiveSmallWindows(): Boolean {
        return showLiveSmallWindow ?: false
    }

    fun getGpSubscribeDetailUrl(): String {
        // Both null and empty fall back to the default page, the same rule as getShenceHost.
        return if (gpSubscribeDetailUrl.isNullOrEmpty()) {
            "https://www.baidu.com"
        } else {
            gpSubscribeDetailUrl.toString()
        }
    }

    // Here this.isNormalNewUser reads the private property, not this function; a missing value
    // counts as false.
    fun isNormalNewUser(): Boolean {
        return this.isNormalNewUser ?: false
    }

    fun getShowContentPolicyEnter(): Boolean {
        return showContentPolicyEnter ?: false
    }

    fun getMomentTabTypeList(): List<String> {
        return momentTabTypeList ?: emptyList()
    }

    fun getTestFunction(): Boolean {
        return testFunction ?: false
    }

    fun getChatGameList(): List<GameInfo> {
        return chatGameDataList ?: emptyList()
    }

    fun getNewLuckyGiftRules(): String {
        // A missing rules text reads as an empty string; callers should check for emptiness, not
        // null.
        return if (newLuckyGiftRules == null) {
            ""
        } else {
            newLuckyGiftRules!!
        }
    }

    fun getReportTypeMap(): ArrayMap<String, String> {
        // Each call with no map returns a new empty ArrayMap; entries put into it are not stored.
        return reportTypeMap ?: ArrayMap()
    }

    fun getUserAccountStatus(): String {
        // A missing status reads as "3"; callers compare against that string, not a number.
        return userAccountStatus ?: "3"
    }

    fun getUserAccountBlockDesc(): String {
        return if (userAccountBlockDesc == null) {
            ""
        } else {
            userAccountBlockDesc!!
        }
    }

    fun getReviewForChild(): Boolean {
        return reviewForChild ?: false
    }

    fun getLivePkWinStreakBonusRuleDesc(): String {
        return if (livePkWinStreakBonusRuleDesc == null) {
            ""
        } else {
            livePkWinStreakBonusRuleDesc!!
        }
    }

    fun getLivePkRankRuleDesc(): String {
        return if (livePkRankRuleDesc == null) {
            ""
        } else {
            livePkRankRuleDesc!!
        }
    }

    fun getLivePkValuableRuleDesc(): String {
        return if (livePkValuableRuleDesc == null) {
            ""
        } else {
            livePkValuableRuleDesc!!
        }
    }

    fun getPartyBackgroundImageList(): ArrayList<String> {
        return partyBackgroundImageList ?: arrayListOf()
    }

    fun getLivePkPointRankRuleDesc(): String {
        return if (livePkPointRankRuleDesc == null) {
            ""
        } else {
            livePkPointRankRuleDesc!!
        }
    }

    fun getShowLivePkPointRank(): Boolean {
        return showLivePkPointRank ?: false
    }

    fun getLuckyBoxCoinRules(): String {
        return if (luckyBoxCoinRules == null) {
            ""
        } else {
            luckyBoxCoinRules!!
        }
    }

    fun getPkPlusCardRules(): String {
        return if (PkPlusCardRules == null) {
            ""
        } else {
            PkPlusCardRules!!
        }
    }

    fun getUserBadgeRules(): String {
        return if (userBadgeRules == null) {
            ""
        } else {
            userBadgeRules!!
        }
    }

    // May return null; callers must handle a missing app info.
    fun getNewAppInfo(): NewAppInfo? {
        return newAppInfo
    }


    fun getFansPrivilegeList(): List<GuardPrivilegeBean> {
        return fansPrivilegeList ?: emptyList()
    }

    fun getUnlockFansContentImageCoins(): Int {
        // A missing price reads as 700 coins.
        return unlockFansContentImageCoins ?: 700
    }

    fun getUnlockFansContentVideoCoins(): Int {
        // A missing price reads as 1300 coins.
        return unlockFansContentVideoCoins ?: 1300
    }

    fun getHideGiftMenuMinCoins(): Int {
        // A missing threshold reads as 1099 coins.
        return hideGiftMenuMinCoins ?: 1099
    }

    fun getRideOutfitConfigList(): ArrayList<OutfitAnimationModel> {
        return rideOutfitConfigList ?: arrayListOf()
    }

    fun getAvatarFrameOutfitConfigList(): ArrayList<OutfitAnimationModel> {
        return avatarFrameOutfitConfigList ?: arrayListOf()
    }

    fun getCpNicknameOutfitConfigList(): ArrayList<OutfitAnimationModel> {
        return cpNicknameOutfitConfigList ?: arrayListOf()
    }

    fun getCpAvatarOutfitConfigList(): ArrayList<OutfitAnimationModel> {
        return cpAvatarOutfitConfigList ?: arrayListOf()
    }

    fun getUserRegistFromAreaDesc(): String {
        return if (this.userRegistFromAreaDesc == null) {
            ""
        } else {
            this.userRegistFromAreaDesc!!
        }
    }

    fun getShowInitAgreePage(): Boolean {
        return this.showInitAgreePage ?: false
    }

    fun getShowInitLoginPage(): Boolean {
        return this.showInitLoginPage ?: false
    }

    fun getShowInitInfoPage(): Boolean {
        return this.showInitInfoPage ?: false
    }

    fun getShowChangeAppIcon(): Boolean {
        return this.showChangeAppIcon ?: false
    }

    fun getBadgeConfigList(): List<BadgeBean> {
        return this.badgeConfigList ?: emptyList()
    }

    fun getIndiaRelatedUser(): Boolean {
        return this.indiaRelatedUser ?: false
    }

    fun getShowNavigateText(): Boolean {
        return this.showNavigateText ?: false
    }

    // May return null when no first-screen data was sent.
    fun getFirstScreenConfigList(): FirstScreenConfig? {
        return firstScreenConfig
    }

}
