package com.example.match.swipecard

import svga.SvgaLoader
import svga.SvgaVideoItem

/**
 * Installs the loaded animation; on failure the view stays empty.
 */
class SvgaLoadCallback(private val fragment: SwipeCardFragment2) : SvgaLoader.SvgaLoaderCallback {

    override fun onSuccess(videoItem: SvgaVideoItem) {
        fragment.binding?.svgaLoading?.setVideoItem(videoItem)
        fragment.binding?.svgaLoading?.setLoops(0)
        fragment.binding?.svgaLoading?.stepToFrame(0, true)
    }

    override fun onFailure() {}
}
