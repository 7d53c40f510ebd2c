/*
 * Holds the "open_1" key as a public field with a static getter.
 */
package app.constants;

public final class OpenKeys {

    public static final OpenKeys INSTANCE = new OpenKeys();

    // open keys
    public static final String open1 = "open_1";

    private OpenKeys() {
    }

    public static String getOpen1() {
        return open1;
    }

}
