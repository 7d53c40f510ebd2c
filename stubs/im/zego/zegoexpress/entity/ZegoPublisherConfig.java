// Stand-in for ZEGO Express RTC's ZegoPublisherConfig (the SDK can't be had here).
package im.zego.zegoexpress.entity;

public class ZegoPublisherConfig {
    public String roomID;
}
