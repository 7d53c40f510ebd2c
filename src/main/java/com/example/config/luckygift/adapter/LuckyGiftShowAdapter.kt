/*
 * Shows a list of GiftModel entries as rows of gift image and coin price. Rows are inflated in
 * onCreateViewHolder, their two views are looked up once in ViewHolder, and onBindViewHolder fills
 * them from data at the bound position, loading the image through GiftImageLoader.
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

class LuckyGiftShowAdapter(data: ArrayList<GiftModel>) : RecyclerView.Adapter<LuckyGiftShowAdapter.ViewHolder>() {
    /**
     * Public and replaceable; this class never calls a notify method, so a caller that swaps or
     * edits the list must notify the adapter.
     */
    var data: ArrayList<GiftModel> = data

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item: GiftModel? = data[position]
        if (item != null) {
            // The coin value is shown as its plain toString text, so 100 shows "100" with no unit
            // added.
            holder.giftPriceTv?.text = item.coins.toString()
            holder.giftIv?.let { GiftImageLoader.loadGiftImage(item, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false since RecyclerView adds the row to its parent itself.
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_item_lucky_gifts_show, parent, false)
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
        var giftIv: ImageView? = view.findViewById<View>(R.id.gift_iv) as ImageView
        var giftPriceTv: TextView? = view.findViewById<View>(R.id.tv_gift_price) as TextView
    }
}
