/*
 * Shows gifts in a RecyclerView, one item_gift_author row each, and passes a tapped gift to the
 * GiftSelectListener. Each bind loads the thumbnail by gift name and writes the count. In send
 * mode it also grays the thumbnail and shows the coin icon. giftData is indexed directly by
 * position, so any change to it needs a matching notify call.
 */
package com.example.other.author

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.ViewClickUtils
import com.example.config.model.gift.GiftInfo.GiftInfoBean.GiftInfoListBean
import com.example.config.view.GrayscaleUtil
import com.example.other.R

class AuthorGiftAdapter(
    var giftData: ArrayList<GiftInfoListBean>,
    var param: GiftSelectListener,
    var isSend: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun interface GiftSelectListener {
        fun onGiftSelected(giftInfoListBean: GiftInfoListBean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gift_author, parent, false)
        return ChatGiftViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // The cast holds because onCreateViewHolder creates only ChatGiftViewHolder rows.
        val holder = holder1 as AuthorGiftAdapter.ChatGiftViewHolder
        val gift = giftData[position]
        
        // No image load happens when the name matches no known gift; the recycled row's pending
        // load is cancelled and its thumbnail cleared instead.
        val knownGift = GiftImageLoader.findGiftByName(gift.name ?: "")
        if (knownGift != null) {
            GiftImageLoader.loadGiftImage(knownGift, holder.thumb)
        } else {
            ImageLoader2.with(holder.thumb.context).clear(holder.thumb)
            holder.thumb.setImageDrawable(null)
        }
        
        // Send mode shows the bare count, so 5 gives "5"; otherwise the same count reads "× 5".
        val res: String = if (isSend) {
            gift.num.toString()
        } else {
            "\u00d7 ${gift.num}"
        }
        holder.price.text = res
        if(isSend){
            GrayscaleUtil.applyGrayscale(holder.thumb)
            holder.coin.visibility = View.VISIBLE
        }else{
            holder.coin.visibility = View.GONE
        }
        holder.itemView?.let {
            // The lambda captures the gift bound now, so a tap reports the row's current item and
            // not one from before recycling.
            ViewClickUtils.onSingleClick(it) {
                param?.onGiftSelected(gift)
            }
        }
    }

    override fun getItemCount(): Int {
        return giftData.size
    }

    /**
     * Looks up the three row views once, when the holder is created, so every later bind reuses
     * them.
     */
    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val thumb = itemView.findViewById<ImageView>(R.id.image)

        val price = itemView.findViewById<AppCompatTextView>(R.id.price)

        var coin = itemView.findViewById<ImageView>(R.id.coin_icon)
    }
}
