package com.example.other.newplay.play.vertical

import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.DoubleUrlVideoFull
import com.example.other.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/**
 * One full-screen girl of PlayVerticalAdapter (item_play_vertical): her video, her card (avatar,
 * name, age, place, rating, likes, price) and the call, chat, gift and report buttons.
 */
open class PlayVerticalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val gsyVideoPlayer: DoubleUrlVideoFull = view.findViewById(R.id.player)
    val gsyVideoOptionBuilder = GSYVideoOptionBuilder()
    val icon: ImageView = view.findViewById(R.id.icon)
    val author: TextView = view.findViewById(R.id.author)
    val age: TextView = view.findViewById(R.id.age)
    val location: TextView = view.findViewById(R.id.location)
    val desc: TextView = view.findViewById(R.id.desc)
    val rating: RatingBar = view.findViewById(R.id.rating)
    val likeNum: TextView? = view.findViewById(R.id.like_num)
    val price: TextView? = view.findViewById(R.id.price)
    val to_call: ImageView? = view.findViewById(R.id.to_call)
    val to_video: View? = view.findViewById(R.id.to_video)
    val to_chat: View = view.findViewById(R.id.to_chat)
    val send_gift: View? = view.findViewById(R.id.send_gift)
    val report: View? = view.findViewById(R.id.report)
}
