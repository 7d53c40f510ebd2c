// Stand-in for ZEGO Express RTC's ZegoPublisherState (the SDK can't be had here): only the values
// the app uses.
package im.zego.zegoexpress.constants;

public enum ZegoPublisherState {
    NO_PUBLISH, PUBLISH_REQUESTING, PUBLISHING
}
