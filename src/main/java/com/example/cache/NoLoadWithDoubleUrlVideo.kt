package com.example.cache

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.example.config.R

/**
 * [DoubleUrlVideo] without a loading indicator (previews in cards, calls and the live screen):
 * the cover stays up until the video plays, and comes back over a paused video.
 */
class NoLoadWithDoubleUrlVideo : DoubleUrlVideo {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId() = R.layout.no_load_video_layout_cover

    /** The URL being played, or null before one is set. */
    fun getCurrentPlayUrl(): String? = mUrl.takeIf { it.isNotEmpty() }

    /** Puts the cover back over the paused video. */
    fun afterVideoPause() {
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
    }
}
