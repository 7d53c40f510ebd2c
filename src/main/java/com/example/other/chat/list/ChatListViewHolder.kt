package com.example.other.chat.list

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.view.AvatarFrameView
import com.example.config.view.svgaframe.AvatarFrameHolder
import com.example.other.R

/**
 * A conversation row (item_chat_list): the peer's framed avatar, name, latest message, time and
 * unread count, a pin mark and the living indicator.
 */
class ChatListViewHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
    val avatar: AvatarFrameView = view.findViewById(R.id.avatar)
    val name: TextView = view.findViewById(R.id.name)
    val msg: TextView = view.findViewById(R.id.msg)
    val time: TextView = view.findViewById(R.id.time)
    val unread_num: TextView = view.findViewById(R.id.unread_num)
    val pin_iv: ImageView = view.findViewById(R.id.pin_iv)
    val play_ll: LinearLayout? = view.findViewById(R.id.chat_play_ll)
    val play_img: ImageView? = view.findViewById(R.id.chat_play_img)

    override fun getAvatarView(): AvatarFrameView = avatar
}
