/*
 * Offers the fan content keys fansContentList and groupChat as public static constants. The same
 * text comes back from instance getters, which must be called on FansContentKeys.instance.
 */
package app.constants;

public final class FansContentKeys {
    public static final FansContentKeys instance = new FansContentKeys();

    private FansContentKeys() {
    }

    public static final String fansContentList = "fansContentList";
    public static final String groupChat = "groupChat";
    private final String authorProfile = "authorProfile";


    public final String getFansContentList() {
        return this.fansContentList;
    }

    public final String getGroupChat() {
        return this.groupChat;
    }

}
