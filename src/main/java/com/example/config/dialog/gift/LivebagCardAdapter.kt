/*
 * Binds card entries to items showing an image chosen by card type, the card's desc and cardName,
 * and reports taps through OnCardClickListener. The adapter works directly on the list passed in,
 * so removeItem changes the caller's list as well. removeItem deletes the first entry with a
 * matching id and animates its removal.
 */
package com.example.config.dialog.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R
import com.example.config.model.AllCardList
import com.example.config.singleClick
import app.constants.CardTypes

class LivebagCardAdapter(
    var giftData: ArrayList<AllCardList>,
    var listener: OnCardClickListener?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnCardClickListener {
        /**
         * Taps from this adapter always pass null as the view.
         */
        fun onCardClick(card: AllCardList?, view: android.view.View?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_livebag_card, parent, false)
        return ChatGiftViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ChatGiftViewHolder

        val model = giftData[position]
        // Other card types clear the image, so a recycled holder does not keep the image it showed before.
        when(model.cardType){
            CardTypes.pkBoostCard -> viewHolder.thumb?.setImageResource(R.drawable.image_pk_boost_card)
            CardTypes.pkBoostMiniCard -> viewHolder.thumb?.setImageResource(R.drawable.image_pk_boost_mini_card)
            else -> viewHolder.thumb?.setImageDrawable(null)
        }
        viewHolder.name?.text = model.desc
        // cardName goes into the view held as price.
        viewHolder.price?.text = model.cardName

        // The handler is replaced on every bind, so a recycled holder reports the card bound last
        // rather than an earlier one.
        holder.itemView?.singleClick {
            listener?.onCardClick(model, null)
        }

    }


    override fun getItemCount(): Int {
        return giftData.size
    }

    inner class ChatGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView? = itemView.findViewById(R.id.image)
        val name: TextView? = itemView.findViewById(R.id.gift_name_tv)
        val price: AppCompatTextView? = itemView.findViewById(R.id.price)

    }

    /**
     * A null id does nothing, and only the first match is removed: ids [3, 7, 7] with 7 remove
     * index 1 and keep the second 7. The return right after removeAt stops iteration over the
     * changed list.
     */
    fun removeItem(integer: Int?) {
        if(integer != null){
            giftData?.forEachIndexed { index, allCardList ->
                if(allCardList.id == integer){
                    giftData?.removeAt(index)
                    notifyItemRemoved(index)
                    return
                }
            }
        }
    }

}
