/*
 * Pauses the voice animation of the bound holder when GSY playback reports auto-completion.
 */
package com.example.other.chat

import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * ChatAdapter 的语音播放完成监听器，播放结束时暂停语音动画
 */
class VoiceAutoCompleteListener(
    private val holder: RecyclerView.ViewHolder
) : GSYSampleCallBack() {

    /**
     * The cast throws if the holder is not a ChatVoiceHolder.
     */
    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        (holder as ChatVoiceHolder).voice_animation.pauseAnimation()
    }
}
