package com.example.other.chat.ilke

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.DoubleUrlVideo
import com.example.other.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/**
 * A row of IlkeAdapter (item_ilke): the girl's header (avatar, name, time), her latest picture or
 * video, the like button and her latest message with the user.
 */
class IlkeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerLayout: View? = view.findViewById(R.id.header_layout)
    val icon: ImageView = view.findViewById(R.id.icon)
    val name: TextView = view.findViewById(R.id.name)
    val desc: TextView = view.findViewById(R.id.desc)
    val moreAction: View? = view.findViewById(R.id.more_action)
    val player: DoubleUrlVideo = view.findViewById(R.id.player)
    val thumb: ImageView = view.findViewById(R.id.thumb)

    /** Each bind builds the player's options afresh. */
    val gsyVideoOptionBuilder: GSYVideoOptionBuilder? = GSYVideoOptionBuilder()
    val likeLayout: View = view.findViewById(R.id.like_layout)
    val likeBtn: ImageView = view.findViewById(R.id.like_btn)
    val msgBtn: View = view.findViewById(R.id.msg_btn)
    val commentLayout: View = view.findViewById(R.id.comment_layout)
    val commentTxt: TextView = view.findViewById(R.id.comment_txt)
    val commentTime: TextView = view.findViewById(R.id.comment_time)
    val commentMore: View = view.findViewById(R.id.comment_more)
}
