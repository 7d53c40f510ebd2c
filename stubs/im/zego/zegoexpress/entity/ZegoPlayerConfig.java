// Stand-in for ZEGO Express RTC's ZegoPlayerConfig (the SDK can't be had here).
package im.zego.zegoexpress.entity;

public class ZegoPlayerConfig {
    public String roomID;
    public ZegoCDNConfig cdnConfig;
}
