/*
 * Holds a snapshot of call, payment, VIP, game, live and party settings for a room as a single
 * serializable value. Only callingStatus, callId and deviceId have no default, so every
 * construction must supply these three; every other property falls back to its default, mostly
 * null and in a few cases 0, false or -1. Properties declared with var can be reassigned after
 * construction, while those declared with val stay as built and can only change through copy.
 */
package com.example.config.model

import com.example.config.model.game.LiveMoreItemModel
import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy cover every property in this constructor,
 * so two instances are equal only when all of them match, including the mutable lists and maps;
 * reassigning a var field changes the hash code, which breaks lookups if the instance is kept in a
 * hash-based set or map. Because it implements java.io.Serializable, writing it with
 * ObjectOutputStream throws NotSerializableException if any non-null field holds an object whose
 * class is not serializable, including the concrete List or Map behind an interface-typed field.
 * For nullable fields with a non-null default, such as coins = 0 or isShowGameVconsole = -1, null
 * appears only when a caller passes it explicitly, so readers must handle both null and the
 * default.
 */
data class RoomStatusData(
    val callingStatus: String?,
    val callId: String,
    var payList: List<String>? = null,
    var payTypeMap: Map<String, String>? = null,
    var meetTabList: List<String>? = null,
    var liveStatusDesc: String? = null,
    var couponList: List<CouponModel>? = null,
    var syncCoupon: Boolean? = null,
    var countryCode: String? = null,
    var sideBtnType: String? = null,
    var coins: Int? = 0,
    var vipExpireTime: Long? = null,
    var paidUser: Boolean? = false,
    var showDuobao: Boolean? = null,
    var coinsPerMin: Int? = null,
    val deviceId: Int,
    val showFeedbackIcon: Boolean? = null,
    val extraPayInfo: ExtraPayInfo? = null,
    val indiaPayInfo: ExtraPayInfo? = null,
    val payInfoList: ArrayList<PayInfo>? = null,
    var bindPhoneCoins: Int? = 0,
    var showShareLink: Boolean? = false,
    val refreshProduct: Boolean? = null,
    val cancelGiftMinCoins: Int = 0,
    val referrer: String? = null,
    val shareDesc: String? = null,
    val cancelGiftIntSeconds: Int? = null,
    val notifyUdid: String? = null,
    val rechargeCount: Int? = null,
    val rechargeMoney: Double? = null,
    val clickPayType: String? = null,
    val invisibleBean: InvisibleBean? = null,
    val userInfoBean: RoomStatusUserInfo? = null,
    val showPostStatusBtn: Boolean? = null,
    var gameList: ArrayList<LiveMoreItemModel>? = null,
    var newCgShowCount: Int? = null,
    var showBackpackEntrance: Boolean? = null,
    var showNewcomerTaskDot: Boolean? = null,
    var installmentMap: ShowRechargeInstallment? = null,
    var canGetFreeCard: Boolean? = false,
    var getFreeCardNextTime: Long? = null,
    var smsRemindMaxCount: Int? = null,
    var smsRemindAvailableCount: Int? = null,
    var campaignId: String? = null,
    var firstOpenAdsType: String? = null,
    var officialAdminNotifyUdid: String? = null,
    var adminNotifyMsgIndex: Long? = null,
    var addAdminCoinsForUser: Int? = null,
    var luckyNoticeBean: LuckyGiftList.LuckyNotice? = null,
    var showLuckyGiftEnter: Boolean? = null,
    var unlockNewCgTab: Boolean? = null,
    var subVipType: Int? = null,
    var subVipLevelType: String? = null,
    var vipDiscountCoinMap: Map<String, Int>? = null,
    var vipStatusDesc: String? = null,
    var freeMatchTimes: Int? = 0,
    var freeMatchDays: Int? = 0,
    var giftWallNotice: GiftWall? = null,
    var showFeedRankIcon: Boolean? = null,
    var showContinuePayWindow: Boolean? = null,
    var showMsgConfigEnter: Boolean? = null,
    var backpackCardCount: Int? = null,
    var showCallPriceInFeed: Boolean? = null,
    var showPickCgEntrance: Boolean? = null,
    var feedShowSlotGame: Boolean? = false, // Feed 页面展示 Slot Game 入口
    var slotGamePoolSize: Int? = null,        // slot 奖池
    var feedShowSlotGameMinCoins: Int? = null,//slotgame 入口需要的最小数量
    var topRightCornerIcon: String? = null,//feed右上角入口
    var suggestVipLevelType: String? = null,
    var assistMsgText: String? = null,//小助手消息
    var showUserLevelRewards: Boolean? = null,//是否显示升级奖励入口
    var slotGameDefaultBetCoins: Int? = null, //默认 Bet 金额
    var slotGameBetCoinList: ArrayList<Int>? = null,//Slot Game 可选的 Bet 金额列表
    var level: Int? = null,//用户等级
    var orderExtraRatio: Double? = null,
    var threeSomeTopics: List<String>? = null,
    var showThreeSomeEntrance: Boolean? = null,
    var threesomeCallPrice: Int? = null,
    var threesomeCallMinCoins: Int? = null,
    var autoJumpLiveTab: Boolean? = null,
    var showLuckyWheel: Boolean? = null,
    var hasUnclaimedTaskReward: Boolean? = null,
    var feedEntranceIconList: List<String>? = null,
    var floatEntranceList: List<FloatEntranceData>? = null,

    var appCallModeType: String? = null,

    var slotGlobalNotice: SlotGlobalNotice? = null,
    var gameBeanList: ArrayList<GameInfo>? = null,

    var newLuckyGiftBetNumList: List<Int>? = null,
    var newLuckyGiftBigPot: Boolean? = null,

    var newLuckyGiftDefaultBetNum: Int? = null,

    var gameBigAwardNoticeBean: BigAwardNoticeBean? = null,

    var isShowGameVconsole: Int? = -1,//是否显示调试信息

    var liveCgConnInfo: LiveCgConnInfo? = null,
    var pkRuleDesc: String? = null,
    var freeCoinsNum: Int? = null, // the coins Rate us gives
    var productTopItemList: List<String>? = null,
    var safeUser: Boolean? = null,
    var oldPaidUser: Boolean? = null,//老付费用户
    var liveFreeTicketRefreshSeconds: Int? = null,
    var partyInfoBean: PartyInfoBean? = null,
    var groupChatMute: Boolean? = null,
    var rideOutfitId: Int? = null,//装扮
    var avatarFrameOutfitId: Int? = null,
    var coupleOutfitBean: CoupleOutfitBean? = null,
    var showPassInfoBean: RoyalPassInfo? = null,
    var freeFlyMessageCount: Int? = null,
    var adminWs: String? = null,
    var showAiCouplePhoto: Boolean? = null,

    var specialWindowShowThirdPay: Boolean? = null,
) : Serializable
