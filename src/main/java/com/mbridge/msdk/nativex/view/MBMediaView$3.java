/*
 * Passes the clicked view's context to access$11100 on its MBMediaView; an exception is logged by
 * message, so a failure never leaves the click dispatch.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.SameLogTool;
import com.mbridge.msdk.widget.SafeClickListener;

final class MBMediaView$3 extends SafeClickListener
{
    final /* synthetic */ MBMediaView mediaView;
    
    MBMediaView$3(final MBMediaView mediaView) {
        this.mediaView = mediaView;
    }
    
    @Override
    protected final void onSafeClick(final View view) {
        try {
            MBMediaView.access$11100(this.mediaView, view.getContext());
        }
        catch (final Exception ex) {
            SameLogTool.logError("MBMediaView", ex.getMessage());
        }
    }
}
