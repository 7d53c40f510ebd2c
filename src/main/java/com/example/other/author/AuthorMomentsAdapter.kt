/*
 * Shows a list of moments as thumbnails and passes taps to an OnMomentClickListener.
 * onCreateViewHolder picks one of two item layouts by comparing type with LiveStatus.live, and
 * both layouts use the same holder. onBindViewHolder loads the cover of a moment's first resource
 * and attaches the tap, or resets the thumbnail when there are no resources. momentsData is a
 * public mutable list, so whoever edits or replaces it has to notify the adapter.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.constants.LiveStatus
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.model.MomentsModelList
import com.example.config.singleClick
import com.example.other.R

class AuthorMomentsAdapter(
    var momentsData: ArrayList<MomentsModelList>,
    var param: OnMomentClickListener,
    var type: String = ""
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Both item layouts must contain moments_image, or the cast in init fails when the holder is
     * created.
     */
    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView

        init {
            thumb = itemView.findViewById<View>(R.id.moments_image) as ImageView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The live room profile shows moments with its own item layout
        return if (type == LiveStatus.live) {
            val itemView: View = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.live_room_profile_moments_layout, parent, false)
            ChatGiftViewHolder(itemView)
        } else {
            val itemView: View = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.item_moments_layout, parent, false)
            ChatGiftViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return momentsData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val giftHolder = holder as ChatGiftViewHolder
        val data = momentsData[position]

        // Items with no resources show blur1 and have no click handler.
        if (!data.resourceList.isNullOrEmpty()) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(data.resourceList?.get(0)?.cover ?: ""))
                .placeholder(com.example.config.R.drawable.blur1)
                .error(com.example.config.R.drawable.blur1)
                .into(giftHolder.thumb)
            // The handler captures this bind's data, so a tap reports the moment bound here. Each
            // rebind replaces the handler.
            holder.itemView.singleClick {
                param.onMomentClick(data)
            }
        } else {
            // The view may be recycled, so clearing cancels any load still pending from an earlier
            // bind that could later cover blur1. Removing the listener stops the earlier moment's
            // click from carrying over for the same reason.
            ImageLoader2.with(AppContextHolder.appContext).clear(giftHolder.thumb)
            giftHolder.thumb.setImageResource(com.example.config.R.drawable.blur1)
            holder.itemView.setOnClickListener(null)
        }
    }

    interface OnMomentClickListener {
        fun onMomentClick(moments: MomentsModelList)
    }
}
