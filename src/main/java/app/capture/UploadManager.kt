package app.capture

import android.os.Handler
import android.os.Looper
import app.network.ApiProvider
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.model.GetAliTokenResult
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.ArrayDeque

/**
 * Uploads the app's pictures and videos to OSS through MediaUploader. The STS credentials come
 * from the backend's aliToken path and are fetched again once they expire. Files are uploaded one
 * after another in the order they were queued; each upload reports to the callback it was queued
 * with: a picture (or any file that isn't a video) by onUploadSucceed, a video by onVideoUploaded.
 */
class UploadManager private constructor() {

    /** What an upload reports. Only the events a caller cares about need overriding. */
    interface UploadCallback {
        fun onUploadStart(localFilePath: String?) {}

        /** A picture or file is stored; url is where it can be read. */
        fun onUploadSucceed(url: String?) {}

        /** The video of an upload is stored. */
        fun onVideoUploaded(url: String?) {}

        fun onUploadProgress(progress: Long, total: Long) {}

        fun onUploadFailed(message: String?) {}

        /** The upload of path was cancelled before it finished. */
        fun onUploadCancel(path: String?) {}
    }

    /** The outcome of uploadVideo: both addresses once the video and its cover are stored. */
    interface VideoUploadCallback {
        fun onSuccess(videoKey: String?, imageKey: String?)

        fun onFailure(message: String?)
    }

    private class Job(val path: String, val isVideo: Boolean, val callback: UploadCallback)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private val client = OkHttpClient()
    private val jobs = ArrayDeque<Job>()
    private var uploader: MediaUploader? = null
    private var token: GetAliTokenResult? = null
    private var fetching = false
    private var running: Job? = null

    private val listener = object : MediaUploader.UploadListener {
        override fun onVideoUploaded(url: String) {
            finish { it.callback.onVideoUploaded(url) }
        }

        override fun onImageUploaded(url: String) {
            finish { it.callback.onUploadSucceed(url) }
        }

        override fun onUploadFailed2(msg: String) {
            finish { it.callback.onUploadFailed(msg) }
        }

        override fun onUploadProgress(uploadedSize: Long, totalSize: Long) {
            mainHandler.post { running?.callback?.onUploadProgress(uploadedSize, totalSize) }
        }

        override fun onUploadTokenExpired() {
            mainHandler.post {
                token = null
                fetchToken { fresh ->
                    uploader?.resumeUpload(
                        fresh.accessKeyId, fresh.accessKeySecret, fresh.securityToken, fresh.expiration
                    )
                }
            }
        }
    }

    /** Fetches the credentials ahead of the first upload; uploads queued meanwhile start when they arrive. */
    fun prepare() {
        if (token == null) {
            fetchToken { next() }
        }
    }

    /**
     * Uploads the video at videoPath and the picture at imagePath; an empty path is skipped. The
     * video reports by onVideoUploaded and the picture by onUploadSucceed.
     */
    fun upload(videoPath: String, imagePath: String, callback: UploadCallback) {
        if (videoPath.isNotEmpty()) {
            enqueue(Job(videoPath, true, callback))
        }
        if (imagePath.isNotEmpty()) {
            enqueue(Job(imagePath, isVideo(imagePath), callback))
        }
    }

    fun uploadImage(videoPath: String, imagePath: String, callback: UploadCallback) {
        upload(videoPath, imagePath, callback)
    }

    fun uploadFile(videoPath: String, filePath: String, callback: UploadCallback) {
        upload(videoPath, filePath, callback)
    }

    /** Uploads a video and its cover and reports both addresses together. */
    fun uploadVideo(videoPath: String, imagePath: String, callback: VideoUploadCallback) {
        var videoUrl: String? = null
        var imageUrl: String? = null
        var failed = false
        upload(videoPath, imagePath, object : UploadCallback {
            override fun onVideoUploaded(url: String?) {
                videoUrl = url
                if (imageUrl != null || imagePath.isEmpty()) callback.onSuccess(videoUrl, imageUrl)
            }

            override fun onUploadSucceed(url: String?) {
                imageUrl = url
                if (videoUrl != null || videoPath.isEmpty()) callback.onSuccess(videoUrl, imageUrl)
            }

            override fun onUploadFailed(message: String?) {
                if (!failed) {
                    failed = true
                    callback.onFailure(message)
                }
            }
        })
    }

    /** Drops the queued upload of path; its callback hears onUploadCancel. */
    fun cancel(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        val it = jobs.iterator()
        while (it.hasNext()) {
            val job = it.next()
            if (job.path == path) {
                it.remove()
                job.callback.onUploadCancel(path)
            }
        }
        if (running?.path == path) {
            uploader?.removeFile(path)
            running?.callback?.onUploadCancel(path)
            running = null
            next()
        }
    }

    /** Cancels every queued and running upload. */
    fun cancel() {
        val all = ArrayList(jobs)
        jobs.clear()
        all.forEach { it.callback.onUploadCancel(it.path) }
        running?.let {
            uploader?.removeFile(it.path)
            it.callback.onUploadCancel(it.path)
        }
        running = null
    }

    /** Forgets the queued uploads without telling their callbacks. */
    fun clear() {
        jobs.clear()
        running = null
        uploader?.clearFiles()
    }

    fun reset() {
        clear()
    }

    /** Stops the uploader; the next upload starts a fresh one. */
    fun release() {
        clear()
        uploader?.stop()
        uploader = null
    }

    private fun enqueue(job: Job) {
        jobs.add(job)
        job.callback.onUploadStart(job.path)
        next()
    }

    private fun next() {
        if (running != null || jobs.isEmpty()) {
            return
        }
        val current = token
        if (current == null) {
            fetchToken { next() }
            return
        }
        val job = jobs.poll() ?: return
        running = job
        val media = uploader ?: MediaUploader.newInstance(AppManager.appContext).also {
            it.init(current.accessKeyId, current.accessKeySecret, current.securityToken, current.expiration, current, listener)
            uploader = it
        }
        if (job.isVideo) media.addVideo(job.path) else media.addImage(job.path)
        media.start()
    }

    private fun finish(report: (Job) -> Unit) {
        mainHandler.post {
            val job = running ?: return@post
            running = null
            report(job)
            next()
        }
    }

    /**
     * GETs the STS credentials ({code, data}) from the backend and hands them to then; a failure
     * fails every queued upload.
     */
    private fun fetchToken(then: (GetAliTokenResult) -> Unit) {
        if (fetching) {
            return
        }
        fetching = true
        Thread {
            val result = try {
                val request = Request.Builder().url(ApiProvider.baseUrl + "aliToken").build()
                client.newCall(request).execute().use { response ->
                    val root = JsonParser.parseString(response.body?.string() ?: "").asJsonObject
                    if (root.get("code")?.asInt == 0) gson.fromJson(root.get("data"), GetAliTokenResult::class.java) else null
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "aliToken: $e")
                null
            }
            mainHandler.post {
                fetching = false
                if (result == null || result.accessKeyId.isNullOrEmpty()) {
                    val failed = ArrayList(jobs)
                    running?.let {
                        uploader?.removeFile(it.path)
                        failed.add(0, it)
                    }
                    running = null
                    jobs.clear()
                    failed.forEach { it.callback.onUploadFailed("no upload token") }
                } else {
                    token = result
                    then(result)
                }
            }
        }.start()
    }

    private fun isVideo(path: String): Boolean =
        path.endsWith(".mp4", true) || path.endsWith(".mov", true) || path.endsWith(".3gp", true)

    companion object {
        private const val TAG = "UploadManager"

        private val shared: UploadManager by lazy { UploadManager() }

        @JvmStatic
        fun getInstance(): UploadManager = shared
    }
}
