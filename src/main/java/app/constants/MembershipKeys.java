/*
 * Keeps membership tier strings and a limit; the fields are read through static getters, while
 * bronze, silver and gold return literals directly.
 */
package app.constants;

/**
 * Membership Keys
 */
public final class MembershipKeys {

    public static final MembershipKeys INSTANCE = new MembershipKeys();

    private static String free = "free";
    private static String royal = "royal";
    private static String elite = "elite";
    private static String upgradePass = "upgradePass";

    public static final int MAX_COUNT = 8;

    private MembershipKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getElite() {
        return elite;
    }
    public static String getRoyal() {
        return royal;
    }
    public static String getUpgradePass() {
        return upgradePass;
    }

    /**
     * These three have no backing field; bronze and silver match MedalLevels text, but gold
     * differs from MedalLevels.golden.
     */
    public static String bronze() {
        return "bronze";
    }
    public static String silver() {
        return "silver";
    }
    public static String gold() {
        return "gold";
    }
}
