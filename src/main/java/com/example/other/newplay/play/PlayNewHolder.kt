package com.example.other.newplay.play

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.DoubleUrlVideo
import com.example.other.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/**
 * One page of PlayNewAdapter (item_play_new): the player for videos, the cover for pictures, and
 * the mask and unlock action shown over locked items.
 */
class PlayNewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val player: DoubleUrlVideo = view.findViewById(R.id.player)
    val thumb: ImageView = view.findViewById(R.id.play_cover)
    val mask: View = view.findViewById(R.id.mask)
    val action: View = view.findViewById(R.id.action)
    var gsyVideoOptionBuilder: GSYVideoOptionBuilder? = GSYVideoOptionBuilder()
}
