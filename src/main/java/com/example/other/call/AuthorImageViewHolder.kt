package com.example.other.call

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

/**
 * One cover of AuthorImagesAdapter's scrolling strip (item_author_scroll_girl).
 */
class AuthorImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumb: ImageView = view.findViewById(R.id.thumb)
}
