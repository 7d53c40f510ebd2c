// Replaces CardStackView's Duration (not served): swipe animation lengths in ms.
package com.yuyakaido.android.cardstackview;

public enum Duration {
    Slow(500);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
