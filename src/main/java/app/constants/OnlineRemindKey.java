/*
 * Holds the single key "onlineRemind" in a private instance field, read through getOnlineRemind on
 * OnlineRemindKey.instance.
 */
package app.constants;

public final class OnlineRemindKey {
    public static final OnlineRemindKey instance = new OnlineRemindKey();

    private OnlineRemindKey() {
    }

    private final String onlineRemind = "onlineRemind";


    public final String getOnlineRemind() {
        return this.onlineRemind;
    }

}
