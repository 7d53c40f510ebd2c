// Replaces RollingText's CharOrderStrategy (com.yy.mobile.rollingtextview, not served): the type of a rolling
// strategy that RollingTextView.setCharStrategy takes; the app's strategies implement it.
package com.yy.mobile.rollingtextview.strategy;

public interface CharOrderStrategy {
}
