/*
 * Shows gifts from giftData as rows with an image, a name and a coin price, and hands the tapped
 * gift to clickListener. onCreateViewHolder inflates a row and its holder looks up the child views
 * once; onBindViewHolder then fills them from the item at that position. This adapter makes no
 * notify calls itself, so any change to giftData must be signalled by whoever changes it.
 */
package com.example.config.dialog.gift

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

class GiftLiveAdapter(
    var giftData: ArrayList<GiftModel>,
    var clickListener: GiftClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return giftData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChatGiftViewHolder).apply {
            val item = giftData[position]
            GiftImageLoader.loadGiftImage(item, thumb)

            name.text = item.name
            price.text = "${item.coins}"

            // The click handler is set again on every bind, so a recycled row reports the gift it
            // shows now and not one it showed earlier.
            holder.itemView.singleClick {
                clickListener?.onGiftSelected(item)
            }
        }
    }

    /**
     * Inflating with attachToRoot false leaves adding the row to the parent to RecyclerView, which
     * must own that step.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChatGiftViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gift_chat_live, parent, false)
        )
    }

    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.gift_name_tv)
        val price: AppCompatTextView = itemView.findViewById(R.id.price)
    }

    interface GiftClickListener {
        fun onGiftSelected(gift: GiftModel)
    }
}
