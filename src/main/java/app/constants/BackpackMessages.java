package app.constants;

public final class BackpackMessages {

    public static final BackpackMessages INSTANCE = new BackpackMessages();

    // backpack messages
    private static final String invalidProps = "Invalid props";

    /**
     * "BackPack" has a capital P, unlike the lowercase "backpack" in FeatureKeys, so equals tells
     * them apart.
     */
    private static final String backPack = "BackPack";

    private BackpackMessages() {
    }

    public final String getInvalidProps() {
        return invalidProps;
    }

    public final String getBackPack() {
        return backPack;
    }

}
