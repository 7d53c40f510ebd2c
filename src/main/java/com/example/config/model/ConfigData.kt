/*
 * Holds a large set of settings in one Serializable data class: second and minute timings, counts,
 * coin amounts, on/off flags, tab and gift lists, rule texts and nested models. Callers read most
 * values straight from the constructor properties. A few properties are private and can be read
 * only through the getter methods, and several getters turn a null property into a fixed fallback
 * such as true, false, an empty list, 700 or 1300. equals and toString are hand-written, while
 * hashCode, copy and the componentN functions stay compiler-generated over every constructor
 * property. Many properties are var, so an instance can be changed in place after construction,
 * which also changes its equality and hash code.
 */
package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * Every parameter except guideList is required, so each constructor call must supply a value for
 * each one; guideList alone defaults to null. The declared types show which values may be absent:
 * only the ?-typed properties are declared to hold null, and the getters below give fallbacks for
 * some of them. Because the class implements java.io.Serializable, Java serialization of an
 * instance succeeds only if every non-null object it references is itself serializable, including
 * nested models such as GiftModel and CostConfig. If any is not, writing the object throws
 * NotSerializableException.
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
    var subVipType: Int?,
    val countForAd: Int,
    val pullMsgDetailInterval: Int,
    val lockVideoMsgFreeSeconds: Int,
    private val costConfig: CostConfig,
    val videoCallChangeCost: Int,
    val videoCallWindowSeconds: Int,
    val appMessageShowSeconds: Int,
    val videoCallFreeSeconds: Int,
    val roomIdIntervalSec: Int,
    val limitVideoPlaySeconds: Int,
    val zegoRoomId: String,
    val chatGirlCallFreeSeconds: Int,
    val coinsPerVideoCall: Int,
    val chatProducts: ChatProducts,
    val countForSpecial: Int,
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
    var statusFeedPhotoDesc: String?,
    var lastLoginType: String?,
    var hasLogin: Boolean?,
    var showLoginStartPage: Boolean?,
    var maxPriceShowLen: Int?,
    var adTimingSwitch: List<AdTimingSwitch>,
    var backpackRedTips: Boolean?,
    var recentBackpackCardList: ArrayList<AllCardList>?,
    var rfmUserShowDailySign: Boolean?,
    var guideProductPopIntervalSecs: Long,
    var feedbackDefaultMsg: String?,
    var sendFreeNeedGooglePayLimitCount: Int?,
    var termList: ArrayList<String>?,
    var childTermList: ArrayList<String>?,
    var vipTermList: ArrayList<String>?,
    var showNewcomerTask: Boolean,
    var ifRfmSignEntrance: Boolean?,
    var printGirlCardShow: Boolean?,
    var vipPrivilegeList: List<VipPrivilegeBean>?,
    var phoneModel: String,
    var cgGuardLoveValueRatio: Double?,
    var duringAppeal: Boolean?,
    var hobbyList: Map<String, List<TagList>>?,
    var autoCallStayInProfileSec: Int?,
    var needForceLogin: Boolean?,
    var userHobbyTagMaxSize: Int?,
    var guardPrivilegeList: List<GuardPrivilegeBean>?,
    val lockVideoMsgFreeMillSeconds: Long?,
    var minLiveShowUserCount: Int?,
    var showLiveSmallWindow: Boolean?,
    var gpSubscribeDetailUrl: String?,
    var isNormalNewUser: Boolean?,
    var showContentPolicyEnter: Boolean?,
    var momentTabTypeList: List<String>?,
    var isDeletedAccountPeriod: Boolean,
    var accountDataDeleteFinished: Boolean,
    var testFunction: Boolean?,
    var chatGameDataList: List<GameInfo>?,
    var newLuckyGiftRules: String?,
    var reportTypeMap: LinkedHashMap<String, String>?,
    var userAccountStatus: String?,
    var userAccountBlockDesc: String?,
    var reviewForChild: Boolean?,
    var livePkWinStreakBonusRuleDesc: String?,
    var livePkRankRuleDesc: String?,
    var livePkValuableRuleDesc: String?,
    var partyBackgroundImageList: ArrayList<String>?,
    var livePkPointRankRuleDesc: String?,
    var showLivePkPointRank: Boolean?,
    var luckyBoxCoinRules : String?,
    var PkPlusCardRules : String?,
    var userBadgeRules : String?,
    var newAppInfo: NewAppInfo?,
    private var fansPrivilegeList: List<GuardPrivilegeBean>?,
    private var unlockFansContentImageCoins: Int?,
    private var unlockFansContentVideoCoins: Int?,
    var hideGiftMenuMinCoins: Int?,
    private var rideOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    private var avatarFrameOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    var cpNicknameOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    var cpAvatarOutfitConfigList: ArrayList<OutfitAnimationModel>?,
    var userRegistFromAreaDesc: String?,
    var showInitAgreePage: Boolean?,
    var showInitLoginPage: Boolean?,
    var showInitInfoPage: Boolean?,
    var showChangeAppIcon: Boolean?,
    var badgeConfigList: List<BadgeBean>?,
    var indiaRelatedUser: Boolean?,
    var showNavigateText: Boolean?,
    private var firstScreenConfig: FirstScreenConfig?,
    var guideList: String? = null,
): Serializable {
    /**
     * 是否在进入app时候请求权限
     */
    fun getPermissionWhenInit() = getPermissionWhenInit

    /**
     * 可用数量
     */
    fun getAvaliableNumber(): Int = availableNum

    // costConfig is a private constructor property, so outside this class this function is the
    // only way to read it. It returns the stored instance itself, a reference rather than a copy,
    // and the value is non-null by type.
    fun getCostConfig() = costConfig //获取扣费设置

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

    /**
     * 女性系统弹窗的时间，秒
     */
    fun getFemaleSystemMessageShowSec() = femaleShowVerifySec

    fun getUserMatchList() {

    }

    // Returns true only when ifSendFailed is true and the String extension isGooglePlay also
    // returns true for payChannel. Because && short-circuits, isGooglePlay is not called at all
    // when ifSendFailed is false; for example, ifSendFailed = false gives false for any channel
    // string.
    fun isCallGooglePlayPay(payChannel: String) = ifSendFailed && payChannel.isGooglePlay()

    // showLoginBtn is nullable, and null is treated as true here, so the result is false only when
    // the property explicitly holds false.
    fun getIsShowLoginBtn(): Boolean {
        return showLoginBtn ?: true
    }

    // The fallback goes the opposite way from getIsShowLoginBtn: null gives false, so only an
    // explicit true gives true.
    fun getShowLiveSmallWindows(): Boolean {
        return showLiveSmallWindow ?: false
    }

    // Null becomes an empty read-only list, so callers can iterate without a null check. A
    // non-null value is returned as the very list object the property holds.
    fun getChatGameList(): List<GameInfo> {
        return chatGameDataList ?: emptyList()
    }


    // Same null handling as getChatGameList: null becomes an empty list, and otherwise the stored
    // list is returned as is.
    fun getFansPrivilegeList(): List<GuardPrivilegeBean> {
        return fansPrivilegeList ?: emptyList()
    }

    // A null unlockFansContentImageCoins falls back to 700. Any stored value, including 0 or a
    // negative number, is returned unchanged, because only null triggers the fallback.
    fun getUnlockFansContentImageCoins(): Int {
        return unlockFansContentImageCoins ?: 700
    }

    // Same rule with a fallback of 1300: null gives 1300, while a stored 0 gives 0.
    fun getUnlockFansContentVideoCoins(): Int {
        return unlockFansContentVideoCoins ?: 1300
    }

    // When rideOutfitConfigList is null, arrayListOf() builds a new empty ArrayList on every call
    // and never stores it back, so items added to that result are lost by the next call. When the
    // property is non-null, the stored list itself is returned, and changing it changes this
    // config.
    fun getRideOutfitConfigList(): ArrayList<OutfitAnimationModel> {
        return rideOutfitConfigList ?: arrayListOf()
    }

    // Same null handling as getRideOutfitConfigList: a fresh, unstored empty list for null,
    // otherwise the stored, mutable list.
    fun getAvatarFrameOutfitConfigList(): ArrayList<OutfitAnimationModel> {
        return avatarFrameOutfitConfigList ?: arrayListOf()
    }

    // Returns the private firstScreenConfig unchanged. It is a single nullable FirstScreenConfig
    // with no fallback, so callers must handle null.
    fun getFirstScreenConfigList(): FirstScreenConfig? {
        return firstScreenConfig
    }

    // Compares every constructor property, guideList included, in declaration order, and returns
    // false at the first mismatch. The compiler-generated hashCode also covers every constructor
    // property, so the two stay consistent only while this method checks each one. A new
    // constructor property needs its own check here; otherwise two configs that differ only in
    // that property would compare equal yet could hash differently.
    override fun equals(other: Any?): Boolean {
        // Identity short-circuit: an instance always equals itself, even when
        // cgGuardLoveValueRatio holds NaN, which would fail the property-by-property comparison
        // below.
        if (this === other) return true
        // A data class is final, so this check admits only ConfigData instances, and null or any
        // other type returns false. After it, other is smart-cast, so its private properties can
        // be read directly.
        if (other !is ConfigData) return false

        // List properties compare through List.equals: same size and equal elements at each index.
        // The same items in a different order are unequal, and an ArrayList equals any List with
        // the same contents.
        if (adMobSwitch != other.adMobSwitch) return false
        if (availableNum != other.availableNum) return false
        if (newPullMsgIntervalSec != other.newPullMsgIntervalSec) return false
        // specialProductLimitSeconds is a Long and, like the Int and non-null Boolean checks
        // around it, is compared purely by value.
        if (specialProductLimitSeconds != other.specialProductLimitSeconds) return false
        if (rateButtonBundleId != other.rateButtonBundleId) return false
        if (terms != other.terms) return false
        if (autoNextSeconds != other.autoNextSeconds) return false
        if (coinsWhenLogin != other.coinsWhenLogin) return false
        if (fetchIntervals != other.fetchIntervals) return false
        if (rateUsAfterNHours != other.rateUsAfterNHours) return false
        if (rateUsAfterSlideNum != other.rateUsAfterSlideNum) return false
        if (showStopConnectSeconds != other.showStopConnectSeconds) return false
        if (chatGiftList != other.chatGiftList) return false
        if (chatLiveGiftList != other.chatLiveGiftList) return false
        if (requiteGiftList != other.requiteGiftList) return false
        if (liveSceneGiftIdList != other.liveSceneGiftIdList) return false
        if (commonSceneGiftIdList != other.commonSceneGiftIdList) return false
        if (coinsList != other.coinsList) return false
        if (needUpdate != other.needUpdate) return false
        // redirection and the other nested models (CostConfig, ChatProducts, Girl and the rest)
        // are compared through their own equals. If such a type does not override equals, the
        // comparison falls back to reference identity.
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
        // subVipType is nullable, so == treats two nulls as equal and a null against any number as
        // unequal. Every ?-typed check below follows the same rule.
        if (subVipType != other.subVipType) return false
        if (countForAd != other.countForAd) return false
        if (pullMsgDetailInterval != other.pullMsgDetailInterval) return false
        if (lockVideoMsgFreeSeconds != other.lockVideoMsgFreeSeconds) return false
        // costConfig is private, but reading other.costConfig compiles because Kotlin's private
        // access is granted per class, not per instance.
        if (costConfig != other.costConfig) return false
        if (videoCallChangeCost != other.videoCallChangeCost) return false
        if (videoCallWindowSeconds != other.videoCallWindowSeconds) return false
        if (appMessageShowSeconds != other.appMessageShowSeconds) return false
        if (videoCallFreeSeconds != other.videoCallFreeSeconds) return false
        if (roomIdIntervalSec != other.roomIdIntervalSec) return false
        if (limitVideoPlaySeconds != other.limitVideoPlaySeconds) return false
        // String properties compare by exact content, so values that differ only in letter case or
        // trailing spaces are unequal.
        if (zegoRoomId != other.zegoRoomId) return false
        if (chatGirlCallFreeSeconds != other.chatGirlCallFreeSeconds) return false
        if (coinsPerVideoCall != other.coinsPerVideoCall) return false
        if (chatProducts != other.chatProducts) return false
        if (countForSpecial != other.countForSpecial) return false
        if (videoCallLimitSeconds != other.videoCallLimitSeconds) return false
        if (videoCallPullInterval != other.videoCallPullInterval) return false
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
        // showLoginBtn is compared as stored, not through getIsShowLoginBtn. Here null and true
        // count as different, even though that getter maps both to true.
        if (showLoginBtn != other.showLoginBtn) return false
        if (lovePriviledgeList != other.lovePriviledgeList) return false
        if (rankTypeList != other.rankTypeList) return false
        if (hurryRechargeTips != other.hurryRechargeTips) return false
        // The word lists compare as whole ordered lists, so the same words stored in a different
        // order make two configs unequal.
        if (sensitiveWordList != other.sensitiveWordList) return false
        if (liveSensitiveWordList != other.liveSensitiveWordList) return false
        if (managerDownloadUrl != other.managerDownloadUrl) return false
        if (statusFeedPhotoDesc != other.statusFeedPhotoDesc) return false
        if (lastLoginType != other.lastLoginType) return false
        if (hasLogin != other.hasLogin) return false
        if (showLoginStartPage != other.showLoginStartPage) return false
        if (maxPriceShowLen != other.maxPriceShowLen) return false
        // adTimingSwitch is a non-null var List. It can be reassigned after construction but never
        // holds null, so this check has no null case.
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
        // cgGuardLoveValueRatio is a Double?. Kotlin compares statically typed floating-point
        // values under IEEE 754 rules, so NaN never equals NaN, and two separate configs that both
        // hold NaN are unequal.
        if (cgGuardLoveValueRatio != other.cgGuardLoveValueRatio) return false
        if (duringAppeal != other.duringAppeal) return false
        // hobbyList is a Map of lists. Its keys compare as a map, as reportTypeMap does below, but
        // each value list still compares element by element, in order.
        if (hobbyList != other.hobbyList) return false
        if (autoCallStayInProfileSec != other.autoCallStayInProfileSec) return false
        if (needForceLogin != other.needForceLogin) return false
        if (userHobbyTagMaxSize != other.userHobbyTagMaxSize) return false
        if (guardPrivilegeList != other.guardPrivilegeList) return false
        // lockVideoMsgFreeMillSeconds and lockVideoMsgFreeSeconds are separate properties compared
        // separately, and nothing here derives one from the other. For example, 5 seconds and 5000
        // milliseconds are not checked against each other.
        if (lockVideoMsgFreeMillSeconds != other.lockVideoMsgFreeMillSeconds) return false
        if (minLiveShowUserCount != other.minLiveShowUserCount) return false
        if (showLiveSmallWindow != other.showLiveSmallWindow) return false
        if (gpSubscribeDetailUrl != other.gpSubscribeDetailUrl) return false
        if (isNormalNewUser != other.isNormalNewUser) return false
        if (showContentPolicyEnter != other.showContentPolicyEnter) return false
        if (momentTabTypeList != other.momentTabTypeList) return false
        // isDeletedAccountPeriod and accountDataDeleteFinished are non-null Booleans, so these are
        // plain value checks with no null case.
        if (isDeletedAccountPeriod != other.isDeletedAccountPeriod) return false
        if (accountDataDeleteFinished != other.accountDataDeleteFinished) return false
        if (testFunction != other.testFunction) return false
        if (chatGameDataList != other.chatGameDataList) return false
        if (newLuckyGiftRules != other.newLuckyGiftRules) return false
        // The map compares as a Map, so the same entries inserted in a different order still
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
        // fansPrivilegeList, the two unlock coin amounts and the outfit lists are compared in
        // their raw stored form, not through their getters. A null list and an empty list
        // therefore differ, and a null unlockFansContentImageCoins differs from an explicit 700,
        // even though the getter returns 700 for both.
        if (fansPrivilegeList != other.fansPrivilegeList) return false
        if (unlockFansContentImageCoins != other.unlockFansContentImageCoins) return false
        if (unlockFansContentVideoCoins != other.unlockFansContentVideoCoins) return false
        if (hideGiftMenuMinCoins != other.hideGiftMenuMinCoins) return false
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
        // guideList, the only property with a default, is checked last. A config built without it
        // holds null and differs from one that carries any string.
        if (guideList != other.guideList) return false

        // Reached only when every check above has matched.
        return true
    }

    // Builds the text by concatenating properties as name=value pairs in declaration order, from
    // adMobSwitch through firstScreenConfig. Nullable values print as null, lists and maps print
    // through their own toString, and nested models print whatever their toString returns.
    override fun toString(): String {
        // Private properties are included as well, so the string shows costConfig,
        // fansPrivilegeList and the outfit lists, which callers otherwise reach only through the
        // getters.
        return "ConfigData(adMobSwitch=$adMobSwitch, " +
                "availableNum=$availableNum, " +
                "newPullMsgIntervalSec=$newPullMsgIntervalSec, " +
                "specialProductLimitSeconds=$specialProductLimitSeconds, " +
                "rateButtonBundleId=$rateButtonBundleId, " +
                "terms=$terms, " +
                "autoNextSeconds=$autoNextSeconds, " +
                "coinsWhenLogin=$coinsWhenLogin, " +
                "fetchIntervals=$fetchIntervals, " +
                "rateUsAfterNHours=$rateUsAfterNHours, " +
                "rateUsAfterSlideNum=$rateUsAfterSlideNum, " +
                "showStopConnectSeconds=$showStopConnectSeconds, " +
                "chatGiftList=$chatGiftList, " +
                "chatLiveGiftList=$chatLiveGiftList, " +
                "requiteGiftList=$requiteGiftList, " +
                "liveSceneGiftIdList=$liveSceneGiftIdList, " +
                "commonSceneGiftIdList=$commonSceneGiftIdList, " +
                "coinsList=$coinsList, " +
                "needUpdate=$needUpdate, " +
                "redirection=$redirection, " +
                "coinsGetIntervalHours=$coinsGetIntervalHours, " +
                "girlOpenMomentsNum=$girlOpenMomentsNum, " +
                "girlsChangeCost=$girlsChangeCost, " +
                "rateButtonShow=$rateButtonShow, " +
                "clickToProfileInShow=$clickToProfileInShow, " +
                "getPermissionWhenInit=$getPermissionWhenInit, " +
                "maxLikeTimesPerDay=$maxLikeTimesPerDay, " +
                "pullMsgInterval=$pullMsgInterval, " +
                "vipExpireTime=$vipExpireTime, " +
                "subVipType=$subVipType, " +
                "countForAd=$countForAd, " +
                "pullMsgDetailInterval=$pullMsgDetailInterval, " +
                "lockVideoMsgFreeSeconds=$lockVideoMsgFreeSeconds, " +
                "costConfig=$costConfig, " +
                "videoCallChangeCost=$videoCallChangeCost, " +
                "videoCallWindowSeconds=$videoCallWindowSeconds, " +
                "appMessageShowSeconds=$appMessageShowSeconds, " +
                "videoCallFreeSeconds=$videoCallFreeSeconds, " +
                "roomIdIntervalSec=$roomIdIntervalSec, " +
                "limitVideoPlaySeconds=$limitVideoPlaySeconds, " +
                "zegoRoomId=$zegoRoomId, " +
                "chatGirlCallFreeSeconds=$chatGirlCallFreeSeconds, " +
                "coinsPerVideoCall=$coinsPerVideoCall, " +
                "chatProducts=$chatProducts, " +
                "countForSpecial=$countForSpecial, " +
                "videoCallLimitSeconds=$videoCallLimitSeconds, " +
                "videoCallPullInterval=$videoCallPullInterval, " +
                "indexTabList=$indexTabList, " +
                "switchOn=$switchOn, " +
                "showAppMsgWhenMatch=$showAppMsgWhenMatch, " +
                "showBuyButtonDesc=$showBuyButtonDesc, " +
                "payAlertWindowList=$payAlertWindowList, " +
                "girlAreaList=$girlAreaList, " +
                "matchTabList=$matchTabList, " +
                "chatListWhenVideoCall=$chatListWhenVideoCall, " +
                "closeCountForSpecial=$closeCountForSpecial, " +
                "videoChatFreeTimes=$videoChatFreeTimes, " +
                "pullMatchInterval=$pullMatchInterval, " +
                "messageLoadMinutes=$messageLoadMinutes, " +
                "pullCoinsUserMatchInterval=$pullCoinsUserMatchInterval, " +
                "showAppMsgSeconds=$showAppMsgSeconds, " +
                "payButtonShowRedSwitch=$payButtonShowRedSwitch, " +
                "ifSendFailed=$ifSendFailed, " +
                "showTabList=$showTabList, " +
                "activeChatMsgList=$activeChatMsgList, " +
                "showPayZegoWindow=$showPayZegoWindow, " +
                "showPayZegoWindowCoins=$showPayZegoWindowCoins, " +
                "delayVideoCallCoinsSeconds=$delayVideoCallCoinsSeconds, " +
                "giftStartShowSec=$giftStartShowSec, " +
                "giftStartShowDesc=$giftStartShowDesc, " +
                "officialAccount=$officialAccount, " +
                "chatRankListShowSwitch=$chatRankListShowSwitch, " +
                "callFailedDesc=$callFailedDesc, " +
                "femaleShowVerifySec=$femaleShowVerifySec, " +
                "needVipOfVcHistory=$needVipOfVcHistory, " +
                "showSignWindow=$showSignWindow, " +
                "showSignEntrance=$showSignEntrance, " +
                "rankTabTypeList=$rankTabTypeList, " +
                "shenceHost=$shenceHost, " +
                "allPrintShence=$allPrintShence, " +
                "tk=$tk, " +
                "showLoginBtn=$showLoginBtn, " +
                "lovePriviledgeList=$lovePriviledgeList, " +
                "rankTypeList=$rankTypeList, " +
                "hurryRechargeTips=$hurryRechargeTips, " +
                "sensitiveWordList=$sensitiveWordList, " +
                "liveSensitiveWordList=$liveSensitiveWordList, " +
                "managerDownloadUrl=$managerDownloadUrl, " +
                "statusFeedPhotoDesc=$statusFeedPhotoDesc, " +
                "lastLoginType=$lastLoginType, " +
                "hasLogin=$hasLogin, " +
                "showLoginStartPage=$showLoginStartPage, " +
                "maxPriceShowLen=$maxPriceShowLen, " +
                "adTimingSwitch=$adTimingSwitch, " +
                "backpackRedTips=$backpackRedTips, " +
                "recentBackpackCardList=$recentBackpackCardList, " +
                "rfmUserShowDailySign=$rfmUserShowDailySign, " +
                "guideProductPopIntervalSecs=$guideProductPopIntervalSecs, " +
                "feedbackDefaultMsg=$feedbackDefaultMsg, " +
                "sendFreeNeedGooglePayLimitCount=$sendFreeNeedGooglePayLimitCount, " +
                "termList=$termList, " +
                "childTermList=$childTermList, " +
                "vipTermList=$vipTermList, " +
                "showNewcomerTask=$showNewcomerTask, " +
                "ifRfmSignEntrance=$ifRfmSignEntrance, " +
                "printGirlCardShow=$printGirlCardShow, " +
                "vipPrivilegeList=$vipPrivilegeList, " +
                "phoneModel=$phoneModel, " +
                "cgGuardLoveValueRatio=$cgGuardLoveValueRatio, " +
                "duringAppeal=$duringAppeal, " +
                "hobbyList=$hobbyList, " +
                "autoCallStayInProfileSec=$autoCallStayInProfileSec, " +
                "needForceLogin=$needForceLogin, " +
                "userHobbyTagMaxSize=$userHobbyTagMaxSize, " +
                "guardPrivilegeList=$guardPrivilegeList, " +
                "lockVideoMsgFreeMillSeconds=$lockVideoMsgFreeMillSeconds, " +
                "minLiveShowUserCount=$minLiveShowUserCount, " +
                "showLiveSmallWindow=$showLiveSmallWindow, " +
                "gpSubscribeDetailUrl=$gpSubscribeDetailUrl, " +
                "isNormalNewUser=$isNormalNewUser, " +
                "showContentPolicyEnter=$showContentPolicyEnter, " +
                "momentTabTypeList=$momentTabTypeList, " +
                "isDeletedAccountPeriod=$isDeletedAccountPeriod, " +
                "accountDataDeleteFinished=$accountDataDeleteFinished, " +
                "testFunction=$testFunction, " +
                "chatGameDataList=$chatGameDataList, " +
                "newLuckyGiftRules=$newLuckyGiftRules, " +
                "reportTypeMap=$reportTypeMap, " +
                "userAccountStatus=$userAccountStatus, " +
                "userAccountBlockDesc=$userAccountBlockDesc, " +
                "reviewForChild=$reviewForChild, " +
                "livePkWinStreakBonusRuleDesc=$livePkWinStreakBonusRuleDesc, " +
                "livePkRankRuleDesc=$livePkRankRuleDesc, " +
                "livePkValuableRuleDesc=$livePkValuableRuleDesc, " +
                "partyBackgroundImageList=$partyBackgroundImageList, " +
                "livePkPointRankRuleDesc=$livePkPointRankRuleDesc, " +
                "showLivePkPointRank=$showLivePkPointRank, " +
                "luckyBoxCoinRules=$luckyBoxCoinRules, " +
                "PkPlusCardRules=$PkPlusCardRules, " +
                "userBadgeRules=$userBadgeRules, " +
                "newAppInfo=$newAppInfo, " +
                "fansPrivilegeList=$fansPrivilegeList, " +
                "unlockFansContentImageCoins=$unlockFansContentImageCoins, " +
                "unlockFansContentVideoCoins=$unlockFansContentVideoCoins, " +
                "hideGiftMenuMinCoins=$hideGiftMenuMinCoins, " +
                "rideOutfitConfigList=$rideOutfitConfigList, " +
                "avatarFrameOutfitConfigList=$avatarFrameOutfitConfigList, " +
                "cpNicknameOutfitConfigList=$cpNicknameOutfitConfigList, " +
                "cpAvatarOutfitConfigList=$cpAvatarOutfitConfigList, " +
                "userRegistFromAreaDesc=$userRegistFromAreaDesc, " +
                "showInitAgreePage=$showInitAgreePage, " +
                "showInitLoginPage=$showInitLoginPage, " +
                "showInitInfoPage=$showInitInfoPage, " +
                "showChangeAppIcon=$showChangeAppIcon, " +
                "badgeConfigList=$badgeConfigList, " +
                "indiaRelatedUser=$indiaRelatedUser, " +
                "showNavigateText=$showNavigateText, " +
                "firstScreenConfig=$firstScreenConfig" +
                ")"
    }
}
