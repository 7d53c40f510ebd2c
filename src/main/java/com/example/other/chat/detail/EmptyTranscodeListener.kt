/*
 * Transcode callback with no follow-up work: it shows a debug toast on start, ignores a successful
 * result, and on error logs the message and shows a failure toast.
 */
package com.example.other.chat.detail

import com.example.config.DebugLogger
import com.example.config.ToastUtils
import java.io.File
import transcode.TranscodeListener as TranscodeCallback

internal class EmptyTranscodeListener : TranscodeCallback {
    override fun onStart() {
        ToastUtils.showIfDebug("start transcode")
    }

    override fun onSuccess(file: File?) {}
    override fun onError(e: Throwable?) {
        DebugLogger.debug("transcod2:", e?.localizedMessage.toString())
        ToastUtils.showToast("transcode img failed:" + e?.localizedMessage)
    }
}
