package com.example.other.newplay.play

import playback.PlayCallback

/**
 * Forwards play errors to the base PlayCallback without extra handling.
 */
class PlayErrorCallback : PlayCallback() {
    override fun onPlayError(url: String?, vararg objects: Any?) {
        super.onPlayError(url, *objects)

    }
}
