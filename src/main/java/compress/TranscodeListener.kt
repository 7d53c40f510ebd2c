package compress

/**
 * The path-based form of a Transcoder run's outcome: the output path on success, or the path that
 * was being written when it failed.
 */
interface TranscodeListener {
    fun onTranscodeStart(videoWidth: Int, videoHeight: Int)

    fun onProgress(status: Int, progress: Int, speed: Int)

    fun onTranscodeComplete(outPutPath: String)

    fun onTranscodeFailed(outPutPath: String)
}
