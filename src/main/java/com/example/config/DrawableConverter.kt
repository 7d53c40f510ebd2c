package com.example.config

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import java.io.File
import java.io.FileOutputStream

/** Turns drawables into bitmaps and saves bitmaps (video covers) as JPEG files in the cache. */
object DrawableConverter {
    @JvmField
    val instance: DrawableConverter = this

    fun toBitmap(drawable: Drawable): Bitmap = SystemUtil.drawableToBitmap(drawable)

    /**
     * Writes [bitmap] to a new JPEG in the app cache on a pool thread; [onSaved] gets its path and
     * the time it was written, [onError] the failure. Both run on the main thread.
     */
    fun saveBitmap(bitmap: Bitmap, onSaved: (String, Long) -> Unit, onError: (Throwable) -> Unit) {
        ThreadUtil.runOnPoolThread {
            try {
                val dir = File(AppContextHolder.appContext.cacheDir, "covers").apply { mkdirs() }
                val time = System.currentTimeMillis()
                val file = File(dir, "cover_$time.jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                ThreadUtil.runOnMainThread { onSaved(file.absolutePath, time) }
            } catch (e: Exception) {
                ThreadUtil.runOnMainThread { onError(e) }
            }
        }
    }

    fun convert(bitmap: Bitmap, onSaved: (String, Long) -> Unit, onError: (Throwable) -> Unit) =
        saveBitmap(bitmap, onSaved, onError)
}
