/*
 * Receives the outcome of an image transcode and hands the image to the fragment's upload method,
 * unless the shared upload-state map already holds true for this key. Both outcomes upload:
 * failure sends the original path, and success sends the transcoded file's path. Path, width and
 * height are read from Ref holders when the callback fires, so they carry whatever values the
 * caller holds at that moment.
 */
package com.example.other.author

import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.ToastUtils
import java.io.File
import kotlin.jvm.internal.Ref
import transcode.TranscodeListener as TranscodeCallback

class ImageTranscodeCallback(
    private val key : String,
    private val fragment : UserFragment,
    private val path : Ref.ObjectRef<String>,
    private val cover : String,
    private val width: Ref.ObjectRef<String>,
    private val height: Ref.ObjectRef<String>,
    private val duration: Ref.LongRef
                            ) : TranscodeCallback {
    override fun onStart() {
        ToastUtils.showIfDebug("start transcode")
    }

    override fun onError(throwable: Throwable?) {
        throwable?.localizedMessage?.let { AppLogger.debug("transcod2:", it) }
        ToastUtils.showToast("transcode img failed:"+throwable?.localizedMessage)
        // A true entry for this key stops here; a missing entry (null) or false goes on to upload.
        val flag = CommonConfig.getInstance().getUploadStates().get(key) as Boolean?
        if (flag == true){
            return
        }
        // toInt throws NumberFormatException if the width or height string is not a plain integer.
        fragment.uploadToAliYunWithImg(key, path.element, cover, width.element.toInt(), height.element.toInt(), duration.element )
    }

    override fun onSuccess(
        transcodedFile: File?) {
        AppLogger.debug("transcode2:",  "" + transcodedFile?.absolutePath)
        val flag = CommonConfig.getInstance().getUploadStates().get(key) as Boolean?
        if (flag == true){
            return
        }
        // A null transcoded file falls back to the original path.
        fragment.uploadToAliYunWithImg(key, transcodedFile?.path ?: path.element, cover, width.element.toInt(), height.element.toInt(), duration.element )
    }

}
