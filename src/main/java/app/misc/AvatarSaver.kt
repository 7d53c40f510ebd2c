/*
 * Downloads an avatar image from a URL, saves it as a JPEG in the app's private image folder,
 * records where it was saved, and uploads it to update the user's profile. saveAvatar only
 * schedules downloadAvatar on a pool thread. downloadAvatar, saveBitmap and onAvatarSaved then run
 * one after another on that thread. AvatarUploader receives the upload result and sends it, with
 * the name and the account's gender and age, to the user-info update call. Whatever that call
 * returns, it records the uploaded value in preferences. The saved file name depends only on the
 * current user id, so each save replaces the previous avatar file.
 */
package app.misc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.capture.UploadManager
import app.constants.PrefKeys
import app.network.ApiProvider
import com.example.config.AnimFileManager
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.model.CommonResponse
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object AvatarSaver {

    /**
     * Returns at once; the network and disk work runs on a pool thread instead of the caller's
     * thread.
     */
    fun saveAvatar(
        context: Context,
        avatar: String,
        name: String
    ) {
        ThreadUtil.runOnPoolThread {
            downloadAvatar(avatar, context, name)
        }
    }

    /**
     * Malformed URLs and I/O errors are only printed, so nothing tells the caller that the
     * download failed.
     */
    private fun downloadAvatar(
        avatar: String,
        context: Context,
        name: String
    ) {
        try {
            //通过URL获取连接
            val connection = URL(avatar).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            //获取服务器返回的输入流
            val input: InputStream = connection.inputStream
            //根据输入流获取Bitmap
            val bitmap = try {
                // decodeStream returns null for data it cannot decode; the finally block closes
                // the stream and disconnects even if decoding throws.
                BitmapFactory.decodeStream(input)
            } finally {
                input.close()
                connection.disconnect()
            }

            // A null bitmap returns early, so nothing is saved or uploaded; the failure callback
            // given here does nothing.
            saveBitmap(bitmap ?: return, { file, time ->
                onAvatarSaved(context, name, avatar, file, time)
            }, {

            })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to FileUtil's "icon" folder. On success it calls
     * onSuccess with the absolute path and the fixed string "1". If no file could be made or
     * anything throws, onFailed gets a message instead. Both callbacks run synchronously on the
     * caller's thread.
     */
    fun saveBitmap(
        bitmap: Bitmap,
        onSuccess: (String, String) -> Unit,
        onFailed: (String) -> Unit,
    ) {
        try {
            val file = FileUtil.getImageFile("icon", ChannelInfo.getUserId())

            if (file != null) {
                if (!file.exists()) {
                    file.createNewFile()
                }
                val fOut = FileOutputStream(file)
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                    fOut.flush()
                } finally {
                    fOut.close()
                }
                onSuccess(file.absolutePath, "1")
            } else {
                onFailed("create filed failed")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFailed(e.message.toString())
        }
    }

    /**
     * When the saved path converts to a URI, the URI goes into preferences and the account, and
     * the path goes into preferences. The upload starts whether or not a URI was produced.
     */
    private fun onAvatarSaved(
        context: Context,
        name: String,
        avatar: String,
        file: String,
        time: String
    ) {
        val filePath = File(file)
        val queryUri = AnimFileManager.toUri(context, filePath)
        queryUri?.apply {
            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.avatarUrl, queryUri.toString())
            CommonConfig.AccountManager.getInstance().setAvatarUri(queryUri.toString())
            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.avatarPath, file)
        }
        UploadManager.getInstance().upload(
            "",
            file,
            AvatarUploader(name, avatar)
        )
    }


    /**
     * Keeps the display name and the original avatar URL so the upload callbacks can use them.
     */
    class AvatarUploader(private val name: String, private val avatar: String) : UploadManager.UploadCallback {

        /**
         * Both subscribeOn and observeOn use the IO scheduler, so onUploadResponse and
         * onUploadError also run off the caller's thread.
         */
        override fun onUploadSucceed(s: String?) {
            ApiProvider.getApi().updateUserInfo(
                s!!,
                name,
                CommonConfig.AccountManager.getInstance().getGender(),
                CommonConfig.AccountManager.getInstance().getAge()
            ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(
                    { onUploadResponse(s, it) },
                    { onUploadError(s, avatar, it) }
                )
        }

        override fun onUploadProgress(progress: Long, total: Long) {

        }

        override fun onUploadCancel(s: String?) {

        }

        /**
         * A failed upload only shows a debug toast; no preference is written.
         */
        override fun onUploadFailed(s: String?) {
            ToastUtils.showIfDebug("save pic failed:$s")
        }

        private fun onUploadResponse(s: String, it: CommonResponse) {
            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.avatarUpload, s)
        }

        private fun onUploadError(
            s: String?,
            avatar: String,
            it: Throwable
        ) {
            // Even when the profile update fails, avatarUpload is written; it falls back to the
            // original avatar URL when s is null.
            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.avatarUpload, s ?: avatar)
        }
    }
}
