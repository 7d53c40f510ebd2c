// Stand-in for ZEGO Express RTC's ZegoBeautifyFeature (the SDK can't be had here): bit flags that
// enableBeautify takes OR-ed together.
package im.zego.zegoexpress.constants;

public enum ZegoBeautifyFeature {
    POLISH(1), SKIN_WHITEN(4);

    private final int value;

    ZegoBeautifyFeature(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
