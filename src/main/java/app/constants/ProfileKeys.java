/*
 * Names profile-related keys as public fields; getProfile and liveRoomProfile are static, the rest
 * need INSTANCE, and liveRoomProfile returns a literal rather than a field.
 */
package app.constants;

public final class ProfileKeys {

    public static final ProfileKeys INSTANCE = new ProfileKeys();

    // profile keys
    public static final String profile = "profile";

    public static final String profileResource = "profileResource";

    public static final String chatMessage = "chatMessage";

    /**
     * "live" is also the text of the live fields in LiveKeys and LiveStatus.
     */
    public static final String live = "live";

    private ProfileKeys() {
    }

    public static String getProfile() {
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

    public static String liveRoomProfile() {
        return "liveRoomProfile";
    }
}
