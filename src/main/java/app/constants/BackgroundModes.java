/*
 * Names three background modes; manually and appBackground are read through INSTANCE getters,
 * while back1v1 is private and reachable only through the static getBack1v1.
 */
package app.constants;

public final class BackgroundModes {

    public static final BackgroundModes INSTANCE = new BackgroundModes();

    // background modes
    public static final String manually = "manually";

    private static final String back1v1 = "back1v1";

    public static final String appBackground = "appBackground";

    private BackgroundModes() {
    }

    public final String getManually() {
        return manually;
    }

    public static String getBack1v1() {
        return back1v1;
    }

    public final String getAppBackground() {
        return appBackground;
    }

}
