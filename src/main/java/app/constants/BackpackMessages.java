/*
 * Holds two backpack strings, a readable error message and a capitalized "BackPack" label; one has
 * an instance getter and the other a static one.
 */
package app.constants;

public final class BackpackMessages {

    public static final BackpackMessages INSTANCE = new BackpackMessages();

    // backpack messages
    public static final String invalidProps = "Invalid props";

    public static final String backPack = "BackPack";

    private BackpackMessages() {
    }

    public final String getInvalidProps() {
        return invalidProps;
    }

    public static String getBackPack() {
        return backPack;
    }

}
