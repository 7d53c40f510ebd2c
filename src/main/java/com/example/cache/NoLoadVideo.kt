package com.example.cache

import android.content.Context
import android.util.AttributeSet
import com.example.config.R

/** [SampleCoverVideo] without a loading indicator: its cover stays until the video plays. */
class NoLoadVideo : SampleCoverVideo {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId() = R.layout.no_load_video_layout_cover
}
