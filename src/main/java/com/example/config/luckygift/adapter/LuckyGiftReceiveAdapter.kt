/*
 * Binds a list of GiftModel entries to a RecyclerView, one row per gift, each showing the gift
 * image through GiftImageLoader and a count prefixed with "x". onCreateViewHolder inflates the row
 * and ViewHolder looks up its two views once, then onBindViewHolder fills them from data at the
 * given position.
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

class LuckyGiftReceiveAdapter(data: ArrayList<GiftModel>) : RecyclerView.Adapter<LuckyGiftReceiveAdapter.ViewHolder>() {
    /**
     * Public and replaceable; nothing in this class calls a notify method, so a caller that swaps
     * or edits the list must notify the adapter itself.
     */
    var data: ArrayList<GiftModel> = data

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item: GiftModel? = data[position]
        if (item != null) {
            // A gift with num 3 shows "x3".
            holder.countTv?.text = "x" + item.num
            holder.giftIv?.let { GiftImageLoader.loadGiftImage(item, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row to its parent itself.
        var view = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_item_lucky_gifts_receive, parent, false)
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
        var countTv: TextView? = view.findViewById<View>(R.id.count_tv) as TextView
    }
}
