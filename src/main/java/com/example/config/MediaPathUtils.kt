package com.example.config

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/** The file path behind a picked content uri, where the provider tells one; null otherwise. */
object MediaPathUtils {

    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val parts = docId.split(":")
                when (uri.authority) {
                    "com.android.externalstorage.documents" ->
                        if ("primary".equals(parts[0], ignoreCase = true) && parts.size > 1) {
                            @Suppress("DEPRECATION")
                            return Environment.getExternalStorageDirectory().toString() + "/" + parts[1]
                        }
                    "com.android.providers.downloads.documents" -> {
                        if (docId.startsWith("raw:")) return docId.removePrefix("raw:")
                        val id = docId.toLongOrNull() ?: return null
                        val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                        return column(context, contentUri, null, null)
                    }
                    "com.android.providers.media.documents" -> {
                        val collection = when (parts[0]) {
                            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            else -> return null
                        }
                        return column(context, collection, "_id=?", arrayOf(parts.getOrNull(1) ?: return null))
                    }
                }
                return null
            }
            if ("content".equals(uri.scheme, ignoreCase = true)) return column(context, uri, null, null)
        } catch (e: Exception) {
            AppLogger.error("MediaPathUtils", "no path for $uri: ${e.message}")
        }
        return null
    }

    @Suppress("DEPRECATION")
    private fun column(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0) return cursor.getString(index)
            }
        }
        return null
    }
}
