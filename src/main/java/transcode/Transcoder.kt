package transcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Compresses one picture before it is uploaded: it is decoded at no more than twice the 1280 px
 * long side, turned upright from its EXIF orientation, scaled to that side and written as a JPEG
 * into the target folder. A source smaller than ignoreBy KB, or one the filter rejects (gifs),
 * is handed back as it is. The work runs on a background thread; the listener hears on the main
 * thread.
 */
class Transcoder private constructor(private val context: Context) {
    private var source: Any? = null
    private var ignoreKb = 100
    private var targetDir: String? = null
    private var filter: ((String?) -> Boolean)? = null
    private var listener: TranscodeListener? = null
    private var pathListener: compress.TranscodeListener? = null
    private val main = Handler(Looper.getMainLooper())

    fun load(path: String?): Transcoder = apply { source = path }

    fun load(file: File): Transcoder = apply { source = file }

    fun load(uri: Uri): Transcoder = apply { source = uri }

    /** Sources up to this many KB are not compressed. */
    fun ignoreBy(kb: Int): Transcoder = apply { ignoreKb = kb }

    fun setTargetDir(dir: String?): Transcoder = apply { targetDir = dir }

    /** Only sources whose path passes are compressed. */
    fun filter(predicate: (String?) -> Boolean): Transcoder = apply { filter = predicate }

    fun setCompressListener(listener: TranscodeListener): Transcoder = apply { this.listener = listener }

    fun setCompressListener(listener: compress.TranscodeListener): Transcoder = apply { pathListener = listener }

    fun launch() {
        val src = source
        main.post { listener?.onStart() }
        Thread {
            try {
                val out = compress(src)
                main.post {
                    listener?.onSuccess(out)
                    pathListener?.onTranscodeComplete(out.path)
                }
            } catch (e: Throwable) {
                main.post {
                    listener?.onError(e)
                    pathListener?.onTranscodeFailed(sourcePath(src) ?: "")
                }
            }
        }.start()
    }

    private fun sourcePath(src: Any?): String? = when (src) {
        is File -> src.path
        is Uri -> if (src.scheme == null || src.scheme == "file") src.path else src.toString()
        is String -> if (src.startsWith("content:")) src else Uri.parse(src).let { if (it.scheme == "file") it.path else src }
        else -> null
    }

    private fun open(src: Any?): InputStream = when (src) {
        is File -> src.inputStream()
        is Uri -> if (src.scheme == "content" || src.scheme == "android.resource") {
            context.contentResolver.openInputStream(src) ?: error("can't open $src")
        } else File(src.path ?: error("no path in $src")).inputStream()
        is String -> if (src.startsWith("content:")) {
            context.contentResolver.openInputStream(Uri.parse(src)) ?: error("can't open $src")
        } else File(sourcePath(src)!!).inputStream()
        else -> error("nothing to compress")
    }

    private fun copyAsIs(src: Any?): File {
        val type = sourcePath(src)?.let { if (it.startsWith("content:")) context.contentResolver.getType(Uri.parse(it)) else null }
        val ext = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }?.let { ".$it" } ?: ""
        val dir = File(targetDir ?: context.cacheDir.path).apply { mkdirs() }
        val out = File(dir, System.currentTimeMillis().toString() + "_" + (Math.random() * 1000).toInt() + ext)
        open(src).use { input -> FileOutputStream(out).use { input.copyTo(it) } }
        return out
    }

    private fun length(src: Any?): Long {
        val path = sourcePath(src) ?: return Long.MAX_VALUE
        val file = File(path)
        return if (file.exists()) file.length() else Long.MAX_VALUE
    }

    private fun compress(src: Any?): File {
        val path = sourcePath(src)
        if (filter?.invoke(path) == false || length(src) <= ignoreKb * 1024L) {
            path?.let { if (File(it).exists()) return File(it) }
            return copyAsIs(src)
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(src).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            error("not a picture: $path")
        }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2
        }
        val decoded = open(src).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: error("can't decode $path")
        val rotation = open(src).use {
            when (ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        }
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height))
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postRotate(rotation)
        }
        val bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        val dir = File(targetDir ?: context.cacheDir.path).apply { mkdirs() }
        val out = File(dir, System.currentTimeMillis().toString() + "_" + (Math.random() * 1000).toInt() + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        if (bitmap !== decoded) decoded.recycle()
        bitmap.recycle()
        return out
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 80

        @JvmStatic
        fun with(context: Context?): Transcoder =
            Transcoder(context ?: com.example.config.AppContextHolder.appContext)
    }
}
