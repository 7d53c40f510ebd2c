// Stand-in for ZEGO Express RTC's IZegoPublisherTakeSnapshotCallback (the SDK can't be had here).
package im.zego.zegoexpress.callback;

import android.graphics.Bitmap;

public interface IZegoPublisherTakeSnapshotCallback {
    void onPublisherTakeSnapshotResult(int errorCode, Bitmap image);
}
