/*
 * Fixes the build mode as two private boolean constants, with debug set to false and release set
 * to true. They can only be read through static getters, so switching modes means editing these
 * values and rebuilding.
 */
package app.constants;

public final class FeatureFlags {
    public static final FeatureFlags instance = new FeatureFlags();

    private FeatureFlags() {
    }

    private static final boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }

    private static final boolean releaseMode = true;

    public static boolean isReleaseMode() {
        return releaseMode;
    }

}
