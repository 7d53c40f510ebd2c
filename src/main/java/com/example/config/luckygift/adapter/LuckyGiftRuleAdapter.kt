/*
 * Lists GiftModel entries as rows of gift image, coin value and probability shown as a percentage,
 * one row per entry. onCreateViewHolder inflates the row, ViewHolder looks up its three views
 * once, and onBindViewHolder fills them from data at the bound position.
 */
package com.example.config.luckygift.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.model.gift.GiftModel

import java.text.DecimalFormat

class LuckyGiftRuleAdapter(data: ArrayList<GiftModel>) : RecyclerView.Adapter<LuckyGiftRuleAdapter.ViewHolder>() {
    var data: ArrayList<GiftModel> = data

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item = data[position]
        holder.coinCountTv?.text = item.coins.toString()
        // The probability is scaled by 100 and formatted with at most one decimal: 0.125 gives
        // "12.5%", 0.05 gives "5%" with no trailing zero, and 0.1234 gives "12.3%".
        holder.probabilityTv?.text = DecimalFormat("#.#").format(item.probability * 100) + "%"
        holder.giftIv?.let { GiftImageLoader.loadGiftImage(item, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_lucky_gift_rule, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var giftIv: ImageView? = view.findViewById<View>(R.id.gift_iv) as ImageView
        var coinCountTv: TextView? = view.findViewById<View>(R.id.coin_count_tv) as TextView
        /**
         * The typed findViewById is used here, so no cast is needed.
         */
        var probabilityTv: TextView? = view.findViewById<TextView>(R.id.probability_tv)
    }
}
