package com.example.other.author

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

/**
 * One row of AuthorAdapter (item_video, item_live_video or item_moments_chat_layout): the cover,
 * the mask and lock shown over items still locked, and the play/picture icon.
 */
class AuthorVideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumb: ImageView = view.findViewById(R.id.thumb)
    val mask: View = view.findViewById(R.id.mask)
    val lock: ImageView = view.findViewById(R.id.lock)
    val icon: ImageView = view.findViewById(R.id.icon)
}
