/*
 * Shows a list of LiveMoreItemModel entries as item_game rows, each with a thumbnail loaded from a
 * drawable resource id through Glide and a text label. Tapping a row passes its model to the
 * ItemClickListener given at construction; the adapter reads the data list directly, so changes to
 * it appear once RecyclerView is notified.
 */
package com.example.config.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.config.AppManager
import com.example.config.R
import com.example.config.model.game.LiveMoreItemModel

/**
 * 游戏盘列表适配器
 */
class LiveGamePanAdapter(
    var data: ArrayList<LiveMoreItemModel>,
    var clickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(tabModel: LiveMoreItemModel)
    }

    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.name_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_game,
            parent, false
        )
        return ChatGiftViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type is ever created, so every holder here is a ChatGiftViewHolder.
        val holder = holder as ChatGiftViewHolder
        val model = data[position]
        // Only a positive resId is loaded; zero or below clears the thumb.
        if (model.resId > 0) {
            Glide.with(AppManager.appContext).load(model.resId).into(holder.thumb)
        } else {
            // Clearing cancels any load still pending for a recycled holder, so an image from an
            // earlier row cannot land on this one.
            Glide.with(AppManager.appContext).clear(holder.thumb)
            holder.thumb.setImageDrawable(null)
        }
        holder.name.text = model.text

        holder.itemView?.run {
            setOnClickListener {
                clickListener?.onItemClick(model)
            }
        }
    }
}
