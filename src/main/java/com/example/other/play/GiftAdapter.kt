/*
 * Lists gifts in a RecyclerView, each row showing the gift's image, name and coin price. A tap on
 * a row reports that gift to OnGiftClickListener. Every row uses one layout and
 * ChatGiftViewHolder, whose views are found by id once when the holder is created and filled in on
 * each bind.
 */
package com.example.other.play

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.model.gift.GiftModel

class GiftAdapter(
    var giftData : ArrayList<GiftModel>,
    var param : OnGiftClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return giftData.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only ever creates ChatGiftViewHolder.
        val chatGiftHolder = holder as ChatGiftViewHolder
        val giftCustomBean = giftData[position]
        GiftImageLoader.loadGiftImage(giftCustomBean, chatGiftHolder.thumb)
        chatGiftHolder.name.text = giftCustomBean.name
        // The price is the coins value as plain text; for example, 50 coins shows as "50".
        chatGiftHolder.price.text = giftCustomBean.coins.toString()

        // The whole row is the click target, and the listener gets the gift bound at this
        // position.
        holder.itemView?.let { holderVb ->
            ViewClickUtils.onSingleClick(holderVb) {
                param.onGiftClick(giftCustomBean)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
       return ChatGiftViewHolder(LayoutInflater.from(parent?.context)
           .inflate(R.layout.item_gift_chat_live, parent, false))
    }

    inner class ChatGiftViewHolder(itemView : View): RecyclerView.ViewHolder(itemView) {
        val thumb = itemView.findViewById<ImageView>(R.id.image)
        val name = itemView.findViewById<TextView>(R.id.gift_name_tv)
        val price = itemView.findViewById<AppCompatTextView>(R.id.price)
    }

    /**
     * Callback for the gift chosen by a tap on its row.
     */
    interface OnGiftClickListener{
        fun onGiftClick(gift : GiftModel)
    }

}
