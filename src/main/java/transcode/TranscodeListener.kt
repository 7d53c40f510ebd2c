package transcode

import java.io.File

/** What a Transcoder run reports: it started, the compressed file (or the original), or a failure. */
interface TranscodeListener {
    fun onStart() {}

    fun onSuccess(file: File?)

    fun onError(e: Throwable?)
}
