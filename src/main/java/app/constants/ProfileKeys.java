package app.constants;

/**
 * "profile" is a prefix of "profileResource", so only equals, not startsWith, separates them.
 */
public final class ProfileKeys {

    public static final ProfileKeys INSTANCE = new ProfileKeys();

    // profile keys
    private static final String profile = "profile";

    private static final String profileResource = "profileResource";

    private static final String chatMessage = "chatMessage";

    private static final String live = "live";

    private ProfileKeys() {
    }

    public final String getProfile() {
        return profile;
    }

    public final String getProfileResource() {
        return profileResource;
    }

    public final String getChatMessage() {
        return chatMessage;
    }

    public final String getLive() {
        return live;
    }

}
