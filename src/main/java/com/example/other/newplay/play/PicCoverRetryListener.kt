/*
 * Retries a failed picture cover through the adapter's plain loadCover path rather than the
 * transformed one. Each failure moves retryIndex up by one, and if the list still has an entry
 * there, a load of that entry is posted to the main thread after 100 ms. With a two-entry list the
 * first failure schedules coverList[1]. A failure that brings the index to the list size returns
 * false, leaving the failure to Glide.
 */
package com.example.other.newplay.play

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ImageLoadListener
import com.example.config.ThreadUtil

class PicCoverRetryListener(
    private val videoId: Long,
    url: String,
    private val coverList: ArrayList<String>,
    private val adapter: PlayNewAdapter,
    private val holder: PlayNewHolder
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
            retryLoadCover(adapter, coverList, this, videoId, holder)
        }, 100)

        return super.onLoadFailed(e, model, target, isFirstResource)
    }

    private fun retryLoadCover(
        adapter: PlayNewAdapter,
        coverList: ArrayList<String>,
        listener: PicCoverRetryListener,
        videoId: Long,
        holder: PlayNewHolder
    ) {
        adapter.loadCover(coverList[listener.retryIndex], coverList, videoId, holder)
    }

}
