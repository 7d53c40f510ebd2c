// Stand-in for ZEGO Express RTC's ZegoPlayStreamQuality (the SDK can't be had here).
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoStreamQualityLevel;

public class ZegoPlayStreamQuality {
    public ZegoStreamQualityLevel level;
}
