/*
 * Holds the loveUpgrade key as a public field with an INSTANCE getter.
 */
package app.constants;

public final class UpgradeKeys {

    public static final UpgradeKeys INSTANCE = new UpgradeKeys();

    // upgrade keys
    public static final String loveUpgrade = "loveUpgrade";

    private UpgradeKeys() {
    }

    public final String getLoveUpgrade() {
        return loveUpgrade;
    }

}
