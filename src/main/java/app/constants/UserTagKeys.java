/*
 * Keeps user tag strings read through static getters, so no INSTANCE is needed.
 */
package app.constants;

/**
 * Provides some user tag variables
 */
public final class UserTagKeys {

    public static final UserTagKeys INSTANCE = new UserTagKeys();

    public static final String host = "host";
    private static final String normal = "normal";
    public static final String bigUser = "bigUser";
    /**
     * Camel case, unlike the chat_girl page value in PageKeys, so the two never compare equal.
     */
    public static final String chatGirl = "chatGirl";


    private UserTagKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getBigUser() {
        return bigUser;
    }
    public static String getChatGirl() {
        return chatGirl;
    }
    public static String getHost() {
        return host;
    }

}
