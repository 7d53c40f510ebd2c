// Stand-in for ZEGO Express RTC's ZegoPlayerMediaEvent (the SDK can't be had here): the app only
// names the
// type in handler overrides, and the stand-in engine reports none of these events.
package im.zego.zegoexpress.constants;

public enum ZegoPlayerMediaEvent {
}
