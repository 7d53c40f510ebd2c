/*
 * Renders lucky-gift notices as rows, each with a header line that puts the user's nickname inside
 * a string resource and, below it, one small inflated view per gift in the notice. Each bind
 * settles the nickname first, builds the header through Html.fromHtml, then clears and refills the
 * gift container so its children match the notice now bound.
 */
package com.example.config.luckygift.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.model.LuckyGiftList

class LuckyGiftRecordAdapter(data: ArrayList<LuckyGiftList.LuckyNotice>) : RecyclerView.Adapter<LuckyGiftRecordAdapter.ViewHolder>() {
    var data: ArrayList<LuckyGiftList.LuckyNotice> = data

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item: LuckyGiftList.LuckyNotice? = data[position]
        if (item == null) {
            return
        }
        var nickName = item.nickName
        // A null or empty nickname falls back to the literal "User", so the header never has a
        // blank name.
        if (nickName.isNullOrEmpty()) {
            nickName = "User"
        }
        // Names of 11 or more characters keep their first 10 and gain "...", so a 12-character
        // name shows 10 characters plus "..."; a 10-character name is left whole.
        if (nickName!!.length >= 11) {
            nickName = nickName.substring(0, 10) + "..."
        }
        val context = holder.itemView.context ?: return
        // The nickname is wrapped in a font tag and passed as the format argument of the resource,
        // so only the name takes the colour once the HTML is parsed.
        holder.topTv?.text = Html.fromHtml(
            context.getString(
                R.string.lucky_gift_record_label_all,
                "<font color='#F145FF'>$nickName</font>"
            )
        )

        // Rows are recycled, so views added for a previous notice must be removed before this
        // notice's gifts are added, or the old gifts would stay.
        holder.giftContainer?.removeAllViews()
        var gifts = item.gifts
        if (!gifts.isNullOrEmpty()) {
            for (index in gifts.indices) {
                val gift = gifts[index]
                val view = View.inflate(context, R.layout.item_lucky_gift_record_detail, null)
                val countTv = view.findViewById<TextView>(R.id.count_tv)
                val iconIv = view.findViewById<ImageView>(R.id.icon_iv)
                // A gift with num 4 shows "x4" next to its icon.
                countTv.text = "x${gift.num}"
                GiftImageLoader.loadGiftImage(gift, iconIv)
                holder.giftContainer?.addView(view)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_lucky_gift_record, parent, false)
        return ViewHolder(view)
    }

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {

    }

    // The listener methods are placeholders: nothing is stored or invoked.
    fun setItemClickListener(onItemClickListener: OnItemClickListener) {

    }

    fun getOnItemClickListener(): OnItemClickListener? {
        return null
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var topTv: TextView? = view.findViewById<View>(R.id.record_top_tv) as TextView
        var giftContainer: LinearLayout? = view.findViewById<View>(R.id.gift_container) as LinearLayout
    }
}
