/*
 * Resolves per-category folders under one app storage root and creates each folder on demand.
 * init(context) must run before getDirPath, because every path is built by concatenating onto
 * rootPath.
 */
package com.example.config

import android.content.Context
import android.text.TextUtils
import java.io.File

object DirsUtils {
    @JvmField
    val instance: DirsUtils = this

    private var tag = "DirsUtils"
    private var rootPath: String? = null

    /**
     * Known ids map to fixed lowercase folder names, and any other id is used as the folder name
     * itself. For example, root "/data/files/" with "GIFMP4" gives "/data/files/gifmp4/".
     */
    fun getDirPath(id: String): String {
        var path: String
        path = when (id) {
            "PIC" -> rootPath + "pic" + File.separator
            "VIDEO" -> rootPath + "video" + File.separator
            "CHOSEN_MEDIA" -> rootPath + "chosen_media" + File.separator
            "GIFMP4" -> rootPath + "gifmp4" + File.separator
            else -> rootPath + id + File.separator
        }

        if (!TextUtils.isEmpty(path) &&!path.endsWith(File.separator)) {
            path += File.separator
        }

        val file = File(path)

        if(!file.exists()) {
            try {
                // A failure here is only logged, and the path is returned whether or not the
                // folder now exists.
                file.mkdirs()
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return path
    }

    fun init(context: Context) {
        // Falls back to the internal cache dir when external files storage is unavailable.
        var path = context.getExternalFilesDir(null)
        if (path == null) {
            path = context.cacheDir
        }

        rootPath = path?.absolutePath + File.separator
        DebugLogger.info(tag, "rootPath " + rootPath)
    }
}
