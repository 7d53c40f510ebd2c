/*
 * Retries a failed cover load with another URL from the cover list. Each Glide failure moves
 * retryIndex up by one. While the list has an entry at that index, the adapter's loadCover2 is
 * posted to the main thread 100 ms later for the same holder, so with three covers a first failure
 * schedules coverList[1]. Once the index reaches the list size it returns false, and Glide runs
 * its own failure handling.
 */
package com.example.other.newplay.play

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ImageLoadListener
import com.example.config.ThreadUtil

class CoverFallbackListener(
    private val videoId: Long,
    url: String,
    private val coverList: ArrayList<String>,
    private val adapter: PlayNewAdapter,
    private val holder: PlayNewHolder,
) : ImageLoadListener(videoId, url, null) {

    private var retryIndex = 0

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {

        retryIndex++

        if (coverList.size <= retryIndex) {
            return false
        }

        ThreadUtil.runOnMainThreadDelayed({
            fallbackLoadCover(coverList, this, adapter, videoId, holder)
        }, 100)

        return super.onLoadFailed(e, model, target, isFirstResource)
    }

    private fun fallbackLoadCover(
        coverList: ArrayList<String>,
        listener: CoverFallbackListener,
        adapter: PlayNewAdapter,
        videoId: Long,
        holder: PlayNewHolder
    ) {
        if (coverList.size > listener.retryIndex) {
            adapter.loadCover2(coverList[listener.retryIndex], coverList, videoId, holder)
        }
    }

}
