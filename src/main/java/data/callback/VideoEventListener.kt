/*
 * Narrows IAnimListener for animation playback: implementers must handle failure, start, destroy,
 * completion and render, while onVideoConfigReady defaults to accepting the config.
 */
package data.callback

import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.inter.IAnimListener

interface VideoEventListener : IAnimListener {
    override fun onFailed(what: Int, message: String?)
    override fun onVideoStart()
    override fun onVideoDestroy()
    override fun onVideoComplete()

    override fun onVideoRender(clickPos: Int, configData: AnimConfig?)
    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        return true
    }
}
