/*
 * Binds a list of GiftModel entries into rows inflated from item_gift_chat_live, each showing the
 * gift image through GiftImageLoader, its name and its coin price. Rows are read straight from
 * giftData by position, and the item count is its size.
 */
package com.example.other.chat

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
/**
 * 聊天礼物适配器
 * Chat Gift Adapter
 */
class ChatGiftAdapter(
    var giftData: ArrayList<GiftModel>,
    param: GiftPanelListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 监听器不会被保存，读取时总是 null
    var param: GiftPanelListener?
        get() = null
        set(value) {}

    interface GiftPanelListener{
    }

    /**
     * The ids come from two R classes, image and price from com.example.other.R and gift_name_tv
     * from com.example.config.R, and all three must exist in item_gift_chat_live, because each
     * property is non-null and fails as soon as the holder is built.
     */
    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView = itemView.findViewById(com.example.other.R.id.image)
        val name: TextView = itemView.findViewById(R.id.gift_name_tv)
        val price: AppCompatTextView = itemView.findViewById(com.example.other.R.id.price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         return ChatGiftViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_chat_live,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChatGiftViewHolder).apply {
            // giftData is a public var, so replacing or mutating it must be followed by a notify
            // call, or position can run past the new size.
            val item = giftData[position]

            GiftImageLoader.loadGiftImage(item, thumb)
            name.text = item.name
            // The coin count is shown as plain text, for example coins 100 gives "100".
            price.text = "${item.coins}"
            holder.itemView.singleClick {
                this@ChatGiftAdapter.javaClass
            }
        }

    }

    override fun getItemCount(): Int = giftData.size
}
