// Stand-in for ZEGO Express RTC's ZegoVideoStreamType (the SDK can't be had here): only the values
// the app uses.
package im.zego.zegoexpress.constants;

public enum ZegoVideoStreamType {
    SMALL, BIG
}
