package com.example.config

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.constants.ResultStates
import com.example.config.model.OutfitAnimationModel
import com.example.config.model.gift.GiftModel
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Local files of the app's animations and media: gift and outfit animations are downloaded once
 * into the animation folder (bundled ones are copied from the assets), cache keys ignore the
 * changing query of signed links, and pictures and videos are saved to the gallery.
 *
 * Work runs on the pool thread; every callback runs on the main thread.
 */
class AnimFileManager private constructor() {

    fun normalizeUrl(url: String?): String = Companion.normalizeUrl(url)

    fun buildCacheKey(url: String?): String = Companion.buildCacheKey(url)

    /** Avatars compare by their link without the query. */
    object AnimFileManagerHolder {
        fun normalizeAvatar(url: String?): String = normalizeUrl(url)
    }

    companion object {
        private const val TAG = "AnimFileManager"

        @JvmField
        val instance = AnimFileManager()

        val holder: AnimFileManager
            get() = instance

        private val client by lazy { OkHttpClient() }

        // ---------------------------------------------------------------- keys and paths

        /** The link without its query and fragment, so signed links of one file match. */
        fun normalizeUrl(url: String?): String {
            if (url.isNullOrEmpty()) return ""
            return url.substringBefore('#').substringBefore('?')
        }

        fun buildCacheKey(url: String?): String = normalizeUrl(url)

        private fun animDir(): String = DirsUtils.getDirPath("GIFMP4")

        /** Where the file of [url] is kept once downloaded. */
        fun getCachePath(url: String?): String {
            val key = Md5Hash.md5(normalizeUrl(url)) ?: normalizeUrl(url).hashCode().toString()
            val ext = normalizeUrl(url).substringAfterLast('/').substringAfterLast('.', "")
            return animDir() + File.separator + key + if (ext.isNotEmpty() && ext.length <= 5) ".$ext" else ""
        }

        /** The picture file of the outfit [id]. */
        fun getFilePath(id: String): String = animDir() + File.separator + "outfit_" + id

        fun getAnimFilePath(id: String): String = getFilePath(id)

        fun deleteCache(path: String?) {
            if (!path.isNullOrEmpty()) File(path).delete()
        }

        fun deleteFile(path: String?) = deleteCache(path)

        // ---------------------------------------------------------------- assets and downloads

        fun hasFile(context: Context, name: String): Boolean = hasAssetFile(context, name)

        /** True when [name] is bundled in the assets. */
        fun hasAssetFile(context: Context, name: String): Boolean = try {
            context.assets.open(name).close()
            true
        } catch (e: Exception) {
            false
        }

        private fun copyStream(input: InputStream, target: File) {
            target.parentFile?.mkdirs()
            val temp = File(target.path + ".part")
            input.use { inp -> FileOutputStream(temp).use { inp.copyTo(it) } }
            if (!temp.renameTo(target)) {
                temp.copyTo(target, overwrite = true)
                temp.delete()
            }
        }

        /** Downloads [url] into [target] unless it is there already; false on failure. */
        private fun download(url: String?, target: File): Boolean {
            if (url.isNullOrEmpty()) return false
            if (target.exists() && target.length() > 0) return true
            return try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) return false
                    copyStream(body.byteStream(), target)
                    true
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "download failed $url: ${e.message}")
                false
            }
        }

        private fun background(work: () -> Unit, done: () -> Unit) {
            ThreadUtil.runOnPoolThread {
                try {
                    work()
                } catch (e: Exception) {
                    AppLogger.error(TAG, "file work failed: ${e.message}")
                }
                ThreadUtil.runOnMainThread { done() }
            }
        }

        /** Copies the bundled [names] into [dir]. */
        fun copyAssetFiles(context: Context, dir: String, names: Array<String>, onDone: () -> Unit) =
            background({
                for (name in names) {
                    val target = File(dir, name)
                    if (!target.exists()) copyStream(context.assets.open(name), target)
                }
            }, onDone)

        fun copyFiles(context: Context, dir: String, names: Array<String>, onDone: () -> Unit) =
            copyAssetFiles(context, dir, names, onDone)

        /** Makes [files] present in [dir]: a link is downloaded, a name copied from the assets. */
        fun downloadFiles(context: Context, dir: String, files: Array<String>, onDone: () -> Unit) =
            background({
                for (file in files) {
                    if (file.startsWith("http")) {
                        download(file, File(getCachePath(file)))
                    } else {
                        val target = File(dir, file)
                        if (!target.exists() && hasAssetFile(context, file)) copyStream(context.assets.open(file), target)
                    }
                }
            }, onDone)

        fun prepareFiles(context: Context, dir: String, files: Array<String>, onDone: () -> Unit) =
            downloadFiles(context, dir, files, onDone)

        fun loadAnimFiles(context: Context, dir: String, files: Array<String>, onDone: () -> Unit) =
            downloadFiles(context, dir, files, onDone)

        // ---------------------------------------------------------------- gift and outfit animations

        /**
         * Where a gift's animation is kept: its own local path if it has one, else the gift file
         * path of its name (where [GiftImageLoader.isGiftCached] and the players look), else a
         * cache file named after its url.
         */
        private fun giftTarget(gift: GiftModel): File {
            val local: String? = gift.MP4Locacl
            val name: String? = gift.name
            return File(
                when {
                    !local.isNullOrEmpty() -> local
                    !name.isNullOrEmpty() -> GiftImageLoader.getGiftFilePath(name)
                    else -> getCachePath(gift.animationUrl)
                }
            )
        }

        /** Downloads the animations of [gifts]. */
        fun loadGiftAnims(context: Context, gifts: List<GiftModel>, onDone: () -> Unit) =
            background({ gifts.forEach { download(it.animationUrl, giftTarget(it)) } }, onDone)

        fun copyGiftFiles(context: Context, gifts: List<GiftModel>, onDone: () -> Unit) = loadGiftAnims(context, gifts, onDone)

        fun showAnimations(context: Context, gifts: List<GiftModel>, onReady: () -> Unit) = loadGiftAnims(context, gifts, onReady)

        private fun loadOutfit(model: OutfitAnimationModel) {
            download(model.imageUrl, File(getFilePath(model.id.toString())))
            download(model.animationUrl, File(getCachePath(model.animationUrl)))
        }

        /** Downloads the picture and the animation of each outfit. */
        fun preload(context: Context, outfits: List<OutfitAnimationModel>, onReady: () -> Unit) =
            background({ outfits.forEach { loadOutfit(it) } }, onReady)

        fun ensureFiles(context: Context, outfits: List<OutfitAnimationModel>, onReady: () -> Unit) =
            background({ outfits.forEach { loadOutfit(it) } }, onReady)

        fun downloadOutfitAnimations(context: Context, model: OutfitAnimationModel?, onReady: () -> Unit) =
            background({ model?.let { loadOutfit(it) } }, onReady)

        // ---------------------------------------------------------------- uris and paths

        /** A content uri other apps may read, through the app's file provider. */
        fun getFileUri(context: Context, file: File): Uri? = try {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            Uri.fromFile(file)
        }

        fun toUri(context: Context, path: String?): Uri? = if (path.isNullOrEmpty()) null else getFileUri(context, File(path))

        fun toUri(context: Context, file: File?): Uri? = file?.let { getFileUri(context, it) }

        fun getPathFromUri(context: Context, uri: Uri): String? = MediaPathUtils.getPath(context, uri)

        /**
         * A local path for [uri]: its file when it has one, else a copy in the cache. [onResult]
         * gets the path; [onError] the failure.
         */
        fun resolveFile(context: Context, uri: Uri, onResult: (String?) -> Unit, onError: (Throwable) -> Unit) {
            ThreadUtil.runOnPoolThread {
                try {
                    val path = MediaPathUtils.getPath(context, uri)?.takeIf { File(it).canRead() } ?: run {
                        val target = File(context.cacheDir, "picked_" + System.currentTimeMillis())
                        context.contentResolver.openInputStream(uri)?.let { copyStream(it, target) }
                        target.absolutePath
                    }
                    ThreadUtil.runOnMainThread { onResult(path) }
                } catch (e: Exception) {
                    ThreadUtil.runOnMainThread { onError(e) }
                }
            }
        }

        // ---------------------------------------------------------------- gallery

        private fun insert(context: Context, name: String, mime: String, video: Boolean, write: (java.io.OutputStream) -> Unit): Boolean {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
                put(MediaStore.MediaColumns.RELATIVE_PATH, if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
            }
            val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val uri = context.contentResolver.insert(collection, values) ?: return false
            context.contentResolver.openOutputStream(uri)?.use(write) ?: return false
            return true
        }

        /** Saves [bitmap] to the gallery; true when it was written. */
        fun saveBitmap(context: Context, bitmap: Bitmap): Boolean = try {
            insert(context, "IMG_${System.currentTimeMillis()}.jpg", "image/jpeg", false) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "save picture failed: ${e.message}")
            false
        }

        fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Boolean = saveBitmap(context, bitmap)

        /** Downloads the picture at [url] into the gallery; [onResult] gets success or failed. */
        fun saveImage(context: Context, url: String, onResult: (String?) -> Unit) {
            val file = File(context.cacheDir, "save_" + System.currentTimeMillis())
            var ok = false
            background({
                ok = download(url, file) && insert(context, "IMG_${System.currentTimeMillis()}.jpg", "image/jpeg", false) { out ->
                    file.inputStream().use { it.copyTo(out) }
                }
                file.delete()
            }, { onResult(if (ok) ResultStates.success else ResultStates.failed) })
        }

        /** Downloads the video at [url] into the gallery and tells the user how it went. */
        fun saveVideo(context: Context, url: String) {
            val file = File(context.cacheDir, "save_" + System.currentTimeMillis())
            var ok = false
            background({
                ok = download(url, file) && insert(context, "VID_${System.currentTimeMillis()}.mp4", "video/mp4", true) { out ->
                    file.inputStream().use { it.copyTo(out) }
                }
                file.delete()
            }, { ToastUtils.showToast(if (ok) "Saved" else "Save failed") })
        }
    }
}
