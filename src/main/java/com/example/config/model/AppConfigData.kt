package com.example.config.model

import java.io.Serializable

/**
 * Java serialization of this class needs every field's runtime value to be Serializable, or
 * writing fails with NotSerializableException. No serialVersionUID is declared, so the JVM derives
 * one from the class shape. Adding, removing or retyping any property changes that value, and
 * copies stored earlier then fail to read with InvalidClassException. Parameters without a
 * default, such as the non-null phoneModel, must be passed by every caller. The rest can be left
 * out by using named arguments. guideRechargeIntervalMillis is an Int, so it tops out at
 * 2,147,483,647 ms, about 24.8 days. guideProductPopIntervalSecs is a Long in seconds, so mixing
 * the two needs a factor of 1000.
 */
class AppConfigData(
    var configList1: List<String>?,
    var guideRechargeIntervalMillis: Int,
    var guideProductExpireMillis: Int,
    var configLong1: Long,
    var card: String?,
    var cardImg: String?,
    var defaultTextChatPrice: Int,
    var defaultVideoChatPrice: Int,
    var userVideoAudioChatCountLimit: Int,
    var configLong2: Long,
    var configInt1: Int,
    var configInt2: Int,
    var debugConfig: ArrayList<DebugConfigBean>?,
    var supportLanguage: ArrayList<SupportLanguageModel>?,
    var supportLanguageDetail: ArrayList<String>?,
    var rfmTextShow: ArrayList<String>?,
    var tags: ArrayList<String>?,
    var contactMail: String?,
    var rfmThreeDaysShow: Boolean,
    var payRedirect: RedirectModel?,
    var subRedirect: Int,
    var deleteYouTime: Int,
    var deleteNotYouTime: Int,
    var soaringRankShow: Boolean,
    var robotMatching: Boolean,
    var topBoost: Boolean,
    var friendTextPrice: Int,
    var contactTelegramName: String?,
    var configLong3: Long,
    var subVipType: Int? = null,
    var friendVoicePrice: Int,
    var friendVideoPrice: Int,
    var friendAudioPrice: Int,
    var costConfig: CostConfig?,
    var friendImagePrice: Int,
    var videoAudioLimitMin: Int,
    var videoHighLimitMin: Int,
    var boostCount: Int,
    var freeAudioCallTime: Int,
    var freeVideoCallTime: Int,
    var contactFbUrl: String?,
    var configInt3: Int,
    var configInt4: Int,
    var chatProducts: ChatProducts?,
    var configInt5: Int,
    var configInt6: Int,
    var configInt7: Int = 3,
    var privilegeCardTags: List<String>?,
    var peopleWillEntrance: Boolean,
    var robotVideoGuide: Boolean,
    var configFlag1: Boolean,
    var vipPrivileges: List<VipPrivilegeBean>?,
    var advPrivileges: List<AdvPrivilegeBean>?,
    var configList2: List<String>?,
    var configList3: List<String>?,
    var configInt8: Int,
    var configInt9: Int,
    var configInt10: Int,
    var configInt11: Int,
    var configInt12: Int,
    var configInt13: Int,
    var configFlag2: Boolean,
    var configFlag3: Boolean,
    var configList4: ArrayList<String>?,
    var configList5: List<String>?,
    var configFlag4: Boolean,
    var configInt14: Int = 600,
    var configInt15: Int = 3,
    var configInt16: Int = 30,
    var callPageBackgroundImage: String?,
    var girl: Girl?,
    var configFlag5: Boolean? = null,
    var privilegeCardTitle: String? = null,
    var configInt17: Int = 3600,
    var configFlag6: Boolean = false,
    var configFlag7: Boolean = false,
    var configFlag8: Boolean = false,
    var rankTabTypeList: List<String>? = null,
    var shenceHost: String? = null,
    var configFlag9: Boolean? = false,
    var tk: String? = null,
    var configFlag10: Boolean? = null,
    var lovePriviledgeList: List<PrivilegeData>? = null,
    var rankTypeList: ArrayList<String>? = null,
    var hurryRechargeTips: String? = null,
    var sensitiveWordList: ArrayList<String>? = null,
    var liveSensitiveWordList: ArrayList<String>? = null,
    var managerDownloadUrl: String? = null,
    var statusFeedPhotoDesc: String? = null,
    var lastLoginType: String? = null,
    var hasLogin: Boolean? = null,
    var showLoginStartPage: Boolean? = null,
    var maxPriceShowLen: Int? = null,
    var configList6: List<String>?,
    var configFlag11: Boolean? = null,
    var recentBackpackCardList: ArrayList<AllCardList>? = null,
    var rfmUserShowDailySign: Boolean? = null,
    var guideProductPopIntervalSecs: Long,
    var feedbackDefaultMsg: String? = null,
    var sendFreeNeedGooglePayLimitCount: Int?,
    var configList7: ArrayList<String>?,
    var termList: ArrayList<String>?,
    var vipTermList: ArrayList<String>?,
    var showNewcomerTask: Boolean,
    var ifRfmSignEntrance: Boolean? = null,
    var printGirlCardShow: Boolean? = null,
    var vipPrivilegeList: List<VipPrivilegeBean>? = null,
    var phoneModel: String,
    var configDouble: Double? = null,
    var duringAppeal: Boolean? = null,
    var hobbyList: Map<String, List<TagList>>? = null,
    var configInt18: Int? = 15,
    var needForceLogin: Boolean? = null,
    var userHobbyTagMaxSize: Int? = null,
    var guardPrivilegeList: List<GuardPrivilegeBean>? = null,
    var configLong4: Long? = null,
    var minLiveShowUserCount: Int? = 10,
    var showLiveSmallWindow: Boolean? = true,
    var gpSubscribeDetailUrl: String? = null,
    var isNormalNewUser: Boolean? = false,
    var showContentPolicyEnter: Boolean? = false,
    var momentTabTypeList: List<String>? = null,
    var isDeletedAccountPeriod: Boolean = false,
    var configFlag12: Boolean = false,
    var testFunction: Boolean? = false,
    var configList8: List<String>? = null,
    var newLuckyGiftRules: String? = null,
    var reportTypeMap: LinkedHashMap<String, String>? = null,
    var userAccountStatus: String? = null,
    var userAccountBlockDesc: String? = null,
    var reviewForChild: Boolean? = null,
    var livePkWinStreakBonusRuleDesc: String? = null,
    var livePkRankRuleDesc: String? = null,
    var livePkValuableRuleDesc: String? = null,
    var partyBackgroundImageList: ArrayList<String>? = null,
    var livePkPointRankRuleDesc: String? = null,
    var showLivePkPointRank: Boolean? = null,
    var luckyBoxCoinRules: String? = null,
    var PkPlusCardRules: String? = null,
    var userBadgeRules: String? = null,
    var newAppInfo: NewAppInfo? = null,
    var fansPrivilegeList: List<GuardPrivilegeBean>? = null,
    var unlockFansContentImageCoins: Int? = null,
    var unlockFansContentVideoCoins: Int? = null,
    var hideGiftMenuMinCoins: Int? = null,
    var rideOutfitConfigList: ArrayList<OutfitAnimationModel>? = null,
    var cpNicknameOutfitConfigList: ArrayList<OutfitAnimationModel>? = null,
    var cpAvatarOutfitConfigList: ArrayList<OutfitAnimationModel>? = null,
    var configList9: ArrayList<String>? = null,
    var userRegistFromAreaDesc: String? = null,
    var showInitAgreePage: Boolean? = null,
    var showInitLoginPage: Boolean? = null,
    var showInitInfoPage: Boolean? = null,
    var showChangeAppIcon: Boolean? = null,
    var configList10: List<String>? = null,
    var indiaRelatedUser: Boolean? = null,
    var showNavigateText: Boolean? = null,
    var firstScreenConfig: FirstScreenConfig? = null) : Serializable {
    // These properties are not constructor parameters, so every new instance starts with them null
    // and they must be assigned after construction. They are ordinary non-transient fields, so
    // Java serialization still writes and restores them.
    var query: String? = null

    // These nullable Booleans have three states, and null means the value was never set. Checks
    // should compare with == true or == false rather than treat null as either one.
    var showVideoCallEntrance: Boolean? = null
    var videoCallRatioEntrance: Double? = null
    var videoIntimacyEntrance: Boolean? = null
    var videoCallIntimacyFilterTime: Int? = null
    var newAnchorCallEntrance: Boolean? = null

    var showMomentCommentVoiceInput: Boolean? = null
    var showVoiceEntrance: Boolean? = null

    var showNestPartyProtectItem: Boolean? = null

    // A null list and an empty list are different values here, so callers must handle both.
    var livePkProtectItemList: List<String>? = null

    var freeChatGuideShowTime: Int? = null

    var firstMomentCallPageIntervalCount: Int? = null
    var realUserDesc: String? = null

    var useNewShareImg: Boolean? = null
}
