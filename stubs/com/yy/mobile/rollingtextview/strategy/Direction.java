// Replaces RollingText's Direction (com.yy.mobile.rollingtextview, not served): the way a character rolls.
package com.yy.mobile.rollingtextview.strategy;

public enum Direction {
    SCROLL_UP, SCROLL_DOWN
}
