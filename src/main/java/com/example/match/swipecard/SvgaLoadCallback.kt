/*
 * Receives the parsed loading animation for SwipeCardFragment2 and plays it on the fragment's
 * svgaLoading view from frame 0; a parse error is ignored, so the view stays as it was.
 */
package com.example.match.swipecard

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class SvgaLoadCallback(private val fragment: SwipeCardFragment2) : SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        fragment.binding?.svgaLoading?.setVideoItem(videoItem)
        fragment.binding?.svgaLoading?.setLoops(0)
        fragment.binding?.svgaLoading?.stepToFrame(0, true)
    }

    override fun onError() {}
}
