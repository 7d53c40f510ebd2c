package com.example.cache

import android.content.Context
import android.util.AttributeSet
import com.example.config.R

/** Full-screen [DoubleUrlVideo] of the vertical video feed, its cover filling the screen. */
class DoubleUrlVideoFull : DoubleUrlVideo {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId() = R.layout.video_layout_cover_full
}
