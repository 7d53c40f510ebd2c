package com.example.other.newplay.play

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * Forwards play errors to the base GSYSampleCallBack without extra handling.
 */
class PlayErrorCallback : GSYSampleCallBack() {
    override fun onPlayError(url: String?, vararg objects: Any?) {
        super.onPlayError(url, *objects)

    }
}
