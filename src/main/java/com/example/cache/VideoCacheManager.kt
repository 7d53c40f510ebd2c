package com.example.cache

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.example.config.AppContextHolder
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * Downloads videos ahead of playback into the app's cache folder, so a player can be handed the
 * local file first (see [preload]); [Companion.preload] warms Glide's cache with an image.
 */
class VideoCacheManager private constructor() {

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Caches the video at [url] under [key] (the URL itself when null), sending [headers] with
     * the request. [callback] gets the cached file's URI on the main thread once it is on disk,
     * at once when it already is; it is not called when the download fails.
     */
    fun preload(
        context: Context?,
        url: String?,
        key: String?,
        headers: Map<String, String>?,
        callback: ((String?) -> Unit)?
    ) {
        if (context == null || url.isNullOrEmpty() || !url.startsWith("http")) return
        val dir = File(context.cacheDir, CACHE_DIR)
        val file = File(dir, md5(if (key.isNullOrEmpty()) url else key))
        if (file.length() > 0) {
            deliver(callback, file)
            return
        }
        executor.execute {
            // Another request for the same video may have finished while this one waited.
            if (file.length() > 0) {
                deliver(callback, file)
                return@execute
            }
            val part = File(dir, file.name + ".part")
            try {
                dir.mkdirs()
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                try {
                    connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
                } finally {
                    connection.disconnect()
                }
                if (part.length() > 0 && part.renameTo(file)) {
                    deliver(callback, file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                part.delete()
            }
        }
    }

    private fun deliver(callback: ((String?) -> Unit)?, file: File) {
        if (callback != null) {
            mainHandler.post { callback(file.toURI().toString()) }
        }
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private const val CACHE_DIR = "video-cache"
        private const val TIMEOUT_MS = 15_000

        @Volatile
        private var instance: VideoCacheManager? = null

        @JvmStatic
        fun getInstance(): VideoCacheManager =
            instance ?: synchronized(this) { instance ?: VideoCacheManager().also { instance = it } }

        /** Loads the image at [url] (an avatar or a cover) into Glide's cache ahead of its display. */
        @JvmStatic
        fun preload(url: String?) {
            if (url.isNullOrEmpty()) return
            Glide.with(AppContextHolder.appContext).load(url).preload()
        }
    }
}
