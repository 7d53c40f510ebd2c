/*
 * Pauses a chat voice item's animation when its audio finishes; the holder must be a
 * LiveChatVoiceHolder or the cast throws.
 */
package com.example.other.play

import androidx.recyclerview.widget.RecyclerView
import com.example.other.chat.LiveChatVoiceHolder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class ChatVoiceCallback(private var holder: RecyclerView.ViewHolder) : GSYSampleCallBack() {

    override fun onAutoComplete(url: String?, vararg objects: Any) {
        (holder as LiveChatVoiceHolder).voice_animation.pauseAnimation()
    }
}
