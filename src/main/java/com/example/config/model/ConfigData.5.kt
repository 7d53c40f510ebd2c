package com.example.config.model

import android.util.ArrayMap
import androidx.compose.runtime.internal.StabilityInferred
import com.example.config.model.gift.GiftModel
import java.io.Serializable

/**
 * Holds the app's settings as one object. Java serialization writes every property, so any type
 * added here must itself be Serializable, or writing the object throws NotSerializableException.
 * As a data class, equals, hashCode and copy cover all constructor properties, including the var
 * ones; changing a var after the object is stored in a hash-based set or map key changes its
 * hashCode. Nullable properties let a setting be absent, so readers need a fallback for null.
 * Units differ between fields and are fixed only by the suffix or comment: lockVideoMsgFreeSeconds
 * is in seconds while lockVideoMsgFreeMillSeconds is in milliseconds (5000 means 5 seconds);
 * rateUsAfterNHours is in hours; vipExpireTime is divided by 1000 to get seconds. pullMsgInterval
 * is either empty or a "min~max" range such as "10~30", so parsing must split on the tilde and
 * handle a missing or single value.
 */
@StabilityInferred(parameters = 0)
data class ConfigData(
    val adMobSwitch: List<AdMobSwitch>,
    val availableNum: Int,
    val newPullMsgIntervalSec: Int,
    val specialProductLimitSeconds: Long,//结束时间(秒)
    val rateButtonBundleId: String,//跳应用市场
    val rateUsAfterNHours: Long,//限制邀请评分的时间，单位：小时
    val rateUsAfterSlideNum: Int,// 限制邀请评分的次数
    val showStopConnectSeconds: Int,//远程控制几秒时间没数据直接露出按钮
    val chatGiftList: ArrayList<GiftModel>,
    val chatLiveGiftList: ArrayList<GiftModel>,
    val requiteGiftList: ArrayList<GiftModel>,
    val liveSceneGiftIdList: ArrayList<Int>,//付费类型礼物ids，直播间用
    val commonSceneGiftIdList: ArrayList<Int>,//互动类型礼物ids，直播间用
    val coinsList: String,
    val needUpdate: Boolean,
    val redirection: RedirectModel,
    val coinsGetIntervalHours: Int,//这个时间内nhours内 只需要给自己匹配的最多领一个就可以了
    val girlOpenMomentsNum: Int,
    val girlsChangeCost: Int,
    val rateButtonShow: Boolean, // 收藏按钮弹出
    val clickToProfileInShow: Boolean,// 点击列表item,去用户详情
    val getPermissionWhenInit: Boolean, // 初始化时请求权限
    val maxLikeTimesPerDay: Int,
    val pullMsgInterval: String, //有值 表示随机区间范围，结构格式:xmin~xmax
    val vipExpireTime: Long,//vipExpireTime/1000 过期时间
    var subVipType: Int?, //会员类型: 1月度 3季度 12年度
    val countForAd: Int,
    val pullMsgDetailInterval: Int,
    val lockVideoMsgFreeSeconds: Int, //未拉黑解锁视频列表的秒数
    val costConfig: CostConfig,//通话换妹和视频匹配的钱数类型映射
    val videoCallChangeCost: Int,//视频通话换妹金币
    val videoCallWindowSeconds: Int, //可设定的时间以秒为单位
    val appMessageShowSeconds: Int,
    val videoCallFreeSeconds: Int,
    val roomIdIntervalSec: Int, //视频专用  获取 zego rtc_token 的间隔时间 单位：秒
    val limitVideoPlaySeconds: Int,
    val zegoRoomId: String,
    val chatGirlCallFreeSeconds: Int,//用户视频电话妹子免费时长
    val coinsPerVideoCall: Int,
    val chatProducts: ChatProducts, //充值档位
    val countForSpecial: Int,
    val videoCallLimitSeconds: Int,
    val videoCallPullInterval: Int,
    val indexTabList: List<String>, // 首页Tab配置
    val switchOn: Boolean, // 匹配礼物气泡，是否显示
    val showAppMsgWhenMatch: Boolean, // 显示电话，是否显示app消息
    val showBuyButtonDesc: Boolean,//显示文字：Buy now to send private messages，显示
    val payAlertWindowList: List<String>,
    val girlAreaList: List<String>,
    val matchTabList: List<String>,
    val chatListWhenVideoCall: List<String>,
    val closeCountForSpecial: Int,
    val videoChatFreeTimes: Int,
    var sendFreeNeedGooglePayLimitCount: Int?,
    var termList: ArrayList<String>,
    var childTermList: ArrayList<String>,
    var vipTermList: ArrayList<String>,
    var showNewcomerTask: Boolean,
    var ifRfmSignEntrance: Boolean?,//个人页面是否展示签到功能
    var printGirlCardShow: Boolean?, //个人页面是否展示打印女孩卡片
    var vipPrivilegeList: List<VipPrivilegeBean>,
    var phoneModel: String,
    var cgGuardLoveValueRatio: Double?,//换妹守护等级计算亲密度倍率
    var duringAppeal: Boolean?,
    var hobbyList: Map<String, List<TagList>>,
    var autoCallStayInProfileSec: Int?,//停留时间多少秒才发送视频通话通知
    var needForceLogin: Boolean?,//是否需要强制登录
    var userHobbyTagMaxSize: Int?,
    var guardPrivilegeList: List<GuardPrivilegeBean>,
    val lockVideoMsgFreeMillSeconds: Long?,//出现上传视频墙 N 毫秒
    var minLiveShowUserCount: Int?,//直播编辑主题时，展示的最小直播间在线人数
    var showLiveSmallWindow: Boolean?,
    var gpSubscribeDetailUrl: String,
    var isNormalNewUser:Boolean?,
    var showContentPolicyEnter:Boolean?,
    var momentTabTypeList: List<String>,
    var isDeletedAccountPeriod: Boolean, // 配置为true的时候，该账号进入注销保留期，未到期时，拉起就是注销保留期界面，到期后，注销倒计时界面
    var accountDataDeleteFinished: Boolean, // 配置为true，不管有没有删除记录，都是账号已被永久删除，此时为永久删除界面。
    var testFunction: Boolean?,
    var chatGameDataList: List<GameInfo>,
    var newLuckyGiftRules: String,
    var reportTypeMap: ArrayMap<String,String>,
    var userAccountStatus: String,
    var userAccountBlockDesc: String,
    var reviewForChild: Boolean?,//区分当前用户是否是child的壳子
    var livePkWinStreakBonusRuleDesc: String,// push规则描述
    var livePkRankRuleDesc: String,// 点击查看详情，弹出的用户等级规则弹窗
    var livePkValuableRuleDesc: String,// 点击查看详情，弹出的赠送排行规则弹窗
    var partyBackgroundImageList: ArrayList<String>,// 开黑礼物背景图列表
    var livePkPointRankRuleDesc: String,
    var showLivePkPointRank: Boolean?,
    var luckyBoxCoinRules: String,
    var PkPlusCardRules: String,
    var userBadgeRules: String,
    var newAppInfo: NewAppInfo,
    var fansPrivilegeList: List<GuardPrivilegeBean>,
    var unlockFansContentImageCoins: Int?,//解锁粉丝内容图片需要金币数
    var unlockFansContentVideoCoins: Int?,//解锁粉丝内容视频需要金币数
    var hideGiftMenuMinCoins: Int?,// 收起礼物面板的最小值
    var rideOutfitConfigList: ArrayList<OutfitAnimationModel>,
    var avatarFrameOutfitConfigList: ArrayList<OutfitAnimationModel>,
    var cpNicknameOutfitConfigList: ArrayList<OutfitAnimationModel>,
    var cpAvatarOutfitConfigList: ArrayList<OutfitAnimationModel>,
    var userRegistFromAreaDesc: String,// 注册时从哪里来
    var showInitAgreePage:Boolean?,// 展示初始隐私协议和服务条款弹窗
    var showInitLoginPage:Boolean?,// 展示初始注册登录页面
    var showInitInfoPage:Boolean?,// 展示初始用户信息页面
    var showChangeAppIcon:Boolean?,// 隐藏应用图标时，应用图标变为App name对应的图标
    var badgeConfigList: List<BadgeBean>,
    var indiaRelatedUser:Boolean?,// 涉及印度用户，印度用户隐藏购买、提现入口
    var showNavigateText: Boolean?,
    var firstScreenConfig: FirstScreenConfig,

    ):Serializable {

}
