/*
 * Names the auto and user sources; getAuto needs INSTANCE, and getUser is static and the only way
 * to read the private user field.
 */
package app.constants;

public final class UserSources {

    public static final UserSources INSTANCE = new UserSources();

    // user sources
    public static final String auto = "auto";

    private static final String user = "user";

    private UserSources() {
    }

    public final String getAuto() {
        return auto;
    }

    public static String getUser() {
        return user;
    }

}
