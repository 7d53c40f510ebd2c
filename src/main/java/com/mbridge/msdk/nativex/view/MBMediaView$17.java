/*
 * Runs access$11700 on its MBMediaView for every click, with no condition and no error handling.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

final class MBMediaView$17 implements View.OnClickListener
{
    final /* synthetic */ MBMediaView mediaView;
    
    MBMediaView$17(final MBMediaView mediaView) {
        this.mediaView = mediaView;
    }
    
    @Override
    public final void onClick(final View view) {
        MBMediaView.access$11700(this.mediaView);
    }
}
