/*
 * Turns a publisher snapshot into a content check. The bitmap goes to ScreenCaptureUtils, whose
 * callback yields an image URL. That URL is sent to the pictureScan API on an IO thread. Back on
 * the main thread, a successful response shows a civilized-behaviour reminder with the server's
 * text and countdown.
 */
package com.brasabex.video.live.live

import android.graphics.Bitmap
import app.capture.ScreenCaptureUtils
import app.constants.VideoCallShotKeys
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.DebugLogger
import com.example.config.model.CommonResponseT
import com.example.config.model.PictureScanResult
import com.example.other.play.PlayVideoNewActivity
import im.zego.zegoexpress.callback.IZegoPublisherTakeSnapshotCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SnapshotCallback(private val activity: LiveActivityMatchX) :
    IZegoPublisherTakeSnapshotCallback {
    private fun scanPicture(
        activity: LiveActivityMatchX,
        imageUrl: String?
    ) {

        DebugLogger.error(PlayVideoNewActivity.TAG, "imageUrl:${imageUrl}")

        // A null URL from the capture step ends the flow without any network call.
        if (imageUrl == null) return

        ApiProvider.getApi().pictureScan(
            imageUrl, VideoCallShotKeys.videoCallShot
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { t -> showScanResult(activity, t) },
                { error: Throwable -> logError(error) })
    }

    private fun showScanResult(activity: LiveActivityMatchX, t: CommonResponseT<PictureScanResult>) {
        // Only code 0 with data shows the reminder; missing text or countdown fall back to empty
        // and 0.
        if (t.code == 0 && null != t.data) {
            PopuWindowsHint.showCivilizedBehaviorReminder(
                activity,
                t.data?.remindText ?: "",
                t.data?.countdown ?: 0
            )
        }
    }

    private fun logError(error: Throwable) {
        error.printStackTrace()
    }

    override fun onPublisherTakeSnapshotResult(errorCode: Int, bitmap: Bitmap?) {
        // A null bitmap is ignored, and errorCode is not checked.
        bitmap?.let {
            ScreenCaptureUtils.capture(it, activity) { imageUrl: String? ->
                scanPicture(
                    activity,
                    imageUrl
                )
            }
        }

    }
}
