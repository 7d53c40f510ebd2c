/*
 * Shows a list of GiftModel entries in a RecyclerView, each row filled with the gift image, name
 * and coin price. onCreateViewHolder inflates item_gift_chat_live and keeps its three views in a
 * ChatGiftViewHolder. onBindViewHolder then reads the gift at the same index of giftData and
 * writes it into those views. The row count is read straight from giftData.
 */
package com.brasabex.video.live.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
class ChatGiftAdapter(var giftData : ArrayList<GiftModel>, param :GiftParam):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The param passed in is not kept; the getter always yields null.
    fun getParam(): GiftParam? = null

    fun setParam(param: GiftParam) {
    }

    override fun getItemCount(): Int {
        return giftData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds ChatGiftViewHolder.
        var viewHolder = holder as ChatGiftViewHolder
        var data = giftData[position]
        GiftImageLoader.instance.loadGiftImage(data, viewHolder.thumb)
        viewHolder.name.text = data.name
        // coins is shown as its plain number, so 150 becomes "150".
        viewHolder.price.text = data.coins.toString()

        holder.itemView?.singleClick {
            this.getParam().let {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChatGiftViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_chat_live,parent, false))
    }

    /**
     * Each view is looked up once per inflated row, not on every bind.
     */
    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb = itemView.findViewById<ImageView>(R.id.image)
        val name = itemView.findViewById<TextView>(R.id.gift_name_tv)
        val price = itemView.findViewById<AppCompatTextView>(R.id.price)
    }

    interface GiftParam {

    }
}
