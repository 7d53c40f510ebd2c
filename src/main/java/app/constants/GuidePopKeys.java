/*
 * Keeps four guide popup key strings; every field is private, so callers read them only through
 * the instance getters on INSTANCE.
 */
package app.constants;

/**
 * Guide pop and related keys
 */
public final class GuidePopKeys {

    public static final GuidePopKeys INSTANCE = new GuidePopKeys();

    /**
     * Values are snake case strings; equals compares them exactly, so case and underscores matter.
     */
    private static final String claimGuidePopKey = "claim_guide_pop";
    private static final String unlockedRewardPopKey = "unlocked_reward_pop";
    private static final String firstShowGuideKey = "first_show_guide";
    private static final String clickUnlockBtnKey = "click_unlock_btn";


    private GuidePopKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getClaimGuidePopKey() {
        return claimGuidePopKey;
    }
    public String getClickUnlockBtnKey() {
        return clickUnlockBtnKey;
    }
    public String getFirstShowGuideKey() {
        return firstShowGuideKey;
    }
    public String getUnlockedRewardPopKey() {
        return unlockedRewardPopKey;
    }

}
