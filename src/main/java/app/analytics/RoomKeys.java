/*
 * Holds room type strings, both reached through instance getters on INSTANCE.
 */
package app.analytics;

/** Room type key constants. */
public final class RoomKeys {
    public static final RoomKeys INSTANCE = new RoomKeys();
    private RoomKeys() {}

    private static final String gameRoomKey = "game_room";
    private static final String chatRoomKey = "chat_room";

    public final String getChatRoom() {
        return chatRoomKey;
    }

    public final String getGameRoom() {
        return gameRoomKey;
    }
}
