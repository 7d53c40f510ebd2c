// Replaces CardStackView's SwipeableMethod (not served): cards leave both by swipe() and by drag.
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {
    AutomaticAndManual
}
