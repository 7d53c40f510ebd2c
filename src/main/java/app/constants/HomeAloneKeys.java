/*
 * Defines the keys "home" and "alone" as public static constants. The instance getters return the
 * same text but must be called on HomeAloneKeys.instance.
 */
package app.constants;

public final class HomeAloneKeys {
    public static final HomeAloneKeys instance = new HomeAloneKeys();

    private HomeAloneKeys() {
    }

    public static final String home = "home";
    public static final String alone = "alone";


    public final String getAlone() {
        return this.alone;
    }

    public final String getHome() {
        return this.home;
    }

}
