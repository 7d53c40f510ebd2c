// Stand-in for ZEGO Express RTC's ZegoCDNConfig (the SDK can't be had here).
package im.zego.zegoexpress.entity;

public class ZegoCDNConfig {
    public String url;
}
