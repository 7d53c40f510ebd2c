// Stand-in for ZEGO Express RTC's ZegoRoomConfig (the SDK can't be had here).
package im.zego.zegoexpress.entity;

public class ZegoRoomConfig {
    public boolean isUserStatusNotify;
}
