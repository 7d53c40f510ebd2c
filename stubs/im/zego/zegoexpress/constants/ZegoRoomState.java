// Stand-in for ZEGO Express RTC's ZegoRoomState (the SDK can't be had here): only the values the
// app uses.
package im.zego.zegoexpress.constants;

public enum ZegoRoomState {
    DISCONNECTED, CONNECTING, CONNECTED
}
