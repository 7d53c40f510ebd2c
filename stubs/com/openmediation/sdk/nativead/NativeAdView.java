// Stand-in for OpenMediation's NativeAdView (the ad SDK can't be had here): the layout that holds
// a native ad's parts.
package com.openmediation.sdk.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class NativeAdView extends RelativeLayout {
    private View titleView;
    private View descView;
    private View callToActionView;
    private MediaView mediaView;
    private AdIconView adIconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public void setDescView(View view) {
        descView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setAdIconView(AdIconView view) {
        adIconView = view;
    }
}
