package com.example.cache

/** Told by a [DoubleUrlVideo] when its video's first frame is on screen. */
interface VideoExtendCallback {
    fun onFirstFrame()
}
