/*
 * Keeps VIP privilege strings as public constants. Getters mix static and instance forms, so each
 * call must match its getter's kind. The last six fields have no getter and are read directly.
 */
package app.constants;

/**
 * VIP privilege Keys
 */
public final class VipPrivilegeKeys {

    public static final VipPrivilegeKeys INSTANCE = new VipPrivilegeKeys();

    /**
     * Returned by getEmptyString, an instance method, unlike the static getEmptyString in
     * MedalLevels.
     */
    public static final String emptyString = "";
    public static final String unlimitedMsg = "unlimitedMsg";
    /**
     * unlimitedMatch has a static getter while unlimitedMsg above has an instance one, so
     * neighbouring fields are reached differently.
     */
    public static final String unlimitedMatch = "unlimitedMatch";
    public static final String unlockProfileSecret = "unlockProfileSecret";
    public static final String flipCamera = "flipCamera";
    public static final String whoLikeMe = "whoLikeMe";
    public static final String vipLogo = "vipLogo";
    public static final String vipCustomerService = "vipCustomerService";
    public static final String smsReminder = "smsReminder";
    public static final String invisibleStatus = "invisibleStatus";
    /**
     * Same field name as the vip_gift value in PageKeys but a different string, so the two never
     * compare equal.
     */
    public static final String vipGift = "vipGift";
    public static final String sendPhotoInMsg = "sendPhotoInMsg";
    public static final String dailyCheckInReward = "dailyCheckInReward";
    public static final String batchTranslate = "batchTranslate";
    /**
     * Starts with capitals, unlike the camel case values around it, so a lower case hdQuality
     * string would not match.
     */
    public static final String hdQuality = "HDQuality";
    public static final String freeCallCardEachDay = "freeCallCardEachDay";
    public static final String callDiscount = "callDiscount";
    public static final String liveConnect = "liveConnect";
    public static final String savePhotos = "savePhotos";
    /**
     * privateCall is read through the static getPrivateCall or the field directly.
     */
    public static final String privateCall = "privateCall";


    private VipPrivilegeKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getBatchTranslate() {
        return batchTranslate;
    }
    /**
     * Static getter, callable without INSTANCE, unlike getBatchTranslate just above.
     */
    public static String getCallDiscount() {
        return callDiscount;
    }
    public static String getDailyCheckInReward() {
        return dailyCheckInReward;
    }
    public static String getFlipCamera() {
        return flipCamera;
    }
    public String getFreeCallCardEachDay() {
        return freeCallCardEachDay;
    }
    public String getHdQuality() {
        return hdQuality;
    }
    public static String getInvisibleStatus() {
        return invisibleStatus;
    }
    public String getLiveConnect() {
        return liveConnect;
    }
    public String getEmptyString() {
        return emptyString;
    }
    public static String getPrivateCall() {
        return privateCall;
    }
    public static String getSavePhotos() {
        return savePhotos;
    }
    public static String getSendPhotoInMsg() {
        return sendPhotoInMsg;
    }
    public static String getSmsReminder() {
        return smsReminder;
    }
    public static String getUnlimitedMatch() {
        return unlimitedMatch;
    }
    public String getUnlimitedMsg() {
        return unlimitedMsg;
    }
    public String getUnlockProfileSecret() {
        return unlockProfileSecret;
    }
    public String getVipCustomerService() {
        return vipCustomerService;
    }
    public static String getVipGift() {
        return vipGift;
    }
    public String getVipLogo() {
        return vipLogo;
    }
    public static String getWhoLikeMe() {
        return whoLikeMe;
    }

    /**
     * Declared after the getters; as compile-time constants they have their values before any code
     * reads them.
     */
    public static final String callLimit = "callLimit";
    /**
     * Differs from batchTranslate in case as well as prefix, so contains on translate does not
     * match it.
     */
    public static final String translate = "translate";
    public static final String unlockMoments = "unlockMoments";
    public static final String unlockVideo = "unlockVideo";
    public static final String whatsapp = "whatsapp";
    /**
     * vip also equals GiftTypeKeys.vipType.
     */
    public static final String vip = "vip";
}
