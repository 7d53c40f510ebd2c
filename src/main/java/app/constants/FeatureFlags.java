package app.constants;

/**
 * Fixed at compile time; nothing keeps debugMode and releaseMode opposite to each other.
 */
public final class FeatureFlags {
    public static final FeatureFlags instance = new FeatureFlags();

    private FeatureFlags() {
    }

    private final boolean debugMode = false;

    public final boolean isDebugMode() {
        return this.debugMode;
    }

    private final boolean releaseMode = true;

    public final boolean isReleaseMode() {
        return this.releaseMode;
    }

}
