package com.example.other.play

import videoplayer.PlayCallback

/**
 * This callback is attached to the player before playback starts.
 */
class PlaybackCallback internal constructor() : PlayCallback() {
    override fun onPlayError(url: String?, vararg objects: Any?) {
        // Play errors are forwarded to the base handling unchanged.
        super.onPlayError(url, *objects)
    }
}
