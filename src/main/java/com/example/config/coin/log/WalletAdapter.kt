/*
 * Shows CoinItem records in a RecyclerView, one item_coin_log row per record, and passes row taps
 * to the ItemClickListener given at construction. The list is held in data: replace swaps all of
 * it, addData appends, and both then redraw the whole list. Each bind sets the coin type text, a
 * signed amount and a formatted time.
 */
package com.example.config.coin.log

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.CoinItem
import com.example.config.singleClick
class WalletAdapter(var listener: ItemClickListener) :
    RecyclerView.Adapter<WalletAdapter.WalletViewHolder>() {
    /**
     * Backing list read by getItemCount and onBindViewHolder; addData and replace notify the view
     * after changing it.
     */
    var data: ArrayList<CoinItem> = ArrayList()


    fun addData(newData: List<CoinItem>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }

    fun replace(newData: List<CoinItem>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (data.isNotEmpty()) data.size else 0
    }

    class WalletViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var content: TextView = view.findViewById(R.id.content)
        var time: TextView = view.findViewById(R.id.time)
        var num: TextView = view.findViewById(R.id.num)
        var coin: ImageView = view.findViewById(R.id.coin)
        var log_question: ImageView = view.findViewById(R.id.log_question)
    }

    override fun onBindViewHolder(holder: WalletViewHolder, position: Int) {
        val item = data.get(position)
        holder.content.setText(item.coinType)
        // The question icon shows only when coinType is exactly "VIP", the same case the fragment
        // answers with a hint popup. Both branches set visibility because a recycled holder keeps
        // the previous row's state.
        if (item.coinType == "VIP") {
            holder.log_question.visibility = View.VISIBLE
        } else {
            holder.log_question.visibility = View.GONE
        }
        // A positive amount gets an explicit plus, so 5 shows "+5"; a negative keeps its own minus
        // from toString, so -3 shows "-3".
        if (item.changeCoins > 0) {
            holder.num.setText("+" + item.changeCoins)
        } else {
            holder.num.setText(item.changeCoins.toString())
        }
        holder.time.setText(TimeUtils.formatDateTimeSeconds(item.createTime))
        // A zero change hides both the amount and the coin icon; visibility is reset in the other
        // branch for recycled holders.
        if (item.changeCoins == 0) {
            holder.num.visibility = View.GONE
            holder.coin.visibility = View.GONE
        } else {
            holder.num.visibility = View.VISIBLE
            holder.coin.visibility = View.VISIBLE
        }
        // The handler captures the item bound here, so a tap reports the record currently shown in
        // this row.
        holder.itemView.singleClick { v ->
            listener.onItemClick(item, v)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coin_log, parent, false)
        return WalletViewHolder(view)
    }

    interface ItemClickListener {
        fun onItemClick(coinItem: CoinItem, v: View)
    }
}
