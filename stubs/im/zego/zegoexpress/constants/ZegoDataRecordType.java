// Stand-in for ZEGO Express RTC's ZegoDataRecordType (the SDK can't be had here): only the values
// the app uses.
package im.zego.zegoexpress.constants;

public enum ZegoDataRecordType {
    AUDIO_AND_VIDEO
}
