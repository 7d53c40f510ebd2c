/*
 * Names reward types as string constants, almost all public static. Final instance getters on
 * RewardTypeKeys.instance read those static fields through this, so the fields and the getters
 * always agree.
 */
package app.constants;

public final class RewardTypeKeys {
    public static final RewardTypeKeys instance = new RewardTypeKeys();

    private RewardTypeKeys() {
    }

    public static final String loveUpgrade = "loveUpgrade";
    public static final String call = "call";
    public static final String gift = "gift";
    public static final String message = "message";
    public static final String girlGift = "girlGift";
    public static final String cpNickname = "cpNickname";
    public static final String cpAvatar = "cpAvatar";
    /**
     * This is lower-case "guard", while PurchaseSourceKeys uses "Guard", so the two are different
     * strings under equals.
     */
    public static final String guard = "guard";
    public static final String topRank = "topRank";
    /**
     * Unlike its static neighbours, this is a private non-final instance field, set only by its
     * initialiser in this class.
     */
    private String topCp = "topCp";
    public static final String superBigGift = "superBigGift";
    public static final String bigGift = "bigGift";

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

    /**
     * The same compile-time limit of 8 as in CoupleFeatureKeys, inlined into callers.
     */
    public static final int limit = 8;
}
