// Stand-in for ZEGO Express RTC's ZegoBeautifyOption (the SDK can't be had here).
package im.zego.zegoexpress.entity;

public class ZegoBeautifyOption {
    public double polishStep;
    public double whitenFactor;
}
