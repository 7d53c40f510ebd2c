package com.example.config.model

import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * Java serialization applies here, and the class declares no serialVersionUID, so the JVM derives
 * one from the class shape. Adding, removing or retyping a field changes that id, and copies
 * written before the change then fail to read back with InvalidClassException. Every non-null
 * field value, including each element of its lists and maps, must itself be serializable, or
 * writing the object throws NotSerializableException.
 */
class ConfigData : Serializable {

    /**
     * This interval is a String while the one below it is an Int, so any arithmetic on it needs a
     * parse that can fail on null or non-numeric text.
     */
    private val pullMsgInterval: String? = null //获取消息时间间隔
    private val pullMsgDetailInterval: Int = 0 //获取消息详情时间间隔
    private var recentBackpackCardList: ArrayList<AllCardList>? = null
    /**
     * This is nullable yet starts as false, so null appears only when something sets it; callers
     * that treat null and false differently must check both.
     */
    private var backpackRedTips: Boolean? = false //服务端的红点
    private var sensitiveWordList: ArrayList<String>? = null
    private var liveSensitiveWordList: ArrayList<String>? = null

    /**
     * This has the same three states as backpackRedTips: it starts as false, and null is possible
     * only once something sets it.
     */
    private var rfmUserShowDailySign: Boolean? = false //是否展示签到按钮

    /**
     * This is non-null and starts at 0L, so an interval of zero cannot be told apart from one
     * never set.
     */
    private var guideProductPopIntervalSecs: Long = 0L

    /**
     * This starts as an empty string, not null, so a null check alone does not show whether a
     * value was supplied.
     */
    private var gpSubscribeDetailUrl: String? = ""

    private var autoCallStayInProfileSec: Int? = null

    private val adMobSwitch: List<AdMobSwitch>? = null
    /**
     * Non-null Int fields like this start at 0, so an absent value and an explicit 0 look the
     * same. The nullable Int fields further down keep that difference.
     */
    private val availableNum: Int = 0
    private val newPullMsgIntervalSec: Int = 0
    /**
     * This is a Long, unlike most of the second counts here, so values past Int's 2147483647 still
     * fit.
     */
    private val specialProductLimitSeconds: Long = 0L
    private val rateButtonBundleId: String? = null
    private val terms: String? = null
    private val autoNextSeconds: Int = 0
    private val coinsWhenLogin: Int = 0
    private val fetchIntervals: Int = 0
    private val rateUsAfterNHours: Long = 0L
    private val rateUsAfterSlideNum: Int = 0
    private val showStopConnectSeconds: Int = 0
    private val chatGiftList: ArrayList<GiftModel>? = null
    private val chatLiveGiftList: ArrayList<GiftModel>? = null
    private val requiteGiftList: ArrayList<GiftModel>? = null
    private val liveSceneGiftIdList: ArrayList<Int>? = null
    private val commonSceneGiftIdList: ArrayList<Int>? = null
    private val coinsList: String? = null
    private val needUpdate: Boolean = false
    private val redirection: RedirectModel? = null
    private val coinsGetIntervalHours: Int = 0
    private val girlOpenMomentsNum: Int = 0
    private val girlsChangeCost: Int = 0
    private val rateButtonShow: Boolean = false
    private val clickToProfileInShow: Boolean = false
    private val getPermissionWhenInit: Boolean = false
    private val maxLikeTimesPerDay: Int = 0
    private val vipExpireTime: Long = 0L
    /**
     * Unlike the non-null Int fields around it, null here keeps "no type given" apart from type 0.
     */
    private var subVipType: Int? = null
    private val countForAd: Int = 0
    private val lockVideoMsgFreeSeconds: Int = 0
    private val costConfig: CostConfig? = null
    private val videoCallChangeCost: Int = 0
    private val videoCallWindowSeconds: Int = 0
    private val appMessageShowSeconds: Int = 0
    private val videoCallFreeSeconds: Int = 0
    private val roomIdIntervalSec: Int = 0
    private val limitVideoPlaySeconds: Int = 0
    private val zegoRoomId: String? = null
    private val chatGirlCallFreeSeconds: Int = 0
    private val coinsPerVideoCall: Int = 0
    private val chatProducts: ChatProducts? = null
    private val countForSpecial: Int = 0
    private val videoCallLimitSeconds: Int = 0
    private val videoCallPullInterval: Int = 0
    private val indexTabList: List<String>? = null
    private val switchOn: Boolean = false
    private val showAppMsgWhenMatch: Boolean = false
    private val showBuyButtonDesc: Boolean = false
    private val payAlertWindowList: List<String>? = null
    private val girlAreaList: List<String>? = null
    private val matchTabList: List<String>? = null
    private val chatListWhenVideoCall: List<String>? = null
    private val closeCountForSpecial: Int = 0
    private val videoChatFreeTimes: Int = 0
    private val pullMatchInterval: Int = 0
    private val messageLoadMinutes: Int = 0
    private val pullCoinsUserMatchInterval: Int = 0
    private val showAppMsgSeconds: Int = 0
    private val payButtonShowRedSwitch: Boolean = false
    private val ifSendFailed: Boolean = false
    private val showTabList: ArrayList<String>? = null
    private val activeChatMsgList: List<String>? = null
    private val showPayZegoWindow: Boolean = false
    private val showPayZegoWindowCoins: Int = 0
    private val delayVideoCallCoinsSeconds: Int = 0
    private val giftStartShowSec: Int = 0
    private val giftStartShowDesc: String? = null
    private val officialAccount: Girl? = null
    private var chatRankListShowSwitch: Boolean? = null
    private var callFailedDesc: String? = null
    private val femaleShowVerifySec: Int = 0
    private val needVipOfVcHistory: Boolean = false
    private val showSignWindow: Boolean = false
    private val showSignEntrance: Boolean = false
    private var rankTabTypeList: List<String>? = null
    private var shenceHost: String? = null
    private var allPrintShence: Boolean? = null
    private var tk: String? = null
    /**
     * This val starts as null rather than false, so it carries three states, and a plain boolean
     * test on it needs an explicit null branch.
     */
    private val showLoginBtn: Boolean? = null
    private var lovePriviledgeList: List<PrivilegeData>? = null
    private var rankTypeList: ArrayList<String>? = null
    private var hurryRechargeTips: String? = null
    private var managerDownloadUrl: String? = null
    private var statusFeedPhotoDesc: String? = null
    private var lastLoginType: String? = null
    private var hasLogin: Boolean? = null
    private var showLoginStartPage: Boolean? = null
    private var maxPriceShowLen: Int? = null
    private var adTimingSwitch: List<AdTimingSwitch>? = null
    private var feedbackDefaultMsg: String? = null
    private var sendFreeNeedGooglePayLimitCount: Int? = null
    private var termList: ArrayList<String>? = null
    private var childTermList: ArrayList<String>? = null
    private var vipTermList: ArrayList<String>? = null
    /**
     * This is non-null, unlike most of the other show flags, so it cannot carry an unset state;
     * false is both the default and a possible real value.
     */
    private var showNewcomerTask: Boolean = false
    private var ifRfmSignEntrance: Boolean? = null
    private var printGirlCardShow: Boolean? = null
    private var vipPrivilegeList: List<VipPrivilegeBean>? = null
    private var phoneModel: String? = null
    /**
     * This is a Double?, so null (no ratio) stays distinct from 0.0.
     */
    private var cgGuardLoveValueRatio: Double? = null
    private var duringAppeal: Boolean? = null
    /**
     * In this map, a key can point to an empty list, which is different from the key being absent,
     * and both cases need handling when reading.
     */
    private var hobbyList: Map<String, List<TagList>>? = null
    private var needForceLogin: Boolean? = null
    /**
     * Null here means no limit was given, which is distinct from a limit of 0.
     */
    private var userHobbyTagMaxSize: Int? = null
    private var guardPrivilegeList: List<GuardPrivilegeBean>? = null
    /**
     * This field is kept apart from lockVideoMsgFreeSeconds and is never derived from it in this
     * class, so the two can disagree; code that reads both must choose which one wins.
     */
    private val lockVideoMsgFreeMillSeconds: Long? = null
    private var minLiveShowUserCount: Int? = null
    private var showLiveSmallWindow: Boolean? = null

    /**
     * Output order follows this template, not the declaration order above. Every field is
     * included, so whatever receives this string receives all of them, tk and phoneModel among
     * them.
     */
    override fun toString(): String {
        // Each label is a literal string, so renaming a property leaves its old name in the
        // output; label and property must be kept in step by hand. Collections print through their
        // own toString, so long word lists or gift lists make this string long, and null fields
        // print as "null".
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
