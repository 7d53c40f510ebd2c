package app.constants;

/**
 * VIP privilege Keys
 */
public final class VipPrivilegeKeys {

    /**
     * Shared access object; each getter returns one fixed privilege key.
     */
    public static final VipPrivilegeKeys INSTANCE = new VipPrivilegeKeys();

    /**
     * A zero-length string, never null. getEmptyString returns this literal.
     */
    private static final String emptyString = "";
    /**
     * Privilege keys are camelCase except "HDQuality", and matching is case-sensitive.
     */
    private static final String unlimitedMsg = "unlimitedMsg";
    private static final String unlimitedMatch = "unlimitedMatch";
    private static final String unlockProfileSecret = "unlockProfileSecret";
    private static final String flipCamera = "flipCamera";
    private static final String whoLikeMe = "whoLikeMe";
    private static final String vipLogo = "vipLogo";
    private static final String vipCustomerService = "vipCustomerService";
    private static final String smsReminder = "smsReminder";
    private static final String invisibleStatus = "invisibleStatus";
    /**
     * "vipGift" differs from the "vip_gift" value in PageKeys. The two strings are not
     * interchangeable.
     */
    private static final String vipGift = "vipGift";
    private static final String sendPhotoInMsg = "sendPhotoInMsg";
    private static final String dailyCheckInReward = "dailyCheckInReward";
    private static final String batchTranslate = "batchTranslate";
    /**
     * The value starts with capital "HD" although the getter is named getHdQuality. Callers
     * receive "HDQuality".
     */
    private static final String hdQuality = "HDQuality";
    private static final String freeCallCardEachDay = "freeCallCardEachDay";
    /**
     * "callDiscount" and "freeCallCardEachDay" are distinct keys even though both concern calls.
     */
    private static final String callDiscount = "callDiscount";
    private static final String liveConnect = "liveConnect";
    private static final String savePhotos = "savePhotos";
    private static final String privateCall = "privateCall";


    private VipPrivilegeKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getBatchTranslate() {
        return batchTranslate;
    }
    public String getCallDiscount() {
        return callDiscount;
    }
    public String getDailyCheckInReward() {
        return dailyCheckInReward;
    }
    public String getFlipCamera() {
        return flipCamera;
    }
    public String getFreeCallCardEachDay() {
        return freeCallCardEachDay;
    }
    public String getHdQuality() {
        return hdQuality;
    }
    public String getInvisibleStatus() {
        return invisibleStatus;
    }
    public String getLiveConnect() {
        return liveConnect;
    }
    public String getEmptyString() {
        return emptyString;
    }
    public String getPrivateCall() {
        return privateCall;
    }
    public String getSavePhotos() {
        return savePhotos;
    }
    public String getSendPhotoInMsg() {
        return sendPhotoInMsg;
    }
    public String getSmsReminder() {
        return smsReminder;
    }
    public String getUnlimitedMatch() {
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
    public String getVipGift() {
        return vipGift;
    }
    public String getVipLogo() {
        return vipLogo;
    }
    public String getWhoLikeMe() {
        return whoLikeMe;
    }

}
