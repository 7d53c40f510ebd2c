/*
 * Listens to the game-center GIF load. On failure it sets a static icon. On success it limits the
 * GIF to one loop and posts the activity's gameCenterRunnable on the main thread 3000 ms later.
 */
package com.example.other.liveroom

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.R
import com.example.config.ThreadUtil

class GameCenterGifListener(private val activity: LiveRoomActivity) :
    RequestListener<GifDrawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable>,
        isFirstResource: Boolean
    ): Boolean {
        activity.binding?.gameCenterIv?.setImageResource(R.drawable.icon_live_game)
        // Returning false leaves Glide's own target handling in place.
        return false
    }

    override fun onResourceReady(
        resource: GifDrawable,
        model: Any,
        target: Target<GifDrawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // The animation plays once. The runnable is tied only to the fixed 3000 ms delay, not to
        // the end of playback.
        resource.setLoopCount(1)
        activity.gameCenterRunnable?.let { ThreadUtil.runOnMainThreadDelayed(it, 3000) }
        return false
    }

}
