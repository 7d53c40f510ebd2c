// Stand-in for ZEGO Express RTC's ZegoDataRecordConfig (the SDK can't be had here).
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoDataRecordType;

public class ZegoDataRecordConfig {
    public String filePath;
    public ZegoDataRecordType recordType;
}
