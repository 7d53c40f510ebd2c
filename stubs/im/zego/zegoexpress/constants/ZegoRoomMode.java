// Stand-in for ZEGO Express RTC's ZegoRoomMode (the SDK can't be had here): only the values the app
// uses.
package im.zego.zegoexpress.constants;

public enum ZegoRoomMode {
    MULTI_ROOM
}
