package com.example.other.newplay.play

import com.example.config.ImageLoadListener
import com.example.config.ThreadUtil
import java.util.ArrayList

/**
 * Retries on the same fragment, whose coverUrlIndex tracks position; loading stops once the index
 * passes the list's end.
 */
class CoverRetryCallback(private val fragment: PlayFragment, private val coverList: ArrayList<String>, private val videoId: Long) :
    ImageLoadListener.FailureCallback {

    // Moves on to the next cover URL and retries shortly after a failed load.
    override fun onFailed() {
        fragment.coverUrlIndex++
        ThreadUtil.runOnMainThreadDelayed({ retryLoadCover(fragment, coverList, videoId) }, 100)
    }

    private fun retryLoadCover(fragment: PlayFragment, coverList: ArrayList<String>, videoId: Long) {
        fragment.loadCover(coverList, videoId)
    }


}
