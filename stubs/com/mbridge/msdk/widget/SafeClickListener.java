// Stand-in for Mintegral's SafeClickListener (the Mintegral ad SDK isn't served here): a click
// listener that ignores a second click arriving within half a second of the last one.
package com.mbridge.msdk.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClick;

    protected abstract void onSafeClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= 500) {
            lastClick = now;
            onSafeClick(view);
        }
    }
}
