/*
 * Playback listener that PlayUserVideoActivity attaches to its player; play errors go to the
 * default GSYSampleCallBack handling.
 */
package com.example.other.play

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class PlaybackCallback internal constructor() : GSYSampleCallBack() {
    override fun onPlayError(url: String?, vararg objects: Any?) {
        super.onPlayError(url, *objects)
    }
}
