/*
 * Shows a list of GiftModel items as gift cells sized so that six fit across one row, and passes
 * taps to an optional listener. onCreateViewHolder inflates item_gift_pk into a
 * ChatGiftViewHolder. onBindViewHolder then fills that holder with the gift image and coin price,
 * sets the cell width and attaches the click handler. giftData and clickListener are public vars,
 * so callers can replace either one after the adapter is built.
 */
package com.example.other.pkcall.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
class PkGiftAdapter(
    var giftData: ArrayList<GiftModel>,
    var clickListener: GiftClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return giftData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only ChatGiftViewHolder.
        val viewHolder = holder as ChatGiftViewHolder
        val giftModel = giftData[position]
        GiftImageLoader.loadGiftImage(giftModel, viewHolder.thumb)
        viewHolder.price.text = giftModel.coins.toString()

        // 设置item宽度，每行展示六个礼物
        val layoutParams = holder.itemView.layoutParams
        // Example: on a 1080 px screen where dp2px(100f) gives 300 px, each cell is (1080 - 300) /
        // 6 = 130 px wide, and integer division drops any remainder.
        layoutParams.width =
            (CommonConfig.AccountManager.getInstance().getScreenWidth() - DensityUtils.dp2px(100f)) / 6
        holder.itemView.layoutParams = layoutParams

        // The handler is set again on every bind, so a recycled view reports the gift at its
        // current position rather than an older one.
        holder.itemView.singleClick {
            clickListener?.onGiftClick(giftModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_gift_pk, parent, false)
        return ChatGiftViewHolder(inflate)
    }

    /**
     * Receives the GiftModel of the tapped cell. The listener may be null, in which case taps do
     * nothing.
     */
    interface GiftClickListener {
        fun onGiftClick(gift: GiftModel)
    }

    inner class ChatGiftViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.gift_name_tv)
        val price: AppCompatTextView = itemView.findViewById(R.id.price)
    }

}
