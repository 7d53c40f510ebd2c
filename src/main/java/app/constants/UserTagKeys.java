package app.constants;

/**
 * Provides some user tag variables
 */
public final class UserTagKeys {

    public static final UserTagKeys INSTANCE = new UserTagKeys();

    private static final String host = "host";
    /**
     * "normal" also equals the normal type value in GiftTypeKeys, so the string alone does not
     * name its set.
     */
    private static final String normal = "normal";
    private static final String bigUser = "bigUser";
    private static final String chatGirl = "chatGirl";


    private UserTagKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getBigUser() {
        return bigUser;
    }
    public String getChatGirl() {
        return chatGirl;
    }
    public String getHost() {
        return host;
    }

}
