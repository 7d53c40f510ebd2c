// Stand-in for ZEGO Express RTC's ZegoStreamQualityLevel (the SDK can't be had here): a higher
// value is a worse stream.
package im.zego.zegoexpress.constants;

public enum ZegoStreamQualityLevel {
    BAD(3);

    private final int value;

    ZegoStreamQualityLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
