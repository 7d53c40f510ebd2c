package data.callback

import anim.AnimFrame

interface VideoEventListener {
    fun onErrorWithMessage(what: Int, message: String?)
    fun onVideoStart()
    fun onVideoPrepared()
    /**
     * The default accepts every config, so implementers that skip this override never reject one.
     */
    fun onVideoComplete()

    fun onConfigChanged(clickPos: Int, configData: AnimFrame?)
    fun isConfigValid(config: AnimFrame): Boolean {
        return true
    }
}
