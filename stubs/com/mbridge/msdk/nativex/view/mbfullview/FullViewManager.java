// Stand-in for Mintegral's FullViewManager (the Mintegral ad SDK isn't served here): shows a view
// full size in the given container.
package com.mbridge.msdk.nativex.view.mbfullview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class FullViewManager {
    private static FullViewManager instance;

    public static synchronized FullViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new FullViewManager();
        }
        return instance;
    }

    public void showFullView(View view, ViewGroup container) {
        if (view == null || container == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
