// Replaces CardStackView's StackFrom (not served): the side that the cards under the top one peek out from.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top
}
