package com.example.config.model

import android.util.ArrayMap
import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping any property changes it, and instances serialized earlier then fail to deserialize.
 */
class ConfigData : Serializable {
    /**
     * Java deserialization runs none of this class's initializers. These defaults apply only to
     * instances built by the constructor; restored instances hold whatever values the stream
     * carries.
     */
    val adMobSwitch: List<AdMobSwitch>? = null

    val availableNum: Int = 0

    val newPullMsgIntervalSec: Int = 0

    val rateButtonBundleId: String? = null
    val autoNextSeconds: Int = 0
    val coinsWhenLogin: Int = 0
    val fetchIntervals: Int = 0
    val rateUsAfterNHours: Long = 0
    val rateUsAfterSlideNum: Int = 0

    val chatGiftList: ArrayList<GiftModel>? = null

    val chatLiveGiftList: ArrayList<GiftModel>? = null

    val requiteGiftList: ArrayList<GiftModel>? = null
    val liveSceneGiftIdList: ArrayList<Int>? = null
    val commonSceneGiftIdList: ArrayList<Int>? = null
    val coinsList: String? = null
    val needUpdate: Boolean = false
    val redirection: RedirectModel? = null
    val coinsGetIntervalHours: Int = 0

    val girlOpenMomentsNum: Int = 0
    val girlsChangeCost: Int = 0

    val rateButtonShow: Boolean = false

    val clickToProfileInShow: Boolean = false

    val getPermissionWhenInit: Boolean = false
    val maxLikeTimesPerDay: Int = 0
    val pullMsgInterval: String? = null
    val countForAd: Int = 0
    val pullMsgDetailInterval: Int = 0
    /**
     * This is an Int, while lockVideoMsgFreeMillSeconds is a nullable Long. They are separate
     * fields and neither is computed from the other, so each must be read on its own.
     */
    val lockVideoMsgFreeSeconds: Int = 0
    val costConfig: CostConfig? = null
    val appMessageShowSeconds: Int = 0
    val roomIdIntervalSec: Int = 0
    val limitVideoPlaySeconds: Int = 0

    val chatGirlCallFreeSeconds: Int = 0
    val coinsPerVideoCall: Int = 0
    val chatProducts: ChatProducts? = null
    val countForSpecial: Int = 0
    val indexTabList: List<String>? = null
    val payAlertWindowList: List<String>? = null
    val girlAreaList: List<String>? = null
    val matchTabList: List<String>? = null
    val chatListWhenVideoCall: List<String>? = null
    val closeCountForSpecial: Int = 0
    val pullMatchInterval: Int = 0
    val messageLoadMinutes: Int = 0
    val pullCoinsUserMatchInterval: Int = 0

    /**
     * 充值弹窗支付按钮是否显示红色
     */
    val payButtonShowRedSwitch: Boolean = false
    val ifSendFailed: Boolean = false
    val activeChatMsgList: List<String>? = null

    val delayVideoCallCoinsSeconds: Int = 0
    val giftStartShowSec: Int = 0

    val giftStartShowDesc: String? = null

    val officialAccount: Girl? = null
    /**
     * Nullable, so null is a third state apart from false and every reader must choose how to
     * treat it. The same holds for the other Boolean? properties below.
     */
    var chatRankListShowSwitch: Boolean? = null

    var callFailedDesc: String? = null

    val femaleShowVerifySec: Int = 0

    val needVipOfVcHistory: Boolean = false

    var rankTabTypeList: List<String?>? = null

    //上报domain
    var shenceHost: String? = null

    //支持所有的日志都上报
    var allPrintShence: Boolean? = null

    //loveGift 特权 list
    var lovePriviledgeList: List<PrivilegeData>? = null

    var rankTypeList: ArrayList<String>? = null

    //马上充值 文案
    var hurryRechargeTips: String? = null
    var sensitiveWordList: ArrayList<String>? = null
    var liveSensitiveWordList: ArrayList<String>? = null

    //管理app下载链接
    var managerDownloadUrl: String? = null
    var lastLoginType: String? = null
    var hasLogin: Boolean? = null
    var maxPriceShowLen: Int? = null

    /**
     * Unlike the other lists, this one is non-null and starts empty, so a constructed instance can
     * be iterated without a null check.
     */
    var adTimingSwitch: List<AdTimingSwitch> = ArrayList()

    //背包是否显示红点
    var backpackRedTips: Boolean? = null

    //最近使用的背包卡片
    var recentBackpackCardList: ArrayList<AllCardList>? = null
    var rfmUserShowDailySign: Boolean? = null

    var ifRfmSignEntrance: Boolean? = null

    var guideProductPopIntervalSecs: Long = 0
    var feedbackDefaultMsg: String? = null
    var sendFreeNeedGooglePayLimitCount: Int? = null
    var childTermList: ArrayList<String>? = null

    var printGirlCardShow: Boolean? = null
    var phoneModel: String? = null
    var cgGuardLoveValueRatio: Double? = null
    var duringAppeal: Boolean? = null
    var hobbyList: Map<String, List<TagList>>? = null
    var autoCallStayInProfileSec: Int? = null
    var needForceLogin: Boolean? = null
    var guardPrivilegeList: List<GuardPrivilegeBean>? = null
    val lockVideoMsgFreeMillSeconds: Long? = null
    var minLiveShowUserCount: Int? = null
    var gpSubscribeDetailUrl: String? = null
    var momentTabTypeList: List<String>? = null
    var accountDataDeleteFinished: Boolean = false
    var chatGameDataList: List<GameInfo>? = null
    var newLuckyGiftRules: String? = null
    var reportTypeMap: ArrayMap<String, String>? = null
    var reviewForChild: Boolean? = null
    var livePkWinStreakBonusRuleDesc: String? = null
    var livePkRankRuleDesc: String? = null
    var livePkValuableRuleDesc: String? = null
    var partyBackgroundImageList: ArrayList<String>? = null
    var livePkPointRankRuleDesc: String? = null
    var luckyBoxCoinRules: String? = null
    var PkPlusCardRules: String? = null
    var newAppInfo: NewAppInfo? = null

    var fansPrivilegeList: List<GuardPrivilegeBean>? = null
    var hideGiftMenuMinCoins: Int? = null
    var rideOutfitConfigList: ArrayList<OutfitAnimationModel>? = null
    var avatarFrameOutfitConfigList: ArrayList<OutfitAnimationModel>? = null
    var cpNicknameOutfitConfigList: ArrayList<OutfitAnimationModel>? = null
    var cpAvatarOutfitConfigList: ArrayList<OutfitAnimationModel>? = null
    var badgeConfigList: List<BadgeBean>? = null

    var indiaRelatedUser: Boolean? = null
    var firstScreenConfig: FirstScreenConfig? = null
}
