/*
 * Transcode callback for a video cover that uploads the cover through the fragment whatever the
 * outcome. It uses the transcoded file when one is produced, and otherwise the original path held
 * in the Ref.
 */
package com.example.other.chat.detail

import com.example.config.DebugLogger
import com.example.config.ToastUtils
import com.example.config.model.ChatItem
import java.io.File
import kotlin.jvm.internal.Ref
import transcode.TranscodeListener as TranscodeCallback

internal class CoverTranscodeListener(private val fragment: ChatFragment, private val pathRef: Ref.ObjectRef<*>, private val key: String, private val item: ChatItem) : TranscodeCallback {
    override fun onStart() {
        ToastUtils.showIfDebug("start transcode")
    }

    override fun onSuccess(file: File?) {
        val path = file?.path ?: pathRef.element as String
        fragment.uploadVideoCover(path, key, "", item)
    }

    override fun onError(e: Throwable?) {
        DebugLogger.debug("transcod2:", e?.localizedMessage.toString())
        ToastUtils.showToast("transcode img failed:" + e?.localizedMessage)
        // On failure the untranscoded original is uploaded, so a failed transcode still sends a
        // cover; the Ref's element must be a String.
        fragment.uploadVideoCover(pathRef.element as String, key, "", item)
    }
}
