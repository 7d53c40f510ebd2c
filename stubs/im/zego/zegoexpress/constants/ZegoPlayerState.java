// Stand-in for ZEGO Express RTC's ZegoPlayerState (the SDK can't be had here): only the values the
// app uses.
package im.zego.zegoexpress.constants;

public enum ZegoPlayerState {
    NO_PLAY, PLAY_REQUESTING, PLAYING
}
