package com.example.config.model

import androidx.collection.ArrayMap
import com.example.config.model.gift.GiftModel
import java.io.Serializable
import java.util.ArrayList

/**
 * Configuration snapshot held as one immutable-shaped record. Because it implements
 * java.io.Serializable, every property value reachable from it must also be serializable at
 * runtime, or writing an instance fails with NotSerializableException. Some properties are var, so
 * an instance's equality and its generated hash change whenever one of them is reassigned.
 */
data class ConfigData(
    val adMobSwitch: List<AdMobSwitch>,
    val availableNum: Int,
    val newPullMsgIntervalSec: Int,
    val specialProductLimitSeconds: Long,
    val rateButtonBundleId: String,
    val terms: String,

    val autoNextSeconds: Int,

    val coinsWhenLogin: Int,

    val fetchIntervals: Int,

    val rateUsAfterNHours: Long,
    val rateUsAfterSlideNum: Int,
    val showStopConnectSeconds: Int,

    val chatGiftList: ArrayList<GiftModel>,
    val chatLiveGiftList: ArrayList<GiftModel>,
    val requiteGiftList: ArrayList<GiftModel>,

    val liveSceneGiftIdList: ArrayList<Int>,
    val commonSceneGiftIdList: ArrayList<Int>,

    val coinsList: String,
    val needUpdate: Boolean,
    val redirection: RedirectModel,
    val coinsGetIntervalHours: Int,
    val girlOpenMomentsNum: Int,
    val girlsChangeCost: Int,
    val rateButtonShow: Boolean,
    val clickToProfileInShow: Boolean,
    val getPermissionWhenInit: Boolean,
    val maxLikeTimesPerDay: Int,
    val pullMsgInterval: String,
    val vipExpireTime: Long,
    var subVipType : Int?,
    val countForAd: Int,
    val pullMsgDetailInterval: Int,
    val lockVideoMsgFreeSeconds: Int,
    val costConfig: CostConfig,
    val videoCallChangeCost: Int,
    val videoCallWindowSeconds: Int,
    val appMessageShowSeconds:Int,
    val videoCallFreeSeconds: Int, //女方视频通话免费时长
    val roomIdIntervalSec: Int,
    val limitVideoPlaySeconds: Int,
    val zegoRoomId: String,
    val chatGirlCallFreeSeconds: Int, //女方打给男方时的通话成本时长
    val coinsPerVideoCall: Int,
    val chatProducts: ChatProducts,
    val countForSpecial: Int,   //特惠弹窗基准
    val videoCallLimitSeconds: Int,
    val videoCallPullInterval: Int,
    val indexTabList: List<String>,
    val switchOn: Boolean,
    val showAppMsgWhenMatch: Boolean,
    val showBuyButtonDesc: Boolean,
    val payAlertWindowList: List<String>,
    val girlAreaList: List<String>,
    val matchTabList: List<String>,
    val chatListWhenVideoCall: List<String>,
    val closeCountForSpecial: Int,
    val videoChatFreeTimes: Int,
    val pullMatchInterval: Int,
    val messageLoadMinutes: Int,
    val pullCoinsUserMatchInterval: Int,
    val showAppMsgSeconds: Int,
    val payButtonShowRedSwitch: Boolean,
    val ifSendFailed: Boolean,
    val showTabList: ArrayList<String>,
    val activeChatMsgList: List<String>,
    val showPayZegoWindow: Boolean,
    val showPayZegoWindowCoins: Int,
    val delayVideoCallCoinsSeconds: Int,
    val giftStartShowSec: Int,
    val giftStartShowDesc: String,
    val officialAccount: Girl,
    var chatRankListShowSwitch: Boolean?,
    var callFailedDesc: String?,
    val femaleShowVerifySec: Int,
    val needVipOfVcHistory: Boolean,
    val showSignWindow: Boolean,
    val showSignEntrance: Boolean,
    var rankTabTypeList: List<String>?,
    var shenceHost: String?,
    var allPrintShence: Boolean?,
    var tk: String?,
    val showLoginBtn: Boolean?,
    var lovePriviledgeList: List<PrivilegeData>?,
    var rankTypeList: ArrayList<String>?,
    var hurryRechargeTips: String?,
    var sensitiveWordList: ArrayList<String>?,
    var liveSensitiveWordList: ArrayList<String>?,
    var managerDownloadUrl: String?,
    //动态心跳动画文案
    var statusFeedPhotoDesc: String?,
    var lastLoginType: String?,
    var hasLogin: Boolean?,
    var showLoginStartPage: Boolean?,
    var maxPriceShowLen:Int?,
    var adTimingSwitch: List<AdTimingSwitch>?,
    var backpackRedTips : Boolean?,
    var recentBackpackCardList : ArrayList<AllCardList>?,
    var rfmUserShowDailySign: Boolean?,
    var guideProductPopIntervalSecs:Long,
    var feedbackDefaultMsg:String?,
    var sendFreeNeedGooglePayLimitCount:Int?,
    var termList: ArrayList<String>?,
    var childTermList: ArrayList<String>?,
    var vipTermList: ArrayList<String>?,
    var showNewcomerTask:Boolean,
    var ifRfmSignEntrance:Boolean?,
    var printGirlCardShow:Boolean?,
    var vipPrivilegeList:List<VipPrivilegeBean>?,
    var phoneModel:String?,
    var cgGuardLoveValueRatio: Double?,
    var duringAppeal: Boolean?,
    var hobbyList: Map<String, List<TagList>>?,
    var autoCallStayInProfileSec: Int?,
    var needForceLogin: Boolean?,
    var userHobbyTagMaxSize: Int?,
    var guardPrivilegeList: List<GuardPrivilegeBean>?,
    //视频消息免费上锁毫秒数
    val lockVideoMsgFreeMillSeconds: Long?,
    //直播间最低展示用户数
    var minLiveShowUserCount: Int?,
    //是否显示直播小窗
    var showLiveSmallWindow: Boolean?,
    //订阅详情跳转地址
    var gpSubscribeDetailUrl:String?,
    //是否是正常新用户
    var isNormalNewUser: Boolean?,
    //是否显示内容政策入口
    var showContentPolicyEnter:Boolean?,
    //圈子tab配置项
    var momentTabTypeList: List<String>?,
    //是否是删除期用户
    var isDeletedAccountPeriod: Boolean,
    //是否执行删除帐户
    var accountDataDeleteFinished: Boolean,

    //支持的小游戏配置
    var chatGameDataList: List<GameInfo>?,
    //幸运礼物规则
    var newLuckyGiftRules: String?,
    var reportTypeMap: ArrayMap<String,String>?,
    var reviewForChild: Boolean?,

    val showLivePkPointRank: Boolean?,
    val livePkPointRankRuleDesc: String?,
    val livePkValuableRuleDesc: String?,
    val livePkRankRuleDesc: String?,
    val livePkWinStreakBonusRuleDesc: String?,
    val luckyBoxCoinRules: String?,
    val PkPlusCardRules: String?,

    //用户徽章规则描述
    val userBadgeRules: String?,
    val partyBackgroundImageList: ArrayList<String>?,
    val newAppInfo: NewAppInfo?,

    val fansPrivilegeList: List<GuardPrivilegeBean>?,
    //查看粉丝内容的价格(图片)
    val unlockFansContentImageCoins: Int?,
    //查看粉丝内容的价格(视频)
    val unlockFansContentVideoCoins: Int?,

    val hideGiftMenuMinCoins: Int?,

    val rideOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    val avatarFrameOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    val cpNicknameOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    val cpAvatarOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    val userRegistFromAreaDesc: String?,
    val showInitAgreePage: Boolean?,
    val showInitLoginPage: Boolean?,
    val showInitInfoPage: Boolean?,
    val showChangeAppIcon: Boolean?,
    val showNavigateText: Boolean?,
    val badgeConfigList: List<BadgeBean>?,

    val indiaRelatedUser: Boolean?,

    //账户状态与封禁文案
    val userAccountStatus: Int?,
    val userAccountBlockDesc: String?,
    val firstScreenConfig: FirstScreenConfig?,
    val testFunction: Boolean?,
) : Serializable
{
    // Compares every primary-constructor property one by one. The data class still generates
    // hashCode, toString and copy from the full constructor. Any property added to the constructor
    // must also get a check here, or two instances differing only in that property would compare
    // equal while their generated hashes differ.
    override fun equals(other: Any?): Boolean {
        // Same reference is equal without walking any property.
        if (this === other) return true
        // Rejects null and every other type, so comparing with a subclass-free foreign object
        // never reaches the property checks.
        if (other !is ConfigData) return false

        // Each check returns on the first mismatch. The order of the checks has no effect on the
        // result, only on how many properties get read before a difference is found.
        if (adMobSwitch != other.adMobSwitch) return false
        if (availableNum != other.availableNum) return false
        if (newPullMsgIntervalSec != other.newPullMsgIntervalSec) return false
        if (specialProductLimitSeconds != other.specialProductLimitSeconds) return false
        if (rateButtonBundleId != other.rateButtonBundleId) return false
        if (terms != other.terms) return false
        if (autoNextSeconds != other.autoNextSeconds) return false
        if (coinsWhenLogin != other.coinsWhenLogin) return false
        if (fetchIntervals != other.fetchIntervals) return false
        if (rateUsAfterNHours != other.rateUsAfterNHours) return false
        if (rateUsAfterSlideNum != other.rateUsAfterSlideNum) return false
        if (showStopConnectSeconds != other.showStopConnectSeconds) return false
        // Gift lists use List equality, so the same gifts in a different order make the configs
        // unequal. Element comparison falls to GiftModel's own equals.
        if (chatGiftList != other.chatGiftList) return false
        if (chatLiveGiftList != other.chatLiveGiftList) return false
        if (requiteGiftList != other.requiteGiftList) return false
        // Id lists compare boxed Int elements by value, in order.
        if (liveSceneGiftIdList != other.liveSceneGiftIdList) return false
        if (commonSceneGiftIdList != other.commonSceneGiftIdList) return false
        if (coinsList != other.coinsList) return false
        if (needUpdate != other.needUpdate) return false
        if (redirection != other.redirection) return false
        if (coinsGetIntervalHours != other.coinsGetIntervalHours) return false
        if (girlOpenMomentsNum != other.girlOpenMomentsNum) return false
        if (girlsChangeCost != other.girlsChangeCost) return false
        if (rateButtonShow != other.rateButtonShow) return false
        if (clickToProfileInShow != other.clickToProfileInShow) return false
        if (getPermissionWhenInit != other.getPermissionWhenInit) return false
        if (maxLikeTimesPerDay != other.maxLikeTimesPerDay) return false
        if (pullMsgInterval != other.pullMsgInterval) return false
        if (vipExpireTime != other.vipExpireTime) return false
        // For nullable properties, null equals null, and null never equals a value. For list
        // properties this means a null list and an empty list are different configs.
        if (subVipType != other.subVipType) return false
        if (countForAd != other.countForAd) return false
        if (pullMsgDetailInterval != other.pullMsgDetailInterval) return false
        if (lockVideoMsgFreeSeconds != other.lockVideoMsgFreeSeconds) return false
        // Nested models are compared through their own equals. A type here that keeps reference
        // equality makes two separately built configs unequal even when their contents match.
        if (costConfig != other.costConfig) return false
        if (videoCallChangeCost != other.videoCallChangeCost) return false
        if (videoCallWindowSeconds != other.videoCallWindowSeconds) return false
        if (appMessageShowSeconds != other.appMessageShowSeconds) return false
        if (videoCallFreeSeconds != other.videoCallFreeSeconds) return false
        if (roomIdIntervalSec != other.roomIdIntervalSec) return false
        if (limitVideoPlaySeconds != other.limitVideoPlaySeconds) return false
        if (zegoRoomId != other.zegoRoomId) return false
        if (chatGirlCallFreeSeconds != other.chatGirlCallFreeSeconds) return false
        if (coinsPerVideoCall != other.coinsPerVideoCall) return false
        if (chatProducts != other.chatProducts) return false
        if (countForSpecial != other.countForSpecial) return false
        if (videoCallLimitSeconds != other.videoCallLimitSeconds) return false
        if (videoCallPullInterval != other.videoCallPullInterval) return false
        // Tab lists are order-sensitive, so reordering tabs on the server side is seen as a
        // changed config.
        if (indexTabList != other.indexTabList) return false
        if (switchOn != other.switchOn) return false
        if (showAppMsgWhenMatch != other.showAppMsgWhenMatch) return false
        if (showBuyButtonDesc != other.showBuyButtonDesc) return false
        if (payAlertWindowList != other.payAlertWindowList) return false
        if (girlAreaList != other.girlAreaList) return false
        if (matchTabList != other.matchTabList) return false
        if (chatListWhenVideoCall != other.chatListWhenVideoCall) return false
        if (closeCountForSpecial != other.closeCountForSpecial) return false
        if (videoChatFreeTimes != other.videoChatFreeTimes) return false
        if (pullMatchInterval != other.pullMatchInterval) return false
        if (messageLoadMinutes != other.messageLoadMinutes) return false
        if (pullCoinsUserMatchInterval != other.pullCoinsUserMatchInterval) return false
        if (showAppMsgSeconds != other.showAppMsgSeconds) return false
        if (payButtonShowRedSwitch != other.payButtonShowRedSwitch) return false
        if (ifSendFailed != other.ifSendFailed) return false
        if (showTabList != other.showTabList) return false
        if (activeChatMsgList != other.activeChatMsgList) return false
        if (showPayZegoWindow != other.showPayZegoWindow) return false
        if (showPayZegoWindowCoins != other.showPayZegoWindowCoins) return false
        if (delayVideoCallCoinsSeconds != other.delayVideoCallCoinsSeconds) return false
        if (giftStartShowSec != other.giftStartShowSec) return false
        if (giftStartShowDesc != other.giftStartShowDesc) return false
        if (officialAccount != other.officialAccount) return false
        if (chatRankListShowSwitch != other.chatRankListShowSwitch) return false
        if (callFailedDesc != other.callFailedDesc) return false
        if (femaleShowVerifySec != other.femaleShowVerifySec) return false
        if (needVipOfVcHistory != other.needVipOfVcHistory) return false
        if (showSignWindow != other.showSignWindow) return false
        if (showSignEntrance != other.showSignEntrance) return false
        if (rankTabTypeList != other.rankTabTypeList) return false
        if (shenceHost != other.shenceHost) return false
        if (allPrintShence != other.allPrintShence) return false
        if (tk != other.tk) return false
        if (showLoginBtn != other.showLoginBtn) return false
        if (lovePriviledgeList != other.lovePriviledgeList) return false
        if (rankTypeList != other.rankTypeList) return false
        if (hurryRechargeTips != other.hurryRechargeTips) return false
        if (sensitiveWordList != other.sensitiveWordList) return false
        if (liveSensitiveWordList != other.liveSensitiveWordList) return false
        if (managerDownloadUrl != other.managerDownloadUrl) return false
        if (statusFeedPhotoDesc != other.statusFeedPhotoDesc) return false
        if (lastLoginType != other.lastLoginType) return false
        if (hasLogin != other.hasLogin) return false
        if (showLoginStartPage != other.showLoginStartPage) return false
        if (maxPriceShowLen != other.maxPriceShowLen) return false
        if (adTimingSwitch != other.adTimingSwitch) return false
        if (backpackRedTips != other.backpackRedTips) return false
        if (recentBackpackCardList != other.recentBackpackCardList) return false
        if (rfmUserShowDailySign != other.rfmUserShowDailySign) return false
        if (guideProductPopIntervalSecs != other.guideProductPopIntervalSecs) return false
        if (feedbackDefaultMsg != other.feedbackDefaultMsg) return false
        if (sendFreeNeedGooglePayLimitCount != other.sendFreeNeedGooglePayLimitCount) return false
        if (termList != other.termList) return false
        if (childTermList != other.childTermList) return false
        if (vipTermList != other.vipTermList) return false
        if (showNewcomerTask != other.showNewcomerTask) return false
        if (ifRfmSignEntrance != other.ifRfmSignEntrance) return false
        if (printGirlCardShow != other.printGirlCardShow) return false
        if (vipPrivilegeList != other.vipPrivilegeList) return false
        if (phoneModel != other.phoneModel) return false
        // Nullable Double compared with !=. Two ratios that print the same but differ in the last
        // bits are unequal.
        if (cgGuardLoveValueRatio != other.cgGuardLoveValueRatio) return false
        if (duringAppeal != other.duringAppeal) return false
        // Map equality ignores key order but needs every key's tag list to match element by
        // element, in order.
        if (hobbyList != other.hobbyList) return false
        if (autoCallStayInProfileSec != other.autoCallStayInProfileSec) return false
        if (needForceLogin != other.needForceLogin) return false
        if (userHobbyTagMaxSize != other.userHobbyTagMaxSize) return false
        if (guardPrivilegeList != other.guardPrivilegeList) return false
        // The millisecond lock duration is checked separately from lockVideoMsgFreeSeconds. The
        // two are never derived from each other here, so a change in either one alone makes the
        // configs unequal.
        if (lockVideoMsgFreeMillSeconds != other.lockVideoMsgFreeMillSeconds) return false
        if (minLiveShowUserCount != other.minLiveShowUserCount) return false
        if (showLiveSmallWindow != other.showLiveSmallWindow) return false
        if (gpSubscribeDetailUrl != other.gpSubscribeDetailUrl) return false
        if (isNormalNewUser != other.isNormalNewUser) return false
        if (showContentPolicyEnter != other.showContentPolicyEnter) return false
        if (momentTabTypeList != other.momentTabTypeList) return false
        // Non-null Boolean, unlike the nullable flags around it, so it can never match by both
        // being absent.
        if (isDeletedAccountPeriod != other.isDeletedAccountPeriod) return false
        if (accountDataDeleteFinished != other.accountDataDeleteFinished) return false
        // The checks from here on do not follow declaration order. When adding a property, compare
        // it against the constructor list, not against its neighbours in this block.
        if (testFunction != other.testFunction) return false
        if (chatGameDataList != other.chatGameDataList) return false
        if (newLuckyGiftRules != other.newLuckyGiftRules) return false
        // ArrayMap compares as a Map, so the same entries inserted in a different order still
        // compare equal.
        if (reportTypeMap != other.reportTypeMap) return false
        if (userAccountStatus != other.userAccountStatus) return false
        if (userAccountBlockDesc != other.userAccountBlockDesc) return false
        if (reviewForChild != other.reviewForChild) return false
        if (livePkWinStreakBonusRuleDesc != other.livePkWinStreakBonusRuleDesc) return false
        if (livePkRankRuleDesc != other.livePkRankRuleDesc) return false
        if (livePkValuableRuleDesc != other.livePkValuableRuleDesc) return false
        if (partyBackgroundImageList != other.partyBackgroundImageList) return false
        if (livePkPointRankRuleDesc != other.livePkPointRankRuleDesc) return false
        if (showLivePkPointRank != other.showLivePkPointRank) return false
        if (luckyBoxCoinRules != other.luckyBoxCoinRules) return false
        if (PkPlusCardRules != other.PkPlusCardRules) return false
        if (userBadgeRules != other.userBadgeRules) return false
        if (newAppInfo != other.newAppInfo) return false
        if (fansPrivilegeList != other.fansPrivilegeList) return false
        if (unlockFansContentImageCoins != other.unlockFansContentImageCoins) return false
        if (unlockFansContentVideoCoins != other.unlockFansContentVideoCoins) return false
        if (hideGiftMenuMinCoins != other.hideGiftMenuMinCoins) return false
        // Outfit lists are order-sensitive and rely on OutfitAnimationModel's equals for each
        // entry.
        if (rideOutfitConfigList != other.rideOutfitConfigList) return false
        if (avatarFrameOutfitConfigList != other.avatarFrameOutfitConfigList) return false
        if (cpNicknameOutfitConfigList != other.cpNicknameOutfitConfigList) return false
        if (cpAvatarOutfitConfigList != other.cpAvatarOutfitConfigList) return false
        if (userRegistFromAreaDesc != other.userRegistFromAreaDesc) return false
        if (showInitAgreePage != other.showInitAgreePage) return false
        if (showInitLoginPage != other.showInitLoginPage) return false
        if (showInitInfoPage != other.showInitInfoPage) return false
        if (showChangeAppIcon != other.showChangeAppIcon) return false
        if (badgeConfigList != other.badgeConfigList) return false
        if (indiaRelatedUser != other.indiaRelatedUser) return false
        if (showNavigateText != other.showNavigateText) return false
        if (firstScreenConfig != other.firstScreenConfig) return false

        // Reached only when every listed property matched.
        return true
    }

}
