package com.example.config;

import android.content.Context;

import app.constants.TaskKeys;
import app.network.ApiProvider;
import com.example.config.model.AllCardList;
import com.example.config.model.BackPackBean;
import com.example.config.model.ChatContentModel;
import com.example.config.model.ChatItem;
import com.example.config.model.CommandModel;
import com.example.config.model.ConsumeLogModel;
import com.example.config.model.CouponModel;
import com.example.config.model.GameInfo;
import com.example.config.model.UserChatInfo;
import com.example.config.model.gift.GiftModel;
import com.example.config.model.liveroom.IMLiveRoomData;
import com.example.config.model.ChatProducts;
import com.example.config.model.ConfigData;
import com.example.config.model.Girl;
import com.example.config.model.RoomStatusData;
import com.example.config.model.SignModel;
import com.example.config.model.GuardPrivilegeBean;
import com.example.config.model.SkuModel;
import com.example.config.model.TagList;
import com.example.config.model.TagData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.zego.zegoexpress.callback.IZegoEventHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The account and the app's settings as the backend sent them, kept for the whole process: the
 * signed-in user (id, name, avatar, gender, token, login state), coins and VIP, the server config
 * (ConfigData) and the room status, prices, the current call, chat and room, the flags and counters
 * the screens keep between them, and the IM commands that change them. One instance, reached as
 * CommonConfig.getInstance() or CommonConfig.AccountManager.getInstance() (the holder that creates
 * it). The account part is read from the app's preferences at start (initConfig) and written back
 * when the app goes to the background (saveState); the rest lives in memory.
 */
public class CommonConfig {
    public static boolean isForeground;

    public static CommonConfig getInstance() {
        return AccountManager.getInstance();
    }

    public static final class AccountManager {
        public static final String COINS_VIDEO_CALL = "coinsPerVideoCall";
        private static final CommonConfig INSTANCE = new CommonConfig();

        public static CommonConfig getInstance() {
            return INSTANCE;
        }

        public static final class Pay {
            public static final String COIN_PACKAGE_VIDEO_CHAT = "coin_package_video_chat";
            public static final String COIN_PACKAGE_GIFT20 = "coin_package_gift20";
            public static final String COIN_PACKAGE_PRICE_END = "coin_package_price_end";
            public static final String COIN_PACKAGE_PRICE = "coin_package_price";
        }
    }

    public static final class LogUrl {
        public static final String URL2 = "log/url2";
        public static final String URL11 = "log/url11";
        public static final String URL12 = "log/url12";
        public static final String URL13 = "log/url13";
    }

    /** The config the backend sent; it is kept in the preferences so the next start has it at once. */
    public void setConfigData(ConfigData configData) {
        this.configData = configData;
        if (configData != null) prefs().putString(KEY_CONFIG_DATA, gson.toJson(configData), false);
        // The Hot feed builds its pages on the config's feed tabs.
        if (configData != null && configData.getShowTabList() != null && !configData.getShowTabList().isEmpty())
            RxBus.get().post("REFRESH_LIVE_TAB", new ArrayList<>(configData.getShowTabList()));
    }

    /** The call screen's guide options: a JSON array the config carries. */
    public String getGuideList() { return configData == null ? null : configData.getGuideList(); }

    /** The VIP expiry time in milliseconds; the user is VIP until then. */
    private long vip;
    public long getVip() { return vip; }
    public void setVip(long vip) { this.vip = vip; }
    public boolean isVip() { return vip > System.currentTimeMillis(); }

    private int mSubVipLevel;
    public int getmSubVipLevel() { return mSubVipLevel; }
    public void setmSubVipLevel(int mSubVipLevel) { this.mSubVipLevel = mSubVipLevel; }

    public Context getAppContext() { return AppContextHolder.INSTANCE.getAppContext(); }

    /** The user id is the one ChannelInfo keeps (the install's id, or the account's after a login). */
    public String getUserId() { return ChannelInfo.INSTANCE.getUserId(); }
    public void setUserId(String userId) { ChannelInfo.INSTANCE.setUserId(userId); }

    private String accountId = "";
    private String accountInfo = "";
    private int adInterval = 3;
    private int adminNotifyCount = 0;
    private boolean adultPopupShown = false;
    private boolean adultTipShown = false;
    private boolean adultTipsShown = false;
    private String age = "";
    private List<String> allowedAuthorTypes = new ArrayList<>();
    private String animFileSuffix = ".svga";
    private long appId = 0L;
    private CommandModel.DataBean appNotify = null;
    private String appSign = "";
    private boolean areaLocked = false;
    private List<String> arrangeAuthorTypes = new ArrayList<>();
    private int authorPageOpenCount = 0;
    private List<String> authorTypeList = new ArrayList<>();
    private boolean autoSizeDisabled = false;
    private List<String> autoSizeDisabledModels = new ArrayList<>();
    private String avatarFrameFileSuffix = ".svga";
    private String avatarFramePreviewTip = "";
    private String avatarFrameTabDesc = "";
    private String avatarUri = "";
    private BackPackBean backPack = null;
    private BackPackBean backPackBean = null;
    private String backPressedState = "";
    private CommandModel.DataBean backRewardData = null;
    private boolean backRewardShown = false;
    private boolean background = false;
    private boolean backpackEnable = false;
    private String baseSecret = "";
    private String bgUrl = "";
    private Integer bindPhoneCoins = 0;
    private String birthday = "";
    private List<String> blockedTypes = new ArrayList<>();
    private int boostCount = 0;
    private int boostTipCount = 0;
    private String buyCountDownInfo = null;
    private String buyReason = "";
    private List<String> buyScenes = new ArrayList<>();
    private String buySource = "";
    private List<String> buyTypeList = new ArrayList<>();
    private long cacheSeconds = 0L;
    private List<Girl> cachedGirls = new ArrayList<>();
    private String callBannerImg = "";
    private boolean callBlocked = false;
    private int callDelaySeconds = 0;
    private List<Integer> callFailedCodes = new ArrayList<>();
    private List<Integer> callFailedErrorCodes = new ArrayList<>();
    private String callGirlId = "";
    private String callId = "";
    private String callInfo = "";
    private List<String> callLimitAuthors = new ArrayList<>();
    private int callNotificationSeconds = 0;
    private long callPopInterval = 0L;
    private int callPosition = 0;
    private String callRoomId = "";
    private String callSource = "";
    private String callState = "";
    private String callStreamId = "";
    private String callTag = "";
    private String callType = "";
    private String callback = "";
    private String callingUdid = "";
    private boolean canPlayBlurVideo = false;
    private boolean canShowMore = false;
    private List<AllCardList> cardList = new ArrayList<>();
    private String channel = "google";
    private String channelId = "";
    private boolean chatBlocked = false;
    private int chatCount = 0;
    private boolean chatFree = false;
    private List<ChatItem> chatHistory = new ArrayList<>();
    private int chatId = 0;
    private UserChatInfo chatInfo = null;
    private Map<String, ChatItem> chatItemCache = new HashMap<>();
    private List<ChatItem> chatMsgList = new ArrayList<>();
    private ChatProducts chatProducts = null;
    private int chatTipCount = 0;
    private List<String> chatTypes = new ArrayList<>();
    private boolean chatUnlimited = false;
    private boolean childPromptShown = false;
    private String choseType = "";
    private List<Integer> coinSkus = new ArrayList<>();
    private String coinSource = "";
    private int coins = 0;
    private long coinsGuideInterval = 0L;
    private ConfigData configData = null;
    private String configSuffix = ".svga";
    private String connectedGirlId = "";
    private boolean consumeConfirmEnabled = false;
    private String consumeExtra = "";
    private String consumeScene = "";
    private int consumeTimeNode = 0;
    private long continuePayPopInterval = 0L;
    private long continuePayPopShowTime = 0L;
    private Map<String, String> countryCodes = new HashMap<>();
    private String countryId = "";
    private String coupleName = "";
    private String coupleTabDesc = "";
    private String coupleUserId = "";
    private String cpAvatar = "";
    private String cpAvatarFrameUrl = "";
    private String cpAvatarUrl = "";
    private String cpNickname = "";
    private String cpPreviewTip = "";
    private String currentAuthorId = "";
    private String currentCallGirlId = "";
    private String currentCallId = "";
    private int currentCallState = 0;
    private String currentCardType = "";
    private int currentChatId = 0;
    private String currentGirl = "";
    private String currentGirlId = "";
    private String currentPage = "";
    private String currentRoomId = null;
    private String currentStreamId = "";
    private int currentTabIndex = 0;
    private String currentUserId = "";
    private String currentWebDialog = "";
    private String dbPrefix = "";
    private boolean debugMode = false;
    private boolean debugSwitchOn = false;
    private UserChatInfo defaultChatInfo = null;
    private int defaultCoins = 0;
    private List<GiftModel> defaultGiftList = new ArrayList<>();
    private Float density = null;
    private Integer densityDpi = null;
    private boolean discountCallEnabled = false;
    private boolean discountEnabled = false;
    private Boolean diyRes = null;
    private boolean diyResShow = false;
    private List<String> editFakeAuthorTypes = new ArrayList<>();
    private String email = "";
    private String emptyListDesc = "";
    private boolean enabled = false;
    private List<GiftModel> extraGiftList = new ArrayList<>();
    private int extraUnreadNum = 0;
    private boolean feedbackEnabled = false;
    private long feedbackInterval = 0L;
    private boolean feedbackOnline = false;
    private String fileSuffix = ".svga";
    private Map<String, TagList> filterMap = new HashMap<>();
    private boolean firstOff = false;
    private boolean firstSpecialPop = false;
    private boolean foldable = false;
    private boolean forceExit = false;
    private boolean foreverMale = false;
    private boolean free = false;
    private boolean freeCallDisabled = false;
    private boolean freeChatEnabled = false;
    private int freeCoinsNum = 0;
    private int freeCoinsState = 0;
    private long freeEndTime = 0L;
    private List<GiftModel> freeGiftList = new ArrayList<>();
    private String freeImNormalMaleId = "";
    private String freeImNormalMaleTaskId = "";
    private int freeMsgCount = 0;
    private int freeMsgNum = 0;
    private int freeShowCount = 3;
    private String freeTicketTypes = "";
    private String freeToken = "";
    private int freeVideoCount = 0;
    private String gender = "";
    private boolean genderFilterConsumed = false;
    private boolean genderFilterSet = false;
    private String giftAnimUrl = "";
    private int giftDialogWidth = 0;
    private String giftFileSuffix = ".svga";
    private List<GiftModel> gifts = new ArrayList<>();
    private Girl girl = null;
    private boolean girlEntered = false;
    private int girlRankThreshold = 0;
    private String goodsId = "";
    private Gson gson = new Gson();
    private boolean guardOpen = false;
    private List<String> guardedAuthorIds = new ArrayList<>();
    private String guestId = "";
    private boolean guestLoginHidden = false;
    private int guideDelaySec = 0;
    private long guidePopShowTime = 0L;
    private long guideTime = 0L;
    private int hangUpShowSeconds = 0;
    private int hangUpWaitSec = 0;
    private boolean hasCoins = false;
    private boolean hasHomeActivity = false;
    private boolean hasNewNotice = false;
    private boolean hasNewNotification = false;
    private boolean hasPermission = false;
    private String hiddenChatAuthorId = "";
    private List<String> hideLevelEntry = new ArrayList<>();
    private List<Integer> hintErrorCodes = new ArrayList<>();
    private List<String> historyAuthorTypes = new ArrayList<>();
    private long historyCacheMinutes = 0L;
    private int historyPollSeconds = 0;
    private int historyWindowMinutes = 0;
    private List<Integer> hobbyTagIds = new ArrayList<>();
    private boolean hostLive = false;
    private String hostRoomId = "";
    private boolean hotListEmpty = false;
    private boolean hotListLoading = false;
    private boolean inCall = false;
    private boolean inLoginPage = false;
    private boolean inLottery = false;
    private List<String> indexTabList = new ArrayList<>();
    private boolean installmentPopShown = false;
    private List<String> languageList = new ArrayList<>();
    private Integer lapCoinLimit = null;
    private Integer lapCoins = null;
    private String lastBlurUdid = "";
    private long lastCallPopTime = 0L;
    private String lastCallTag = "";
    private int lastChatId = 0;
    private long lastCoinsGuideTime = 0L;
    private long lastFeedbackTime = 0L;
    private String lastGirlId = "";
    private String lastLoginType = "";
    private String lastMessage = "";
    private String lastMsgType = "";
    private String lastPage = "";
    private long lastPopupTime = 0L;
    private long lastSendTipTime = 0L;
    private long lastSwipeTime = 0L;
    private long lastVideoCallHintTime = 0L;
    private long lastVideoCallPopTime = 0L;
    private long lastVideoCallTime = 0L;
    private boolean launchFlag = false;
    private boolean likeMeCallEnabled = false;
    private int likeMeUnread = 0;
    private int likeMeUnreadCount = 0;
    private boolean likeMeUnreadHidden = false;
    private boolean limitedMode = false;
    private String liveAuthorId = "";
    private boolean liveBusy = false;
    private String liveHostId = "";
    private IMLiveRoomData liveRoomData = new IMLiveRoomData();
    private String liveRoomToken = "";
    private String liveStatus = "";
    private boolean liveViewEnabled = false;
    private List<String> loadHistoryAuthorTypes = new ArrayList<>();
    private List<Integer> logErrorCodes = new ArrayList<>();
    private String logTag = "";
    private boolean loggedIn = false;
    private long luckyBoxLeftTime = 0L;
    private int luckyCoins = 0;
    private boolean luckyGiftFireStatus = false;
    private float luckyRankPagerHeight = 0f;
    private int luckyRankState = 0;
    private String mainRoomId = "";
    private String marketPackageName = "";
    private boolean market_quiz_task_first_show = false;
    private String matchAuthorId = "";
    private String matchCallId = "";
    private int matchCoins = 0;
    private boolean matchCountingDown = false;
    private boolean matchEnable = false;
    private boolean matchEntered = false;
    private String matchGirlId = "";
    private boolean matchPageClosed = false;
    private int matchPrice = 0;
    private boolean matchRecord = false;
    private long matchRetrySeconds = 0L;
    private String matchRoomId = "";
    private int maxCount = 0;
    private int maxPopupCount = 0;
    private int maxSpinsPerDay = 3;
    private boolean messageSoundVibrateOn = false;
    private boolean minor = false;
    private int mockAuthorAdapterValue = 0;
    private String mockId = "";
    private int mockMinutes = 0;
    private int mockPlayCount = 0;
    private int mockUnlockNum = 0;
    private int mockUnlockPrice = 0;
    private int mockVideoLimit = 0;
    private int momentsUnlockMode = 0;
    private int myRank = 0;
    private String myScore = "";
    private String name = "";
    private boolean nameUnlocked = false;
    private boolean needAdaptScreen = false;
    private boolean needsPermissionCheck = false;
    private boolean newSignInStyle = false;
    private long nextFreeTime = 0L;
    private long nextVcFreeChanceTime = 0L;
    private int nicknameCoins = 0;
    private int noViewMessageCount = 0;
    private String noticeText = "";
    private String notificationId = "";
    private boolean notificationUnread = false;
    private int notifyDelaySeconds = 0;
    private int offset = 0;
    private boolean onlyMessageCount = false;
    private int orderNum = 0;
    private long pageIndex = 0L;
    private String pageRecord = "";
    private String pageRouter = "";
    private String pageState = "";
    private String partnerId = "";
    private boolean partyMember = false;
    private boolean partyOwner = false;
    private boolean passHintEnabled = false;
    private boolean passHintShown = false;
    private boolean paused = false;
    private boolean paused2 = false;
    private String payErrorCode = "";
    private int payLevel = 0;
    private String payMsgType = "";
    private String paySource = "";
    private String paySourceChannel = "";
    private List<GiftModel> pending = new ArrayList<>();
    private String pendingRoomId = "";
    private List<String> pendingTips = new ArrayList<>();
    private boolean permissionPopupEnabled = false;
    private String pkStatus = "";
    private String playDomain = "";
    private String playingUdid = "";
    private List<String> popAuthorTypes = new ArrayList<>();
    private int popupHeight = 0;
    private int popupMode = 0;
    private int popupWidth = 0;
    private boolean privacySettingEnabled = false;
    private int prizePool = 0;
    private String profileScene = "";
    private String purchaseAccountId = "";
    private int quickPayPrice = 0;
    private String quickPayStatus = "";
    private String rebuyPopConfig = "";
    private String rechargeReason = "";
    private String rechargeType = null;
    private List<Girl> recommendGirlCache = new ArrayList<>();
    private boolean recommendListEmpty = false;
    private boolean refreshing = false;
    private long registerTime = 0L;
    private int remainingFreeMsg = 0;
    private int requiredCoins = 0;
    private long retryDelay = 5000L;
    private boolean reviewShown = false;
    private String rideFileSuffix = ".svga";
    private String ridePreviewTip = "";
    private String rideTabDesc = "";
    private boolean roomConnected = false;
    private String roomId = "";
    private String roomInfo = "";
    private RoomStatusData roomStatusData = null;
    private Float scaledDensity = null;
    private int screenHeight = android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
    private int screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    private String secondUserId = "";
    private String selectedArea = null;
    private Map<String, Integer> selectedCouponIndexMap = new HashMap<>();
    private List<Integer> selectedTagIds = new ArrayList<>();
    private String selfId = "";
    private boolean sendMode = false;
    private boolean sensorsSwitch = false;
    private Map<String, ChatItem> sentMsgCache = new HashMap<>();
    private List<GiftModel> serveMenuGiftList = new ArrayList<>();
    private String serviceId = "";
    private boolean servicePhotoEnabled = false;
    private long sessionStart = 0L;
    private boolean sevenDaysTaskFinished = false;
    private boolean shouldExitOnBack = false;
    private boolean shouldShowQuit = false;
    private boolean showAppMsg = false;
    private boolean showChatAppMsg = false;
    private boolean showFirstCharge = false;
    private boolean showRewardFlag = false;
    private boolean showSpecialOffer = false;
    private Boolean showXmasRes = null;
    private String sideBtnType = "";
    private SignModel signModel = null;
    private int smsRemindNum = 0;
    private boolean soundMuted = false;
    private boolean soundOn = false;
    private boolean specialGiftDisabled = false;
    private boolean specialGiftHidden = false;
    private boolean specialUser = false;
    private boolean splashBlocked = false;
    private boolean splashShowing = false;
    private boolean squareNotification = false;
    private int squareNotificationNum = 0;
    private boolean stayProfileLong = false;
    private boolean subscribed = false;
    private ArrayList<Girl> swipeCacheList = new ArrayList<>();
    private long swipeInterval = 0L;
    /** Seconds a swipe card shows before the next one (the config sends none). */
    private int swipeTimeLine = 15;
    private boolean switchAccountEnabled = false;
    private String switchModeParam = "";
    private String systemAccountId = "";
    private String systemAuthorId = "";
    private String systemId = "";
    private TagData tagData = null;
    private int taskCount = 0;
    private String tipBarNotice = "";
    private int tipCoinPrice = 0;
    private List<String> tipTypes = new ArrayList<>();
    private int tipValue = 0;
    private String token = "";
    private int totalCount = 0;
    private String treasureBoxConfig = "";
    private int treasureCoins = 0;
    private String triggerSpot = "";
    private String twinId = "";
    private int unlockAuCount = 0;
    private int unlockAuTipCount = 0;
    private int unlockBuyPopMode = 0;
    private int unlockCoins = 0;
    private int unlockPhotoCoins = 0;
    private int unlockThreshold = 0;
    private int unlockTimes = 0;
    private int unlockType = 0;
    private int unread = 0;
    private Map<String, Boolean> uploadStates = new HashMap<>();
    private String userAvatar = null;
    private UserChatInfo userChatInfo = null;
    private boolean userInfoChatValid = false;
    private String userNickname = "";
    private int userNumberUntilAds = 5;
    private String userType = "";
    private boolean verticalPlayActive = false;
    private boolean videoCallActive = false;
    private int videoCallCount = 0;
    private String videoCallFakeDataUpdateUrl = "";
    private String videoCallFakeDataUrl = "";
    private String videoCallGirlId = "";
    private long videoCallHintInterval = 0L;
    private long videoCallInterval = 0L;
    private long videoCallPopInterval = 0L;
    private int videoCallTipCount = 0;
    private boolean videoCallUnlocked = false;
    private int videoCallWidth = 0;
    private boolean videoConnected = false;
    private boolean videoPageVisible = false;
    private boolean videoPlaying = false;
    private boolean videoPrepared = false;
    private int vipBalance = 0;
    private int vipBannerSwitch = 0;
    private Map<String, String> vipDescMap = new HashMap<>();
    private String vipDiscountConfig = "";
    private boolean vipHidden = false;
    private String vipStatus = "";
    private String weakNetworkType = "";
    private int wealthLevel = 0;
    private int webDialogHeight = 0;
    private int webDialogWidth = 0;
    private int whatsAppCount = 0;
    private int whatsappTipCount = 0;
    private long zegoAppId = 0L;
    private String zegoAppSign = "";
    private String zegoCallId = "";
    private Map<Integer, String> zegoErrorMessages = new HashMap<>();
    private IZegoEventHandler zegoEventHandler = null;
    private String zegoGirlId = "";

    /** A deletion the backend keeps pending (the delete page's answer "offline"); kept so the next launch routes to it. */
    public void setAccountDeleteOffline(boolean accountDeleteOffline) { prefs().putBoolean(KEY_ACCOUNT_DELETE_OFFLINE, accountDeleteOffline, false); }
    /** The entry of a terms list (the config's termList: terms of use, privacy policy, content policy; childTermList: child safety). */
    private static String term(List<String> terms, int index) { return terms == null || terms.size() <= index ? "" : terms.get(index); }
    public boolean isAccountDeleting() { return prefs().getBoolean(KEY_ACCOUNT_DELETE_OFFLINE, false) || (configData != null && configData.isDeletedAccountPeriod()); }
    public String getAccountId() { return accountId; }
    public String getAccountInfo() { return accountInfo; }
    public int getAdInterval() { return adInterval; }
    public void setAdminNotifyCount(int adminNotifyCount) { this.adminNotifyCount = adminNotifyCount; }
    public long getAdminTimestamp() { return roomStatusData == null || roomStatusData.getAdminNotifyMsgIndex() == null ? 0L : roomStatusData.getAdminNotifyMsgIndex(); }
    public String getAdminUdid() { return roomStatusData == null ? null : roomStatusData.getOfficialAdminNotifyUdid(); }
    public boolean getAdultPopupShown() { return adultPopupShown; }
    public void setAdultPopupShown(boolean adultPopupShown) { this.adultPopupShown = adultPopupShown; }
    public boolean isAdultTipShown() { return adultTipShown; }
    public void setAdultTipShown(boolean adultTipShown) { this.adultTipShown = adultTipShown; }
    public boolean isAdultTipsShown() { return adultTipsShown; }
    public void setAdultTipsShown(boolean adultTipsShown) { this.adultTipsShown = adultTipsShown; }
    /** An adult by the birthday the user gave (kept in the preferences), as the launch checks it. */
    public boolean isAdultVerified() { String birthday = getBirthday(); return birthday != null && !birthday.isEmpty() && TimeUtils.INSTANCE.isAdult(birthday); }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public List<AllCardList> getAllCardList() { return backPack == null || backPack.getAllCardList() == null ? new ArrayList<>() : backPack.getAllCardList(); }
    public List<AllCardList> allCards() { return getAllCardList(); }
    public List<String> getAllowedAuthorTypes() { return allowedAuthorTypes; }
    public String getAnimFileSuffix() { return animFileSuffix; }
    public long getAppId() { return appId; }
    public CommandModel.DataBean getAppNotify() { return appNotify; }
    public void setAppNotify(CommandModel.DataBean appNotify) { this.appNotify = appNotify; }
    public String getAppSign() { return appSign; }
    public List<String> getAreaList() { return configData == null || configData.getGirlAreaList() == null ? new ArrayList<>() : configData.getGirlAreaList(); }
    public boolean isAreaLocked() { return areaLocked; }
    public Map<String, TagList> areaSelections() { return filterMap; }
    public Map<String, TagList> areaTags() { return filterMap; }
    public List<String> getArrangeAuthorTypes() { return arrangeAuthorTypes; }
    public String assistId() { return getOfficialAccountId(); }
    public String assistantId() { return getOfficialAccountId(); }
    public int getAuthorPageOpenCount() { return authorPageOpenCount; }
    public void setAuthorPageOpenCount(int authorPageOpenCount) { this.authorPageOpenCount = authorPageOpenCount; }
    public List<String> getAuthorTypeList() { return authorTypeList; }
    public boolean isAutoSizeDisabled() { return autoSizeDisabled; }
    public List<String> getAutoSizeDisabledModels() { return autoSizeDisabledModels; }
    public int getAvailableNum() { return configData == null ? 0 : configData.getAvailableNum(); }
    public String getAvatarFrameFileSuffix() { return avatarFrameFileSuffix; }
    public String getAvatarFramePreviewTip() { return avatarFramePreviewTip; }
    public void setAvatarFrameTabDesc(String avatarFrameTabDesc) { this.avatarFrameTabDesc = avatarFrameTabDesc; }
    public void setAvatarUri(String avatarUri) { this.avatarUri = avatarUri; }
    public BackPackBean getBackPack() { return backPack; }
    public BackPackBean getBackPackBean() { return backPackBean; }
    public void setBackPressedState(String backPressedState) { this.backPressedState = backPressedState; }
    public CommandModel.DataBean getBackRewardData() { return backRewardData; }
    public boolean isBackRewardShown() { return backRewardShown; }
    public void setBackRewardShown(boolean backRewardShown) { this.backRewardShown = backRewardShown; }
    public boolean isBackground() { return background; }
    public void setBackground(boolean background) { this.background = background; }
    public boolean getBackpackEnable() { return backpackEnable; }
    public String getBaseSecret() { return baseSecret; }
    public String getBgUrl() { return bgUrl; }
    public void setBgUrl(String bgUrl) { this.bgUrl = bgUrl; }
    public Integer getBindPhoneCoins() { return bindPhoneCoins; }
    public void setBindPhoneCoins(Integer bindPhoneCoins) { this.bindPhoneCoins = bindPhoneCoins; }
    public String getBirthday() { return prefs().getString(app.constants.PrefKeys.User.INSTANCE.birthdayKey(), birthday); }
    public List<String> getBlockedTypes() { return blockedTypes; }
    public int getBoostCount() { return boostCount; }
    public void setBoostCount(int boostCount) { this.boostCount = boostCount; }
    public int getBoostTipCount() { return boostTipCount; }
    public void setBoostTipCount(int boostTipCount) { this.boostTipCount = boostTipCount; }
    public String getBoyAssistantId() { return getOfficialAccountId(); }
    /** The couple's boy in a CP gift: the user himself (his avatar). */
    public String getBoyAvatar() { return getUserAvatar(); }
    public String getBuyCountDownInfo() { return buyCountDownInfo; }
    public void setBuyReason(String buyReason) { this.buyReason = buyReason; }
    public List<String> getBuyScenes() { return buyScenes; }
    public String getBuySource() { return buySource; }
    public List<String> getBuyTypeList() { return buyTypeList; }
    public long getCacheSeconds() { return cacheSeconds; }
    public List<Girl> getCachedGirls() { return cachedGirls; }
    public String getCallBannerImg() { return callBannerImg; }
    public boolean isCallBlocked() { return callBlocked; }
    public int callDelaySeconds() { return callDelaySeconds; }
    public List<Integer> getCallFailedCodes() { return callFailedCodes; }
    public List<Integer> getCallFailedErrorCodes() { return callFailedErrorCodes; }
    public void setCallGirlId(String callGirlId) { this.callGirlId = callGirlId; }
    public void setCallId(String callId) { this.callId = callId; }
    public String getCallInfo() { return callInfo; }
    public List<String> getCallLimitAuthors() { return callLimitAuthors; }
    public int getCallNotificationSeconds() { return callNotificationSeconds; }
    public long getCallPopInterval() { return callPopInterval; }
    public void setCallPosition(int callPosition) { this.callPosition = callPosition; }
    public int getCallPrice() { return getPrice("coinsPerVideoCall"); }
    public void setCallRoomId(String callRoomId) { this.callRoomId = callRoomId; }
    public void setCallSource(String callSource) { this.callSource = callSource; }
    public String getCallState() { return callState; }
    public void setCallState(String callState) { this.callState = callState; }
    public void setCallStreamId(String callStreamId) { this.callStreamId = callStreamId; }
    public String callTag() { return callTag; }
    public String getCallType() { return callType; }
    public String callVipLevel() { return roomStatusData == null || roomStatusData.getSuggestVipLevelType() == null ? "" : roomStatusData.getSuggestVipLevelType(); }
    public void setCallback(String callback) { this.callback = callback; }
    public void setCallingUdid(String callingUdid) { this.callingUdid = callingUdid; }
    public boolean canPlayBlurVideo() { return canPlayBlurVideo; }
    public boolean canPostMoment() { return roomStatusData != null && Boolean.TRUE.equals(roomStatusData.getShowPostStatusBtn()); }
    public boolean canShowMore() { return canShowMore; }
    public boolean canShowNotification() { return androidx.core.app.NotificationManagerCompat.from(getAppContext()).areNotificationsEnabled(); }
    public long getCancelGiftMinCoins() { return roomStatusData == null ? 0L : roomStatusData.getCancelGiftMinCoins(); }
    public long getCancelGiftTimeLimit() { return roomStatusData == null || roomStatusData.getCancelGiftIntSeconds() == null ? 0L : roomStatusData.getCancelGiftIntSeconds() * 1000L; }
    public List<AllCardList> getCardList() { return cardList; }
    public void setCardList(List<AllCardList> cardList) { this.cardList = cardList; }
    public String getChannel() { return channel; }
    public String channelId() { return channelId; }
    public boolean isChatBlocked() { return chatBlocked; }
    public int getChatCount() { return chatCount; }
    public void setChatCount(int chatCount) { this.chatCount = chatCount; }
    public boolean isChatFree() { return chatFree; }
    public List<ChatItem> getChatHistory() { return chatHistory; }
    public int getChatId() { return chatId; }
    public void setChatId(int chatId) { this.chatId = chatId; }
    public UserChatInfo getChatInfo() { return chatInfo; }
    public Map<String, ChatItem> chatItemCache() { return chatItemCache; }
    public List<ChatItem> getChatMsgList() { return chatMsgList; }
    public ChatProducts getChatProducts() { return chatProducts; }
    public int getChatTipCount() { return chatTipCount; }
    public void setChatTipCount(int chatTipCount) { this.chatTipCount = chatTipCount; }
    public List<String> getChatTipList() { return configData == null || configData.getChatListWhenVideoCall() == null ? new ArrayList<>() : configData.getChatListWhenVideoCall(); }
    /** The chat's quick replies: the config's activeChatMsgList (one list, also under getQuickMsgList). */
    public List<String> chatTips() { return getQuickMsgList(); }
    public List<String> getChatTypes() { return chatTypes; }
    public boolean isChatUnlimited() { return chatUnlimited; }
    public void setChildPromptShown(boolean childPromptShown) { this.childPromptShown = childPromptShown; }
    public String getChildSafetyPolicyUrl() { return getChildSafetyUrl(); }
    public String getChildSafetyUrl() { return term(configData == null ? null : configData.getChildTermList(), 0); }
    public String getChoseType() { return choseType; }
    public void setChoseType(String choseType) { this.choseType = choseType; }
    public int getCoinPrice() { return getPrice("coinsFilterVideoCall"); }
    public List<Integer> getCoinSkus() { return coinSkus; }
    public void setCoinSource(String coinSource) { this.coinSource = coinSource; }
    /** The chat's bar for sending a paid message: one message's price (the config's coinsPerChat, what the backend charges). */
    public int getCoinThreshold() { return getCoinsPerChat(); }
    public int getCoins() { return coins; }
    public void setCoins(int coins) { this.coins = coins; }
    public long getCoinsGuideInterval() { return coinsGuideInterval; }
    public int getCoinsPerChat() { return getPrice("coinsPerChat"); }
    public int getCoinsPerImage() { return configData == null ? 0 : configData.getUnlockFansContentImageCoins(); }
    public int getCoinsPerMin() { return roomStatusData == null || roomStatusData.getCoinsPerMin() == null ? getPrice("coinsPerVideoCall") : roomStatusData.getCoinsPerMin(); }
    public int getCoinsPerVideo() { return configData == null ? 0 : configData.getUnlockFansContentVideoCoins(); }
    public int getCoinsPerWhatsApp() { return getPrice("coinsPerWhatsapp"); }
    public ConfigData getConfigData() { return configData; }
    public String configSuffix() { return configSuffix; }
    public int getConnectedCoinNum() { return getAvailableNum(); }
    public void setConnectedGirlId(String connectedGirlId) { this.connectedGirlId = connectedGirlId; }
    public boolean isConsumeConfirmEnabled() { return consumeConfirmEnabled; }
    public String getConsumeExtra() { return consumeExtra; }
    public String getConsumeScene() { return consumeScene; }
    public int getConsumeTimeNode() { return consumeTimeNode; }
    public String getContentTermsUrl() { return term(configData == null ? null : configData.getTermList(), 2); }
    public long getContinuePayPopInterval() { return continuePayPopInterval; }
    public long getContinuePayPopShowTime() { return continuePayPopShowTime; }
    public void setContinuePayPopShowTime(long continuePayPopShowTime) { this.continuePayPopShowTime = continuePayPopShowTime; }
    public SkuModel getCountDownOffer() { return getSkuModel(); }
    public String getCountryCode() { return roomStatusData == null || roomStatusData.getCountryCode() == null ? "" : roomStatusData.getCountryCode(); }
    /** Each region's dialling code ("US" -> "+1"), as libphonenumber knows them: the phone fields' prefix and suggestions. */
    public Map<String, String> getCountryCodes() {
        com.google.i18n.phonenumbers.PhoneNumberUtil phones = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        if (countryCodes.isEmpty()) for (String region : phones.getSupportedRegions()) countryCodes.put(region, "+" + phones.getCountryCodeForRegion(region));
        return countryCodes;
    }
    public String getCountryId() { return countryId; }
    public String coupleName() { return coupleName; }
    public void setCoupleTabDesc(String coupleTabDesc) { this.coupleTabDesc = coupleTabDesc; }
    public String getCoupleUserId() { return coupleUserId; }
    public List<CouponModel> getCouponList() { return roomStatusData == null || roomStatusData.getCouponList() == null ? new ArrayList<>() : roomStatusData.getCouponList(); }
    public String getCpAvatar() { return cpAvatar; }
    public String getCpAvatarFrameUrl() { return cpAvatarFrameUrl; }
    public String getCpAvatarUrl() { return cpAvatarUrl; }
    public String cpNickname() { return cpNickname; }
    public void setCpNickname(String cpNickname) { this.cpNickname = cpNickname; }
    public String getCpPreviewTip() { return cpPreviewTip; }
    public void setCurrentAuthorId(String currentAuthorId) { this.currentAuthorId = currentAuthorId; }
    public String currentCallGirlId() { return currentCallGirlId; }
    public void setCurrentCallGirlId(String currentCallGirlId) { this.currentCallGirlId = currentCallGirlId; }
    public String getCurrentCallId() { return currentCallId; }
    public void setCurrentCallId(String currentCallId) { this.currentCallId = currentCallId; }
    public void setCurrentCallState(int currentCallState) { this.currentCallState = currentCallState; }
    public String getCurrentCardType() { return currentCardType; }
    public int getCurrentChatId() { return currentChatId; }
    public void setCurrentChatId(int currentChatId) { this.currentChatId = currentChatId; }
    public void setCurrentGirl(String currentGirl) { this.currentGirl = currentGirl; }
    public String getCurrentGirlId() { return currentGirlId; }
    public void setCurrentGirlId(String currentGirlId) { this.currentGirlId = currentGirlId; }
    public void setCurrentPage(String currentPage) { this.currentPage = currentPage; }
    public String getCurrentRoomId() { return currentRoomId; }
    public void setCurrentRoomId(String currentRoomId) { this.currentRoomId = currentRoomId; }
    public String getCurrentStreamId() { return currentStreamId; }
    public void setCurrentStreamId(String currentStreamId) { this.currentStreamId = currentStreamId; }
    public int getCurrentTab() { return currentTabIndex; }
    public void setCurrentTabIndex(int currentTabIndex) { this.currentTabIndex = currentTabIndex; }
    public String getCurrentUserId() { return currentUserId; }
    public void setCurrentWebDialog(String currentWebDialog) { this.currentWebDialog = currentWebDialog; }
    public String getCustomerServiceAuthorId() { return getOfficialAccountId(); }
    public String getDbPrefix() { return dbPrefix; }
    public boolean isDebugMode() { return debugMode; }
    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
    public boolean isDebugSwitchOn() { return debugSwitchOn; }
    public void setDebugSwitchOn(boolean debugSwitchOn) { this.debugSwitchOn = debugSwitchOn; }
    public UserChatInfo getDefaultChatInfo() { return defaultChatInfo; }
    public int getDefaultCoins() { return defaultCoins; }
    public int getDefaultCoinsPerMin() { return getPrice("coinsPerVideoCall"); }
    public List<GiftModel> defaultGiftList() { return defaultGiftList; }
    public List<GiftModel> getDefaultGifts() { return configData == null ? new ArrayList<>() : configData.getChatGiftList(); }
    /** The account's region (the room status's countryCode), as a key of getCountryCodes. */
    public String getDefaultRegion() { return getCountryCode().toUpperCase(java.util.Locale.ROOT); }
    public String getDefaultRoomId() { return configData == null ? "" : configData.getZegoRoomId(); }
    public Float getDensity() { return density; }
    public Integer getDensityDpi() { return densityDpi; }
    public String getDeviceId() { return roomStatusData == null ? "" : String.valueOf(roomStatusData.getDeviceId()); }
    public Map<String, String> getDialCodeMap() { return getCountryCodes(); }
    /** The size of the dialogs made for it (a half-screen dialog): the screen's width, half its height. */
    public int getDialogHeight() { return screenHeight / 2; }
    public int getDialogWidth() { return screenWidth; }
    public boolean isDiscountCallEnabled() { return discountCallEnabled; }
    public boolean isDiscountEnabled() { return discountEnabled; }
    public Boolean getDiyRes() { return diyRes; }
    public boolean getDiyResShow() { return diyResShow; }
    public List<String> getEditFakeAuthorTypes() { return editFakeAuthorTypes; }
    /** The e-mail the login form stored (LoginFragment). */
    public String getEmail() { return prefs().getString(app.constants.PrefKeys.AdKeysHolder.INSTANCE.emailKey(), email); }
    public void setEmptyListDesc(String emptyListDesc) { this.emptyListDesc = emptyListDesc; }
    public boolean isEnabled() { return enabled; }
    public String getEventTag() { return roomStatusData == null || roomStatusData.getSubVipLevelType() == null ? "" : roomStatusData.getSubVipLevelType(); }
    public List<GiftModel> getExtraGiftList() { return extraGiftList; }
    public int getExtraUnreadNum() { return extraUnreadNum; }
    public String getFeedbackAuthorId() { return getOfficialAccountId(); }
    public boolean isFeedbackEnabled() { return feedbackEnabled; }
    public String feedbackId() { return getOfficialAccountId(); }
    public long feedbackInterval() { return feedbackInterval; }
    public boolean isFeedbackOnline() { return feedbackOnline; }
    public String getFeedbackUserId() { return getOfficialAccountId(); }
    public String fileSuffix() { return fileSuffix; }
    public int getFilterCoins() { return getPrice("coinsFilterVideoCall"); }
    public Map<String, TagList> getFilterMap() { return filterMap; }
    public void setFilterMap(Map<String, TagList> filterMap) { this.filterMap = filterMap; }
    public boolean isFirstOff() { return firstOff; }
    public void setFirstOff(boolean firstOff) { this.firstOff = firstOff; }
    public void setFirstSpecialPop(boolean firstSpecialPop) { this.firstSpecialPop = firstSpecialPop; }
    public void setFoldable(boolean foldable) { this.foldable = foldable; }
    public boolean isForceExit() { return forceExit; }
    public boolean isForeverMale() { return foreverMale; }
    public boolean isFree() { return free; }
    public boolean isFreeCallDisabled() { return freeCallDisabled; }
    public boolean isFreeChatEnabled() { return freeChatEnabled; }
    /** Rate us's coins: the room status's freeCoinsNum when it carries one, else the field. */
    public int getFreeCoinsNum() {
        return roomStatusData != null && roomStatusData.getFreeCoinsNum() != null ? roomStatusData.getFreeCoinsNum() : freeCoinsNum;
    }
    public int getFreeCoinsState() { return freeCoinsState; }
    /** What the match list says when it runs out: the list's emptyListDesc (one value with getSwipeFreeEndDesc). */
    public String getFreeEndDesc() { return emptyListDesc; }
    public long getFreeEndTime() { return freeEndTime; }
    public void setFreeEndTime(long freeEndTime) { this.freeEndTime = freeEndTime; }
    public List<GiftModel> getFreeGiftList() { return freeGiftList; }
    public void setFreeImNormalMaleId(String freeImNormalMaleId) { this.freeImNormalMaleId = freeImNormalMaleId; }
    public void setFreeImNormalMaleTaskId(String freeImNormalMaleTaskId) { this.freeImNormalMaleTaskId = freeImNormalMaleTaskId; }
    public int getFreeMsgCount() { return freeMsgCount; }
    public int getFreeMsgNum() { return freeMsgNum; }
    public int freeShowCount() { return freeShowCount; }
    public String getFreeTicketTypes() { return freeTicketTypes; }
    public String getFreeToken() { return freeToken; }
    public int getFreeVideoCount() { return freeVideoCount; }
    /** What the chat's reply tip offers: the config's quick replies (chatTips). */
    public List<String> getFriendList() { return chatTips(); }
    public List<GameInfo> getGameList() { return roomStatusData == null || roomStatusData.getGameBeanList() == null ? new ArrayList<>() : roomStatusData.getGameBeanList(); }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public boolean isGenderFilterConsumed() { return genderFilterConsumed; }
    public void setGenderFilterConsumed(boolean genderFilterConsumed) { this.genderFilterConsumed = genderFilterConsumed; }
    public boolean isGenderFilterSet() { return genderFilterSet; }
    public void setGenderFilterSet(boolean genderFilterSet) { this.genderFilterSet = genderFilterSet; }
    public String getGiftAnimUrl() { return giftAnimUrl; }
    public int getGiftDialogWidth() { return giftDialogWidth; }
    public String getGiftFileSuffix() { return giftFileSuffix; }
    public String getGiftGuideTip() { return configData == null ? "" : configData.getGiftStartShowDesc(); }
    /** The gifts of the live rooms: the start-up config's chatLiveGiftList. */
    public List<GiftModel> getGiftList() { return configData == null ? new ArrayList<>() : configData.getChatLiveGiftList(); }
    public int getGiftShowDelaySec() { return configData == null ? 0 : configData.getGiftStartShowSec(); }
    public List<GiftModel> getGifts() { return gifts; }
    public Girl getGirl() { return girl; }
    public String getGirlAssistantId() { return getOfficialAccountId(); }
    public boolean isGirlEntered() { return girlEntered; }
    public int getGirlRankThreshold() { return girlRankThreshold; }
    public void setGirlRankThreshold(int girlRankThreshold) { this.girlRankThreshold = girlRankThreshold; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public Gson getGson() { return gson; }
    public boolean isGuardOpen() { return guardOpen; }
    public List<GuardPrivilegeBean> getGuardPrivileges() { return configData == null || configData.getGuardPrivilegeList() == null ? new ArrayList<>() : configData.getGuardPrivilegeList(); }
    public List<String> getGuardedAuthorIds() { return guardedAuthorIds; }
    public String getGuestId() { return guestId; }
    public boolean isGuestLoginHidden() { return guestLoginHidden; }
    /** A guest: signed in with no account here, nor by the backend's word (the config's hasLogin). */
    public boolean isGuestMode() { return !loggedIn && !(configData != null && Boolean.TRUE.equals(configData.getHasLogin())); }
    /** The (guest) user's name as he has it now: the account's nickname. */
    public String guestName() { return getUserNickname(); }
    public int getGuideDelaySec() { return guideDelaySec; }
    public long getGuidePopInterval() { return configData == null ? 0L : configData.getGuideProductPopIntervalSecs(); }
    public long getGuidePopShowTime() { return guidePopShowTime; }
    public void setGuidePopShowTime(long guidePopShowTime) { this.guidePopShowTime = guidePopShowTime; }
    public long getGuideTime() { return guideTime; }
    public int getHangUpShowSeconds() { return hangUpShowSeconds; }
    public int getHangUpWaitSec() { return hangUpWaitSec; }
    public boolean hasCoins() { return hasCoins; }
    public boolean hasHomeActivity() { return hasHomeActivity; }
    public void setHasNewNotice(boolean hasNewNotice) { this.hasNewNotice = hasNewNotice; }
    public void setHasNewNotification(boolean hasNewNotification) { this.hasNewNotification = hasNewNotification; }
    /** The reward banner's new-reward flag: the room status's unclaimed task reward. */
    public boolean getHasNewReward() { return hasRewardTaskRedDot(); }
    public boolean hasPermission() { return hasPermission; }
    public boolean hasRewardTaskRedDot() { return roomStatusData != null && Boolean.TRUE.equals(roomStatusData.getHasUnclaimedTaskReward()); }
    public String getHiddenChatAuthorId() { return hiddenChatAuthorId; }
    public List<String> getHideLevelEntry() { return hideLevelEntry; }
    public List<Integer> getHintErrorCodes() { return hintErrorCodes; }
    public List<String> getHistoryAuthorTypes() { return historyAuthorTypes; }
    public long getHistoryCacheMinutes() { return historyCacheMinutes; }
    public int getHistoryPollSeconds() { return historyPollSeconds; }
    public int getHistoryWindowMinutes() { return historyWindowMinutes; }
    public List<Integer> getHobbyTagIds() { return hobbyTagIds; }
    public boolean isHostLive() { return hostLive; }
    public void setHostLive(boolean hostLive) { this.hostLive = hostLive; }
    public String getHostRoomId() { return hostRoomId; }
    public void setHotListEmpty(boolean hotListEmpty) { this.hotListEmpty = hotListEmpty; }
    public void setHotListLoading(boolean hotListLoading) { this.hotListLoading = hotListLoading; }
    public boolean getInCall() { return inCall; }
    public void setInCall(boolean inCall) { this.inCall = inCall; }
    public void setInLoginPage(boolean inLoginPage) { this.inLoginPage = inLoginPage; }
    public void setInLottery(boolean inLottery) { this.inLottery = inLottery; }
    public List<String> getIndexTabList() { return indexTabList; }
    /** Home's tabs; home rebuilds its pages on the news. */
    public void setIndexTabList(List<String> indexTabList) {
        this.indexTabList = indexTabList;
        if (indexTabList != null) RxBus.get().post("REFRESH_HOME_TAB", new ArrayList<>(indexTabList));
    }
    public boolean isInstallmentPopShown() { return installmentPopShown; }
    public void setInstallmentPopShown(boolean installmentPopShown) { this.installmentPopShown = installmentPopShown; }
    public boolean isInteractive() { return canPostMoment(); }
    public List<String> getLanguageList() { return languageList; }
    public Integer lapCoinLimit() { return lapCoinLimit; }
    public Integer getLapCoins() { return lapCoins; }
    public void setLastBlurUdid(String lastBlurUdid) { this.lastBlurUdid = lastBlurUdid; }
    public long getLastCallPopTime() { return lastCallPopTime; }
    public String getLastCallTag() { return lastCallTag; }
    public String getLastCallUdid() { return callingUdid; }
    public void setLastChatId(int lastChatId) { this.lastChatId = lastChatId; }
    public long getLastCoinsGuideTime() { return lastCoinsGuideTime; }
    public void setLastCoinsGuideTime(long lastCoinsGuideTime) { this.lastCoinsGuideTime = lastCoinsGuideTime; }
    public long lastFeedbackTime() { return lastFeedbackTime; }
    public void setLastFeedbackTime(long lastFeedbackTime) { this.lastFeedbackTime = lastFeedbackTime; }
    public void setLastGirlId(String lastGirlId) { this.lastGirlId = lastGirlId; }
    public String getLastLoginType() { return lastLoginType; }
    public void setLastLoginType(String lastLoginType) { this.lastLoginType = lastLoginType; }
    public String getLastMessage() { return lastMessage; }
    public void setLastMsgType(String lastMsgType) { this.lastMsgType = lastMsgType; }
    public void setLastPage(String lastPage) { this.lastPage = lastPage; }
    public long getLastPopupTime() { return lastPopupTime; }
    public void setLastPopupTime(long lastPopupTime) { this.lastPopupTime = lastPopupTime; }
    public long lastSendTipTime() { return lastSendTipTime; }
    public void setLastSendTipTime(long lastSendTipTime) { this.lastSendTipTime = lastSendTipTime; }
    public long getLastSwipeTime() { return lastSwipeTime; }
    public long getLastVideoCallHintTime() { return lastVideoCallHintTime; }
    public long getLastVideoCallPopTime() { return lastVideoCallPopTime; }
    public long lastVideoCallTime() { return lastVideoCallTime; }
    public void setLaunchFlag(boolean launchFlag) { this.launchFlag = launchFlag; }
    public boolean isLikeMeCallEnabled() { return likeMeCallEnabled; }
    public void setLikeMeUnread(int likeMeUnread) { this.likeMeUnread = likeMeUnread; }
    public void setLikeMeUnreadCount(int likeMeUnreadCount) { this.likeMeUnreadCount = likeMeUnreadCount; }
    public boolean isLikeMeUnreadHidden() { return likeMeUnreadHidden; }
    public int getLikeMsgLimit() { return configData == null ? 0 : configData.getMaxLikeTimesPerDay(); }
    public SkuModel getLimitOfferSku() { return getSkuModel(); }
    public boolean isLimitedMode() { return limitedMode; }
    public void setLiveAuthorId(String liveAuthorId) { this.liveAuthorId = liveAuthorId; }
    public void setLiveBusy(boolean liveBusy) { this.liveBusy = liveBusy; }
    public ArrayList<GiftModel> getLiveGifts() { return configData == null ? new ArrayList<>() : configData.getChatLiveGiftList(); }
    public String getLiveHostId() { return liveHostId; }
    public IMLiveRoomData liveRoomData() { return liveRoomData; }
    public void setLiveRoomData(IMLiveRoomData liveRoomData) { this.liveRoomData = liveRoomData; }
    public String getLiveRoomToken() { return liveRoomToken; }
    public void setLiveRoomToken(String liveRoomToken) { this.liveRoomToken = liveRoomToken; }
    public String getLiveStatus() { return liveStatus; }
    public void setLiveStatus(String liveStatus) { this.liveStatus = liveStatus; }
    public boolean isLiveViewEnabled() { return liveViewEnabled; }
    public List<String> getLoadHistoryAuthorTypes() { return loadHistoryAuthorTypes; }
    public boolean isLoaded() { return !isGuestMode(); }
    public List<Integer> getLogErrorCodes() { return logErrorCodes; }
    public String getLogTag() { return logTag; }
    public boolean isLoggedIn() { return loggedIn; }
    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }
    public long getLotteryEndTime() { return luckyBoxLeftTime; }
    public void setLuckyBoxLeftTime(long luckyBoxLeftTime) { this.luckyBoxLeftTime = luckyBoxLeftTime; }
    public int getLuckyCoins() { return luckyCoins; }
    public void setLuckyCoins(int luckyCoins) { this.luckyCoins = luckyCoins; }
    public List<Integer> getLuckyComboTimes() { return roomStatusData == null || roomStatusData.getNewLuckyGiftBetNumList() == null ? new ArrayList<>() : roomStatusData.getNewLuckyGiftBetNumList(); }
    public boolean luckyGiftEnabled() { return roomStatusData != null && Boolean.TRUE.equals(roomStatusData.getShowLuckyGiftEnter()); }
    public boolean luckyGiftFireStatus() { return luckyGiftFireStatus; }
    public float getLuckyRankPagerHeight() { return luckyRankPagerHeight; }
    public void setLuckyRankState(int luckyRankState) { this.luckyRankState = luckyRankState; }
    public String getMainRoomId() { return mainRoomId; }
    public String getMarketPackageName() { return marketPackageName; }
    public boolean getMarket_quiz_task_first_show() { return market_quiz_task_first_show; }
    public void setMatchAuthorId(String matchAuthorId) { this.matchAuthorId = matchAuthorId; }
    public void setMatchCallId(String matchCallId) { this.matchCallId = matchCallId; }
    public int getMatchCoins() { return matchCoins; }
    public void setMatchCountingDown(boolean matchCountingDown) { this.matchCountingDown = matchCountingDown; }
    public void setMatchEnable(boolean matchEnable) { this.matchEnable = matchEnable; }
    public boolean isMatchEntered() { return matchEntered; }
    public List<String> getMatchFilters() { return selectedArea == null ? null : java.util.Collections.singletonList(selectedArea); }
    public void setMatchGirlId(String matchGirlId) { this.matchGirlId = matchGirlId; }
    public void setMatchPageClosed(boolean matchPageClosed) { this.matchPageClosed = matchPageClosed; }
    public int matchPrice() { return matchPrice; }
    public void setMatchRecord(boolean matchRecord) { this.matchRecord = matchRecord; }
    public long getMatchRetrySeconds() { return matchRetrySeconds; }
    public void setMatchRoomId(String matchRoomId) { this.matchRoomId = matchRoomId; }
    /** The match tab's pages, as the config names them (MatchTabTags). */
    public List<String> getMatchTabs() { return configData == null ? null : configData.getMatchTabList(); }
    public int getMaxCount() { return maxCount; }
    public int getMaxPopupCount() { return maxPopupCount; }
    public int getMaxSpinsPerDay() { return maxSpinsPerDay; }
    public Integer getMaxTagCount() { return configData == null || configData.getUserHobbyTagMaxSize() == null ? 10 : configData.getUserHobbyTagMaxSize(); }
    public List<String> getMeetTabs() { return roomStatusData == null || roomStatusData.getMeetTabList() == null ? java.util.Arrays.asList("Recommend", "VideoMatch") : roomStatusData.getMeetTabList(); }
    public boolean getMessageSoundVibrateOn() { return messageSoundVibrateOn; }
    public void setMessageSoundVibrateOn(boolean messageSoundVibrateOn) { this.messageSoundVibrateOn = messageSoundVibrateOn; }
    public int getMessageUnreadNum() { return noViewMessageCount; }
    public boolean isMinor() { return minor; }
    public int getMockAuthorAdapterValue() { return mockAuthorAdapterValue; }
    public String mockId() { return mockId; }
    public int getMockMinutes() { return mockMinutes; }
    public int getMockOpenMomentsNum() { return configData == null ? 0 : configData.getGirlOpenMomentsNum(); }
    public int getMockPlayCount() { return mockPlayCount; }
    public int mockUnlockNum() { return mockUnlockNum; }
    public int getMockUnlockPrice() { return mockUnlockPrice; }
    public int getMockVideoLimit() { return mockVideoLimit; }
    public int momentsUnlockMode() { return momentsUnlockMode; }
    public String getMyDeviceId() { return getDeviceId(); }
    public void setMyRank(int myRank) { this.myRank = myRank; }
    public void setMyScore(String myScore) { this.myScore = myScore; }
    public String getMyUid() { return getUserId(); }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isNameUnlocked() { return nameUnlocked; }
    public boolean needAdaptScreen() { return needAdaptScreen; }
    public boolean needsPermissionCheck() { return needsPermissionCheck; }
    public boolean isNewSignInStyle() { return newSignInStyle; }
    public Integer newTabCount() { return roomStatusData == null ? null : roomStatusData.getNewCgShowCount(); }
    public boolean isNewTabUnlocked() { return roomStatusData != null && Boolean.TRUE.equals(roomStatusData.getUnlockNewCgTab()); }
    public void setNextFreeTime(long nextFreeTime) { this.nextFreeTime = nextFreeTime; }
    public void setNextVcFreeChanceTime(long nextVcFreeChanceTime) { this.nextVcFreeChanceTime = nextVcFreeChanceTime; }
    public int getNicknameCoins() { return nicknameCoins; }
    public void setNoViewMessageCount(int noViewMessageCount) { this.noViewMessageCount = noViewMessageCount; }
    public String getNoticeText() { return noticeText; }
    public boolean isNotificationEnabled() { return canShowNotification(); }
    public String notificationId() { return notificationId; }
    public void setNotificationUnread(boolean notificationUnread) { this.notificationUnread = notificationUnread; }
    public int notifyDelaySeconds() { return configData != null && configData.getShowAppMsgSeconds() > 0 ? configData.getShowAppMsgSeconds() : notifyDelaySeconds; }
    public String getOfficialAccountId() { return configData == null || configData.getOfficialAccount() == null ? "" : configData.getOfficialAccount().getAuthorId(); }
    public String getOfficialAuthorId() { return getOfficialAccountId(); }
    public int getOffset() { return offset; }
    public boolean isOnlyMessageCount() { return onlyMessageCount; }
    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }
    public long getPageIndex() { return pageIndex; }
    public void setPageRecord(String pageRecord) { this.pageRecord = pageRecord; }
    public String getPageRouter() { return pageRouter; }
    public void setPageState(String pageState) { this.pageState = pageState; }
    public String getPartnerId() { return partnerId; }
    public boolean isPartyMember() { return partyMember; }
    public boolean isPartyOwner() { return partyOwner; }
    public boolean isPassHintEnabled() { return passHintEnabled; }
    public boolean isPassHintShown() { return passHintShown; }
    public boolean isPaused() { return paused; }
    public boolean isPaused2() { return paused2; }
    public Map<String, String> payConfigMap() { return roomStatusData == null || roomStatusData.getPayTypeMap() == null ? new HashMap<>() : roomStatusData.getPayTypeMap(); }
    public String getPayErrorCode() { return payErrorCode; }
    public void setPayErrorCode(String payErrorCode) { this.payErrorCode = payErrorCode; }
    public int getPayLevel() { return payLevel; }
    public void setPayMsgType(String payMsgType) { this.payMsgType = payMsgType; }
    public String getPaySource() { return paySource; }
    public void setPaySource(String paySource) { this.paySource = paySource; }
    public String getPaySourceChannel() { return paySourceChannel; }
    public void setPaySourceChannel(String paySourceChannel) { this.paySourceChannel = paySourceChannel; }
    public List<GiftModel> getPending() { return pending; }
    public String getPendingRoomId() { return pendingRoomId; }
    public void setPendingRoomId(String pendingRoomId) { this.pendingRoomId = pendingRoomId; }
    public List<String> getPendingTips() { return pendingTips; }
    public boolean isPermissionPopupEnabled() { return permissionPopupEnabled; }
    public String pkStatus() { return pkStatus; }
    public String getPlayDomain() { return playDomain; }
    public void setPlayingUdid(String playingUdid) { this.playingUdid = playingUdid; }
    public List<String> getPopAuthorTypes() { return popAuthorTypes; }
    public int getPopupHeight() { return popupHeight; }
    public int getPopupMode() { return popupMode; }
    public int getPopupWidth() { return popupWidth; }
    public String getPrivacyPolicyUrl() { return term(configData == null ? null : configData.getTermList(), 1); }
    public boolean isPrivacySettingEnabled() { return privacySettingEnabled; }
    public String getPrivacyUrl() { return getPrivacyPolicyUrl(); }
    public void setPrizePool(int prizePool) { this.prizePool = prizePool; }
    public String getProfileScene() { return profileScene; }
    public String getPurchaseAccountId() { return purchaseAccountId; }
    public List<String> getQuickMsgList() { return configData == null || configData.getActiveChatMsgList() == null ? new ArrayList<>() : configData.getActiveChatMsgList(); }
    public int quickPayPrice() { return quickPayPrice; }
    public String quickPayStatus() { return quickPayStatus; }
    /** The user's own place in the lucky-gift rank, as the rank page stores it (setMyRank). */
    public int getRank() { return myRank; }
    public boolean isRankEnabled() { return configData != null && Boolean.TRUE.equals(configData.getChatRankListShowSwitch()); }
    public boolean getRankIconEnable() { return Boolean.TRUE.equals(showRankEntrance()); }
    public boolean getRankIconShow() { return Boolean.TRUE.equals(showRankEntrance()); }
    public List<String> getRankTabList() { return configData == null || configData.getRankTabTypeList() == null ? new ArrayList<>() : configData.getRankTabTypeList(); }
    public boolean isRateUsEnabled() { return configData != null && configData.getRateButtonShow(); }
    public String getRebuyPopConfig() { return rebuyPopConfig; }
    public int getRechargeCount() { return roomStatusData == null || roomStatusData.getRechargeCount() == null ? 0 : roomStatusData.getRechargeCount(); }
    public void setRechargeReason(String rechargeReason) { this.rechargeReason = rechargeReason; }
    public String getRechargeType() { return rechargeType; }
    public void setRecommendGirlCache(List<Girl> recommendGirlCache) { this.recommendGirlCache = recommendGirlCache; }
    public void setRecommendListEmpty(boolean recommendListEmpty) { this.recommendListEmpty = recommendListEmpty; }
    public boolean isRefreshing() { return refreshing; }
    public long getRegisterTime() { return registerTime; }
    public int getRemainingFreeMsg() { return remainingFreeMsg; }
    /** The open chat's free messages left, as the chat's load answers them (remainingMsgNum). */
    public void setRemainingFreeMsg(int remainingFreeMsg) { this.remainingFreeMsg = remainingFreeMsg; }
    public int getRequiredCoins() { return requiredCoins; }
    public long getRetryDelay() { return retryDelay; }
    public void setReviewShown(boolean reviewShown) { this.reviewShown = reviewShown; }
    public boolean isRfm() { return configData != null && Boolean.TRUE.equals(configData.getRfmUserShowDailySign()); }
    public String getRideFileSuffix() { return rideFileSuffix; }
    public String getRidePreviewTip() { return ridePreviewTip; }
    public void setRideTabDesc(String rideTabDesc) { this.rideTabDesc = rideTabDesc; }
    public void setRoomConnected(boolean roomConnected) { this.roomConnected = roomConnected; }
    public List<String> getRoomGroupList() { return getMatchFilters(); }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getRoomInfo() { return roomInfo; }
    public RoomStatusData getRoomStatusData() { return roomStatusData; }
    /** The account's state as the backend holds it (balance, VIP expiry, call state, entrances); it sets the balance and VIP. */
    public void setRoomStatusData(RoomStatusData roomStatusData) {
        this.roomStatusData = roomStatusData;
        if (roomStatusData.getCoins() != null) coins = roomStatusData.getCoins();
        if (roomStatusData.getVipExpireTime() != null) vip = roomStatusData.getVipExpireTime();
        bindPhoneCoins = roomStatusData.getBindPhoneCoins() == null ? 0 : roomStatusData.getBindPhoneCoins();
        if (roomStatusData.getSubVipType() != null) mSubVipLevel = roomStatusData.getSubVipType();
        // The screens on show re-read what they need on each piece of news.
        RxBus.get().post("UPDATE_BACK_PACK_ENTRANCE", Boolean.TRUE.equals(roomStatusData.getShowBackpackEntrance()));
        for (String tag : new String[]{"UPDATE_BACK_PACK_ENTRANCE_NEW", "UPDATE_SHOW_FEED_BACK", "BIND_PHONE_NUMBER", "UPDATE_SHOW_DUOBAO",
                "REFRESH_FEED_ENTRANCE_ICON_LIST", "RECOMMEND_RANK_SHOW", "UPDATE_SLOT_GAME_POOL_SIZE"}) RxBus.get().post(tag, "");
        if (roomStatusData.getSideBtnType() != null) RxBus.get().post("UPDATE_SIDE_BTN_TYPE", roomStatusData.getSideBtnType());
        if (roomStatusData.getGiftWallNotice() != null) RxBus.get().post("BIG_GIFT_NOTIFY", roomStatusData.getGiftWallNotice());
        if (roomStatusData.getLuckyNoticeBean() != null) RxBus.get().post("LUCKY_NOTIFY", roomStatusData.getLuckyNoticeBean());
    }
    public boolean isRoyalPassEnabled() { return roomStatusData != null && roomStatusData.getShowPassInfoBean() != null; }
    public boolean isRoyalPassOpen() { return isRoyalPassEnabled(); }
    public Float getScaledDensity() { return scaledDensity; }
    public int getScreenHeight() { return screenHeight; }
    public int getScreenWidth() { return screenWidth; }
    public String getSecondUserId() { return secondUserId; }
    public String getSelectedArea() { return selectedArea; }
    public void setSelectedArea(String selectedArea) { this.selectedArea = selectedArea; }
    public Map<String, Integer> getSelectedCouponIndexMap() { return selectedCouponIndexMap; }
    public List<Integer> getSelectedTagIds() { return selectedTagIds; }
    public String getSelfId() { return selfId; }
    public void setSendMode(boolean sendMode) { this.sendMode = sendMode; }
    public void setSensorsSwitch(boolean sensorsSwitch) { this.sensorsSwitch = sensorsSwitch; }
    public Map<String, ChatItem> getSentMsgCache() { return sentMsgCache; }
    public List<GiftModel> serveMenuGiftList() { return serveMenuGiftList; }
    public String getServiceAccountId() { return getOfficialAccountId(); }
    public String getServiceAuthorId() { return getOfficialAccountId(); }
    public String getServiceId() { return serviceId; }
    public boolean isServicePhotoEnabled() { return servicePhotoEnabled; }
    public long getSessionStart() { return sessionStart; }
    /** The signed-in session's token: the one the login stores (getToken). */
    public String sessionToken() { return getToken(); }
    public boolean isSevenDaysTaskFinished() { return sevenDaysTaskFinished; }
    public void setSevenDaysTaskFinished(boolean sevenDaysTaskFinished) { this.sevenDaysTaskFinished = sevenDaysTaskFinished; }
    public boolean isShareEnabled() { return roomStatusData != null && Boolean.TRUE.equals(roomStatusData.getShowShareLink()); }
    public String shareMessage() { return roomStatusData == null ? null : roomStatusData.getShareDesc(); }
    public boolean isSharePopupEnabled() { return isShareEnabled(); }
    public boolean shouldExitOnBack() { return shouldExitOnBack; }
    public boolean shouldShowQuit() { return shouldShowQuit; }
    public void setShowAppMsg(boolean showAppMsg) { this.showAppMsg = showAppMsg; }
    public boolean isShowChatAppMsg() { return showChatAppMsg; }
    public void setShowChatAppMsg(boolean showChatAppMsg) { this.showChatAppMsg = showChatAppMsg; }
    public boolean isShowFeedback() { return roomStatusData != null && Boolean.TRUE.equals(roomStatusData.getShowFeedbackIcon()); }
    public void setShowFirstCharge(boolean showFirstCharge) { this.showFirstCharge = showFirstCharge; }
    public Boolean getShowRank() { return showRankEntrance(); }
    public Boolean showRankEntrance() { return roomStatusData == null ? null : roomStatusData.getShowFeedRankIcon(); }
    public boolean isShowRewardFlag() { return showRewardFlag; }
    public void setShowSpecialOffer(boolean showSpecialOffer) { this.showSpecialOffer = showSpecialOffer; }
    public boolean isShowTreasure() { return roomStatusData != null && Boolean.TRUE.equals(roomStatusData.getShowDuobao()); }
    public Boolean getShowXmasRes() { return showXmasRes; }
    public String getSideBtnType() { return sideBtnType; }
    public void setSideBtnType(String sideBtnType) { this.sideBtnType = sideBtnType; }
    public boolean isSignInVisible() { return configData != null && configData.getShowSignEntrance(); }
    public SignModel getSignModel() { return signModel; }
    public void setSignModel(SignModel signModel) { this.signModel = signModel; }
    /** The limited special offer: the coin pack of the products the backend sent that is special and not yet expired (or bought). */
    public SkuModel getSkuModel() {
        ChatProducts products = chatProducts != null ? chatProducts : configData == null ? null : configData.getChatProducts();
        if (products == null || products.getCoins() == null) return null;
        for (SkuModel sku : products.getCoins()) if (sku.getIfSpecial() && sku.getExpireTime() > System.currentTimeMillis()) return sku;
        return null;
    }
    /** The slot game's pool the feed's game cards show: the room status's slotGamePoolSize. */
    public Integer getSlotCoins() { return getSlotPoolCoins(); }
    public Integer getSlotGameCoins() { return roomStatusData == null ? null : roomStatusData.getFeedShowSlotGameMinCoins(); }
    public Integer slotMinCoins() { return getSlotGameCoins(); }
    public Integer getSlotPoolCoins() { return roomStatusData == null ? null : roomStatusData.getSlotGamePoolSize(); }
    public int getSmsRemainingCount() { return roomStatusData == null || roomStatusData.getSmsRemindAvailableCount() == null ? 0 : roomStatusData.getSmsRemindAvailableCount(); }
    public int getSmsRemindNum() { return smsRemindNum; }
    public void setSmsRemindNum(int smsRemindNum) { this.smsRemindNum = smsRemindNum; }
    public Integer getSmsSendLimit() { return roomStatusData == null ? null : roomStatusData.getSmsRemindMaxCount(); }
    public boolean isSoundMuted() { return soundMuted; }
    public void setSoundMuted(boolean soundMuted) { this.soundMuted = soundMuted; }
    public void setSoundOn(boolean soundOn) { this.soundOn = soundOn; }
    public boolean isSpecialGiftDisabled() { return specialGiftDisabled; }
    public boolean isSpecialGiftHidden() { return specialGiftHidden; }
    public boolean isSpecialUser() { return specialUser; }
    public int getSpinCost() { return getPrice("coinsPerSpin"); }
    public boolean isSplashBlocked() { return splashBlocked; }
    public void setSplashShowing(boolean splashShowing) { this.splashShowing = splashShowing; }
    public boolean isSquareNotification() { return squareNotification; }
    public void setSquareNotification(boolean squareNotification) { this.squareNotification = squareNotification; }
    public int getSquareNotificationNum() { return squareNotificationNum; }
    public void setSquareNotificationNum(int squareNotificationNum) { this.squareNotificationNum = squareNotificationNum; }
    public List<String> getSquareTabs() { return configData == null || configData.getMomentTabTypeList() == null ? new ArrayList<>() : configData.getMomentTabTypeList(); }
    public void setStayProfileLong(boolean stayProfileLong) { this.stayProfileLong = stayProfileLong; }
    public int getStayProfileLongSeconds() { return configData == null || configData.getAutoCallStayInProfileSec() == null ? 0 : configData.getAutoCallStayInProfileSec(); }
    public boolean isSubscribed() { return subscribed; }
    /** The installment offer of the account's state (its product and banner), as JSON; null when there is none. */
    public String getSubstepData() { return roomStatusData == null || roomStatusData.getInstallmentMap() == null ? null : gson.toJson(roomStatusData.getInstallmentMap()); }
    public ArrayList<Girl> getSwipeCacheList() { return swipeCacheList; }
    /** What the swipe page says when the match list runs out, and when it fills again (the list's emptyListDesc, nextFreeTime). */
    public String getSwipeFreeEndDesc() { return emptyListDesc; }
    public long getSwipeFreeResetTime() { return nextFreeTime; }
    public long getSwipeInterval() { return swipeInterval; }
    public int getSwipeTimeLine() { return swipeTimeLine; }
    public boolean isSwitchAccountEnabled() { return switchAccountEnabled; }
    public String getSwitchModeParam() { return switchModeParam; }
    public String getSystemAccountId() { return systemAccountId; }
    public String getSystemAuthorId() { return systemAuthorId; }
    public String systemId() { return systemId; }
    public TagData tagData() { return tagData; }
    public void setTagData(TagData tagData) { this.tagData = tagData; }
    /** The hobby tag groups the profile picks from: the config's hobbyList. */
    public Map<String, List<TagList>> getTagGroups() { return configData == null ? null : configData.getHobbyList(); }
    public int getTaskCount() { return taskCount; }
    public String getTermsUrl() { return getUserTermsUrl(); }
    public int getTigerMinCoins() { return roomStatusData == null || roomStatusData.getFeedShowSlotGameMinCoins() == null ? 0 : roomStatusData.getFeedShowSlotGameMinCoins(); }
    public String getTipBarNotice() { return tipBarNotice; }
    public int getTipCoinPrice() { return tipCoinPrice; }
    public List<String> getTipTypes() { return tipTypes; }
    public int getTipValue() { return tipValue; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int totalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    /** The end of the VIP membership, as the profile shows it: the VIP expiry. */
    public long getTotalDuration() { return vip; }
    public String getTreasureBoxConfig() { return treasureBoxConfig; }
    public int getTreasureCoins() { return treasureCoins; }
    public String getTriggerSpot() { return triggerSpot; }
    public String getTwinId() { return twinId; }
    public int getUnlockAuCount() { return unlockAuCount; }
    public void setUnlockAuCount(int unlockAuCount) { this.unlockAuCount = unlockAuCount; }
    public int getUnlockAuTipCount() { return unlockAuTipCount; }
    public void setUnlockAuTipCount(int unlockAuTipCount) { this.unlockAuTipCount = unlockAuTipCount; }
    public int getUnlockBuyPopMode() { return unlockBuyPopMode; }
    public int getUnlockCoins() { return unlockCoins; }
    public void setUnlockCoins(int unlockCoins) { this.unlockCoins = unlockCoins; }
    public int unlockPhotoCoins() { return unlockPhotoCoins; }
    public void setUnlockPhotoCoins(int unlockPhotoCoins) { this.unlockPhotoCoins = unlockPhotoCoins; }
    public int getUnlockThreshold() { return unlockThreshold; }
    public int getUnlockTimes() { return unlockTimes; }
    public int getUnlockType() { return unlockType; }
    public int getUnread() { return unread; }
    public Map<String, Boolean> getUploadStates() { return uploadStates; }
    public String getUserAvatar() { return userAvatar; }
    public void setUserAvatar(String userAvatar) { this.userAvatar = userAvatar; }
    public UserChatInfo getUserChatInfo() { return userChatInfo; }
    public String getUserCountry() { return getCountryCode(); }
    public boolean isUserInfoChatValid() { return userInfoChatValid; }
    public String getUserLevel() { return roomStatusData == null || roomStatusData.getLevel() == null ? "" : String.valueOf(roomStatusData.getLevel()); }
    public String getUserNickname() { return userNickname; }
    public void setUserNickname(String userNickname) { this.userNickname = userNickname; }
    public int userNumberUntilAds() { return userNumberUntilAds; }
    public String getUserNumericId() { return getDeviceId(); }
    public String getUserTermsUrl() { return term(configData == null ? null : configData.getTermList(), 0); }
    public String getUserType() { return userType; }
    public boolean isVerifiedAdult() { return isAdultVerified(); }
    public void setVerticalPlayActive(boolean verticalPlayActive) { this.verticalPlayActive = verticalPlayActive; }
    public void setVideoCallActive(boolean videoCallActive) { this.videoCallActive = videoCallActive; }
    public int getVideoCallCoins() { return getAvailableNum(); }
    public int getVideoCallCount() { return videoCallCount; }
    public void setVideoCallCount(int videoCallCount) { this.videoCallCount = videoCallCount; }
    public String getVideoCallFakeDataUpdateUrl() { return videoCallFakeDataUpdateUrl; }
    public String getVideoCallFakeDataUrl() { return videoCallFakeDataUrl; }
    public void setVideoCallGirlId(String videoCallGirlId) { this.videoCallGirlId = videoCallGirlId; }
    public long getVideoCallHintInterval() { return videoCallHintInterval; }
    public long videoCallInterval() { return videoCallInterval; }
    public long getVideoCallPopInterval() { return videoCallPopInterval; }
    public int getVideoCallPrice() { return getPrice("coinsPerVideoCall"); }
    public int getVideoCallTipCount() { return videoCallTipCount; }
    public void setVideoCallTipCount(int videoCallTipCount) { this.videoCallTipCount = videoCallTipCount; }
    public boolean isVideoCallUnlocked() { return videoCallUnlocked; }
    public int videoCallWidth() { return videoCallWidth; }
    public void setVideoConnected(boolean videoConnected) { this.videoConnected = videoConnected; }
    public void setVideoPageVisible(boolean videoPageVisible) { this.videoPageVisible = videoPageVisible; }
    public void setVideoPlaying(boolean videoPlaying) { this.videoPlaying = videoPlaying; }
    public void setVideoPrepared(boolean videoPrepared) { this.videoPrepared = videoPrepared; }
    public int getVipBalance() { return vipBalance; }
    public int getVipBannerSwitch() { return vipBannerSwitch; }
    public Map<String, String> vipDescMap() { return vipDescMap; }
    public String vipDiscountConfig() { return vipDiscountConfig; }
    /** The call discount of each VIP type: the room status's vipDiscountCoinMap. */
    public Map<String, Integer> getVipDiscountMap() { return roomStatusData == null ? null : roomStatusData.getVipDiscountCoinMap(); }
    public long getVipExpireTime() { return vip; }
    public boolean isVipHidden() { return vipHidden; }
    public String getVipLevel() { return getEventTag(); }
    public String getVipStatus() { return vipStatus; }
    public String vipStatusDesc() { return roomStatusData == null || roomStatusData.getVipStatusDesc() == null ? "" : roomStatusData.getVipStatusDesc(); }
    public void setWeakNetworkType(String weakNetworkType) { this.weakNetworkType = weakNetworkType; }
    public void setWealthLevel(int wealthLevel) { this.wealthLevel = wealthLevel; }
    public int getWebDialogHeight() { return webDialogHeight; }
    public int getWebDialogWidth() { return webDialogWidth; }
    public int getWhatsAppCount() { return whatsAppCount; }
    public void setWhatsAppCount(int whatsAppCount) { this.whatsAppCount = whatsAppCount; }
    public int getWhatsappCoins() { return getCoinsPerWhatsApp(); }
    public int getWhatsappTipCount() { return whatsappTipCount; }
    public void setWhatsappTipCount(int whatsappTipCount) { this.whatsappTipCount = whatsappTipCount; }
    public int whatsappUnlockCoins() { return getCoinsPerWhatsApp(); }
    public long getZegoAppId() { return zegoAppId; }
    public String getZegoAppSign() { return zegoAppSign; }
    public void setZegoCallId(String zegoCallId) { this.zegoCallId = zegoCallId; }
    public Map<Integer, String> getZegoErrorMessages() { return zegoErrorMessages; }
    /** The app-wide handler that a screen's own handler hands each event on to: the relay of ZegoEngineHolder. */
    public IZegoEventHandler getZegoEventHandler() { return ZegoEngineHolder.Companion.getLogger(); }
    /** A screen's handler: the engine reports to it until it is unregistered, then to the relay again. */
    public void setZegoEventHandler(IZegoEventHandler zegoEventHandler) {
        this.zegoEventHandler = zegoEventHandler;
        im.zego.zegoexpress.ZegoExpressEngine engine = im.zego.zegoexpress.ZegoExpressEngine.getEngine();
        if (engine != null) engine.setEventHandler(zegoEventHandler != null ? zegoEventHandler : getZegoEventHandler());
    }
    public void setZegoGirlId(String zegoGirlId) { this.zegoGirlId = zegoGirlId; }

    // ---------------------------------------------------------------------------------------------
    // Coins: prices come from the config the backend sent (the ConfigData field named by the key,
    // e.g. "coinsPerVideoCall"); a spend lowers the balance at once and tells the screens, and the
    // backend's answer to the next account refresh brings the true balance back.
    // ---------------------------------------------------------------------------------------------

    /** The price of a priced action, read from the backend config by its key (a field of the config or of its costConfig); 0 when not configured. */
    public int getPrice(String key) {
        if (configData == null || key == null) return 0;
        JsonElement tree = gson.toJsonTree(configData);
        if (!tree.isJsonObject()) return 0;
        JsonElement value = tree.getAsJsonObject().get(key);
        JsonElement costs = tree.getAsJsonObject().get("costConfig");
        if (value == null && costs != null && costs.isJsonObject()) value = costs.getAsJsonObject().get(key);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return 0;
        return value.getAsInt();
    }

    public boolean isCoinsEnough(String key) {
        return coins >= getPrice(key);
    }

    public void deductCoins(int amount) {
        boolean had = coins > 0;
        setCoins(Math.max(0, coins - amount));
        RxBus.get().post("UPDATE_TASK", String.valueOf(coins));
        // The coins ran out: the screen in front offers the coin packs.
        if (had && coins == 0) RxBus.get().post("COIN_OUT_POP", "");
    }

    public void deductCoins(int amount, String reason) {
        deductCoins(amount);
        consumeRecords.add(reason + ":" + amount);
    }

    /** Spends the price of the key on the girl (or author) and keeps the log model of the spend. */
    public void consumeCoins(String key, String girlId, ConsumeLogModel log) {
        int price = getPrice(key);
        lastConsumeLog = log;
        deductCoins(price, key + "@" + girlId);
    }

    /** A spend of a given amount (a match, a gift) with its reason and scene, logged like a priced one. */
    public void consumeCoins(int amount, String eventKey, String girlId, String reason, String scene, ConsumeLogModel log) {
        lastConsumeLog = log;
        deductCoins(amount, eventKey + "@" + girlId + ":" + reason + ":" + scene);
    }

    /** A paid message in a chat: the chat price is spent and the chat becomes the last one. */
    public void chargeMessage(int chatId, String authorId, String eventKey, ConsumeLogModel log) {
        lastChatId = chatId;
        consumeCoins("coinsPerChat", authorId, log);
        logEvent(eventKey);
    }

    /** Rate us's reward (its only task): the backend credits it once; then the balance shows it and the coin store hears SHOW_SUCCESS. */
    public void addTaskCoins(int num, String taskId) {
        ApiProvider.INSTANCE.getApi().getSevenDaysReward(TaskKeys.getRateUs(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() != 0) return;
                    setCoins(coins + num);
                    finishedTaskIds.add(taskId);
                    RxBus.get().post("UPDATE_TASK", String.valueOf(coins));
                    RxBus.get().post("SHOW_SUCCESS", "s");
                }, error -> logError("getSevenDaysReward", error));
    }

    public void updateStamina(CommandModel.DataBean reward) {
        setCoins(coins + reward.getFreeCoins());
        RxBus.get().post("UPDATE_TASK", String.valueOf(coins));
    }

    public void refreshBalance() {
        RxBus.get().post("UPDATE_TASK", String.valueOf(coins));
    }

    // ---------------------------------------------------------------------------------------------
    // Commands pushed through the IM channel: each one updates the state it names and is handed on
    // to the screens through RxBus under its own tag.
    // ---------------------------------------------------------------------------------------------

    public void handleCommandModel(CommandModel model) {
        lastCommand = model;
        RxBus.get().post("COMMAND_MODEL", model);
    }

    public void handleConfigCommand(CommandModel model) {
        handleCommandModel(model);
        if (model.getData() != null) { backRewardData = model.getData(); backRewardShown = false; }
    }

    public void handleCommandData(CommandModel.DataBean data) {
        backRewardData = data;
        backRewardShown = false;
        RxBus.get().post("COMMAND_DATA", data);
    }

    public void handleNoticeCommand(CommandModel model) {
        if (model.getData() != null) tipBarNotice = model.getData().getMessage();
        handleCommandModel(model);
    }

    public void showCommandPopup(CommandModel model) {
        handleCommandModel(model);
    }

    public void showVideoChatInvite(CommandModel model, String key, String homeKey, String videoCallType) {
        paySource = key;
        handleCommandModel(model);
    }

    public void tagFirstBehavior(CommandModel model, String key, String entryChannel, String videoCallType) {
        paySourceChannel = entryChannel;
        handleCommandModel(model);
    }

    public void handleCommand(CommandModel model, String key, String function, String videoCallType) {
        paySource = key;
        handleCommandModel(model);
    }

    public void handleCardUse(CommandModel model) {
        handleCommandModel(model);
    }

    public void onFollowChange(CommandModel model) {
        handleCommandModel(model);
    }

    public void onShowPop(CommandModel model) {
        handleCommandModel(model);
    }

    public void writeBackMessage(CommandModel model) {
        handleCommandModel(model);
    }

    public void updateNobleStatus(CommandModel model) {
        handleCommandModel(model);
    }

    public void recordCommand(String command) {
        commandRecords.add(command);
        RxBus.get().post("CUSTOM_COMMAND", command == null ? "" : command);
    }

    // ---------------------------------------------------------------------------------------------
    // Chats
    // ---------------------------------------------------------------------------------------------

    public void openChatWith(String girlId, Integer chatId, boolean fromCall, Boolean sayHello) {
        if (chatId != null) currentChatId = chatId;
        currentGirlId = girlId;
        RxBus.get().post("OPEN_CHAT", girlId == null ? "" : girlId);
    }

    public void switchUser(String authorId, Integer authorType, boolean fromCall, Boolean facebook) {
        currentAuthorId = authorId;
        RxBus.get().post("SWITCH_CHAT_USER", authorId == null ? "" : authorId);
    }

    public void updateConversation(String groupId, Integer total, boolean read, Boolean fromOut) {
        if (groupId != null && total != null) conversationTotals.put(groupId, total);
        RxBus.get().post("UPDATE_CONVERSATION", groupId == null ? "" : groupId);
    }

    public void updateLatestContent(ChatContentModel content, boolean read) {
        latestContent = content;
        RxBus.get().post("UPDATE_LATEST_MSG", content);
    }

    public void updateLatestMsg(ChatItem item, boolean read) {
        latestMsg = item;
        RxBus.get().post("UPDATE_LATEST_MSG", item);
    }

    public void markSendServer(boolean sent) {
        sentToServer = sent;
    }

    public boolean isBlockedGirl(Girl girl) {
        return girl != null && blockedGirlIds.contains(String.valueOf(girl.getUdid()));
    }

    public void addCalledGirl(String girlId) {
        calledGirlIds.add(girlId);
    }

    public void saveMatchedGirlId(String girlId) {
        matchGirlId = girlId;
    }

    public void recordBlurGirlId(String girlId) {
        lastBlurUdid = girlId;
    }

    // ---------------------------------------------------------------------------------------------
    // Purchases, logs and the rest
    // ---------------------------------------------------------------------------------------------

    public boolean canBuy(String buyType) {
        return buyTypeList == null || buyTypeList.isEmpty() || buyTypeList.contains(buyType);
    }

    public void saveFailCode(String code) {
        payErrorCode = code;
        logEvent("pay_fail_" + code);
    }

    public void recordPayType(String payType) {
        rechargeType = payType;
    }

    public void recordSource(String source) {
        buySource = source;
    }

    public void saveProducts(ChatProducts products) {
        chatProducts = products;
        prefs().putString(KEY_CHAT_PRODUCTS, gson.toJson(products), false);
    }

    public void saveBackPack(BackPackBean backPack) {
        this.backPack = backPack;
        this.backPackBean = backPack;
    }

    public void saveSelectedTags(List<Integer> tags) {
        selectedTagIds = new ArrayList<>(tags);
        prefs().putString(KEY_SELECTED_TAGS, gson.toJson(selectedTagIds), false);
    }

    public void saveUnlockState(String authorId, int state) {
        prefs().putInt(KEY_UNLOCK_STATE + authorId, state, false);
    }

    public void updateAuthorUnlockType(String authorId, String unlockType) {
        authorUnlockTypes.put(authorId, unlockType);
    }

    public void updatePlayScene(String scene) {
        profileScene = scene;
    }

    public void updateIndex(int index) {
        pageIndex = index;
    }

    public void updateMatchIndex(int index) {
        matchIndex = index;
    }

    public void updateCanMatch(boolean canMatch) {
        matchEnable = canMatch;
    }

    public void reportNetworkQuality(String networkType) {
        weakNetworkType = networkType;
    }

    public void unregisterEventHandler(IZegoEventHandler handler) {
        if (zegoEventHandler == handler) setZegoEventHandler(null);
    }

    public void logError(String url, Throwable throwable) {
        AppLogger.errorWithThrowable(url, throwable == null ? "" : String.valueOf(throwable.getMessage()), throwable);
    }

    public void logEvent(String eventName) {
        AppLogger.info("CommonConfig", "eventName:" + eventName);
        FirebaseAnalytics.getInstance(AppContextHolder.INSTANCE.getAppContext()).logEvent(eventName, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Life cycle: the account is read from the preferences at start and written back when the app
    // goes to the background.
    // ---------------------------------------------------------------------------------------------

    private static MmkvPreferences prefs() {
        return MmkvPreferences.Companion.getDefault();
    }

    public void initConfig() {
        coins = prefs().getInt(KEY_COINS, 0);
        vip = prefs().getLong(KEY_VIP, 0L);
        userNickname = prefs().getString(KEY_NICKNAME, "");
        userAvatar = prefs().getString(KEY_AVATAR, "");
        gender = prefs().getString(KEY_GENDER, "");
        token = prefs().getString(KEY_TOKEN, "");
        loggedIn = prefs().getBoolean(KEY_LOGGED_IN, false);
        lastLoginType = prefs().getString(KEY_LAST_LOGIN_TYPE, "");
        String config = prefs().getString(KEY_CONFIG_DATA, "");
        if (config != null && !config.isEmpty()) configData = gson.fromJson(config, ConfigData.class);
        String products = prefs().getString(KEY_CHAT_PRODUCTS, "");
        if (products != null && !products.isEmpty()) chatProducts = gson.fromJson(products, ChatProducts.class);
    }

    public void saveState() {
        prefs().putInt(KEY_COINS, coins, false);
        prefs().putLong(KEY_VIP, vip, false);
        prefs().putString(KEY_NICKNAME, userNickname == null ? "" : userNickname, false);
        prefs().putString(KEY_AVATAR, userAvatar == null ? "" : userAvatar, false);
        prefs().putString(KEY_GENDER, gender == null ? "" : gender, false);
        prefs().putString(KEY_TOKEN, token == null ? "" : token, false);
        prefs().putBoolean(KEY_LOGGED_IN, loggedIn, false);
        prefs().putString(KEY_LAST_LOGIN_TYPE, lastLoginType == null ? "" : lastLoginType, false);
        if (configData != null) prefs().putString(KEY_CONFIG_DATA, gson.toJson(configData), false);
    }

    public void initAfterLaunch() {
        launchFlag = true;
    }

    public void onForeground() {
        background = false;
        isForeground = true;
    }

    public void pauseTasks() {
        background = true;
    }

    public void stopTimers() {
        paused = true;
    }

    public void initSessionData() {
        sessionStart = System.currentTimeMillis();
    }

    public void initAccountUtil() {
        if (getUserId() == null || getUserId().isEmpty()) setUserId(ChannelInfo.INSTANCE.getUserId());
    }

    public void saveUserChatInfo() {
        if (userChatInfo != null) prefs().putString(KEY_USER_CHAT_INFO, gson.toJson(userChatInfo), false);
    }

    public UserChatInfo loadUserChatInfo() {
        String json = prefs().getString(KEY_USER_CHAT_INFO, "");
        if (json != null && !json.isEmpty()) userChatInfo = gson.fromJson(json, UserChatInfo.class);
        return userChatInfo;
    }

    public UserChatInfo createUserChatInfo() {
        userChatInfo = new UserChatInfo();
        saveUserChatInfo();
        return userChatInfo;
    }

    public void refreshAccount() {
        RxBus.get().post("REFRESH_ACCOUNT", "");
    }

    public void handleKickedOut() {
        loggedIn = false;
        token = "";
        saveState();
        RxBus.get().post("KICKED_OUT", "");
    }

    public void showLoginPage() {
        inLoginPage = true;
        RxBus.get().post("SHOW_LOGIN_PAGE", "");
    }

    public void refreshGirlData() {
        RxBus.get().post("REFRESH_GIRL_DATA", "");
    }

    public void refreshSideBtn() {
        RxBus.get().post("REFRESH_SIDE_BTN", sideBtnType == null ? "" : sideBtnType);
    }

    public void refreshTimer() {
        RxBus.get().post("REFRESH_TIMER", "");
    }

    public void refreshChatPage() {
        RxBus.get().post("REFRESH_CHAT_PAGE", "");
    }

    public void refreshGuideState() {
        guideTime = System.currentTimeMillis();
    }

    public void prepareChatPage() {
        currentPage = "chat";
    }

    public void prepareVideoCall() {
        inCall = true;
    }

    public void onEnterChat() {
        currentPage = "chat";
    }

    public void onCloseChat() {
        currentChatId = 0;
    }

    public void onAuthorDetailCreate() {
        authorPageOpenCount++;
    }

    public void afterAuthorDetailCreate() {
        currentPage = "author_detail";
    }

    public void onPlayVideoCreate() {
        videoPageVisible = true;
    }

    public void onMatched() {
        matchRecord = true;
    }

    public void addMatchCount() {
        matchCount++;
    }

    public void markMatchEntered() {
        matchEntered = true;
    }

    public void markMatchTabClicked() {
        matchTabClicked = true;
    }

    public void recordSwipe() {
        lastSwipeTime = System.currentTimeMillis();
    }

    public void onShowBuyPopup() {
        lastPopupTime = System.currentTimeMillis();
    }

    public void onRateUsShown() {
        reviewShown = true;
    }

    public void onSpecialSkuPurchased() {
        SkuModel offer = getSkuModel();
        if (offer != null) offer.setExpireTime(0L);
    }

    public void updateFirstOrderState() {
        showFirstCharge = !firstOff;
    }

    public void onStartupBegin() {
        splashShowing = true;
    }

    public void onStartupEnd() {
        splashShowing = false;
    }

    public void checkBackpackEntrance() {
        backpackEnable = backPack != null;
    }

    /** Home's installment offer: its entrance shows when the account's state carries one. */
    public void showInstallmentPop() {
        installmentPopShown = true;
        if (getSubstepData() != null) RxBus.get().post("Update_Show_Substep_Entrance", Boolean.TRUE);
    }

    public void onAllGirlsFollowed() {
        followedAll = true;
    }

    public void followAllGirls() {
        onAllGirlsFollowed();
    }

    public void requestPermission() {
        permissionRequested = true;
    }

    public void resetMainRoomId() {
        mainRoomId = "";
    }

    public void resetRoomLogin() {
        roomConnected = false;
        currentRoomId = "";
    }

    public void voiceOff() {
        soundMuted = true;
    }

    public void microphoneDaily() {
        microphoneUsedDay = System.currentTimeMillis() / 86400000L;
    }

    public void newUserShow() {
        newUserShown = true;
    }

    public void clear() {
        loggedIn = false;
        token = "";
        coins = 0;
        vip = 0L;
        userChatInfo = null;
        prefs().clearAll(true);
    }

    private static final String KEY_COINS = "common_config_coins";
    private static final String KEY_VIP = "common_config_vip";
    private static final String KEY_NICKNAME = "common_config_nickname";
    private static final String KEY_AVATAR = "common_config_avatar";
    private static final String KEY_GENDER = "common_config_gender";
    private static final String KEY_TOKEN = "common_config_token";
    private static final String KEY_LOGGED_IN = "common_config_logged_in";
    private static final String KEY_LAST_LOGIN_TYPE = "common_config_last_login_type";
    private static final String KEY_CONFIG_DATA = "common_config_config_data";
    private static final String KEY_CHAT_PRODUCTS = "common_config_chat_products";
    private static final String KEY_SELECTED_TAGS = "common_config_selected_tags";
    private static final String KEY_UNLOCK_STATE = "common_config_unlock_state_";
    private static final String KEY_USER_CHAT_INFO = "common_config_user_chat_info";
    private static final String KEY_ACCOUNT_DELETE_OFFLINE = "common_config_account_delete_offline";

    private final List<String> consumeRecords = new ArrayList<>();
    private final List<String> commandRecords = new ArrayList<>();
    private final List<String> finishedTaskIds = new ArrayList<>();
    private final List<String> blockedGirlIds = new ArrayList<>();
    private final List<String> calledGirlIds = new ArrayList<>();
    private final Map<String, Integer> conversationTotals = new HashMap<>();
    private final Map<String, String> authorUnlockTypes = new HashMap<>();
    private ConsumeLogModel lastConsumeLog;
    private CommandModel lastCommand;
    private ChatContentModel latestContent;
    private ChatItem latestMsg;
    private boolean sentToServer;
    private int matchIndex;
    private int matchCount;
    private boolean matchTabClicked;
    private boolean followedAll;
    private boolean permissionRequested;
    private long microphoneUsedDay;
    private boolean newUserShown;
}
