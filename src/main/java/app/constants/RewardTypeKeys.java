package app.constants;

/**
 * Created once at class load; getters only return the stored text.
 */
public final class RewardTypeKeys {
    public static final RewardTypeKeys instance = new RewardTypeKeys();

    private RewardTypeKeys() {
    }

    private String loveUpgrade = "loveUpgrade";
    private String call = "call";
    /**
     * gift, girlGift, bigGift and superBigGift are four separate keys; a match must compare the
     * whole string.
     */
    private String gift = "gift";
    private String message = "message";
    private String girlGift = "girlGift";
    /**
     * cpNickname and cpAvatar use the cp prefix; CoupleFeatureKeys spells its keys coupleName and
     * coupleAvatar.
     */
    private String cpNickname = "cpNickname";
    private String cpAvatar = "cpAvatar";
    private String guard = "guard";
    private String topRank = "topRank";
    private String topCp = "topCp";
    private String superBigGift = "superBigGift";
    private String bigGift = "bigGift";

    public final String getBigGift() {
        return this.bigGift;
    }

    public final String getCall() {
        return this.call;
    }

    public final String getCpAvatar() {
        return this.cpAvatar;
    }

    public final String getCpNickname() {
        return this.cpNickname;
    }

    public final String getGift() {
        return this.gift;
    }

    public final String getGirlGift() {
        return this.girlGift;
    }

    public final String getGuard() {
        return this.guard;
    }

    public final String getLoveUpgrade() {
        return this.loveUpgrade;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getSuperBigGift() {
        return this.superBigGift;
    }

    public final String getTopRank() {
        return this.topRank;
    }

    public static final int limit = 8;
}
