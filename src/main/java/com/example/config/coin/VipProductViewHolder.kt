package com.example.config.coin

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R

/**
 * A VIP product row. The two row layouts do not have every view; a view a layout lacks is a
 * detached stand-in, so the adapter can set it without checking.
 */
open class VipProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private fun text(id: Int): TextView = itemView.findViewById(id) ?: TextView(itemView.context)
    private fun any(id: Int): View = itemView.findViewById(id) ?: View(itemView.context)

    val icon: ImageView = view.findViewById(R.id.icon) ?: ImageView(view.context)
    val name: TextView = text(R.id.name)
    /** The price is shown on the buy button. */
    val price: TextView = text(R.id.buy)
    val tip: TextView = text(R.id.most_hot)
    val off: TextView = text(R.id.off_tv)
    val offLayout: View = view.findViewById<LinearLayout>(R.id.off_layout) ?: LinearLayout(view.context)
    val oriPrice: TextView = text(R.id.oriPrice)
    val ori_price_layout: View = any(R.id.ori_price_layout)
    val line: View = any(R.id.line)
    val countdown: TextView = text(R.id.countdown)
    val extra_coins: TextView = text(R.id.extra_coins)

    /** Shows or hides the whole row; a hidden row takes no space in the list. */
    fun setVisible(visible: Boolean) {
        val params = itemView.layoutParams ?: RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.height = if (visible) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        itemView.layoutParams = params
        itemView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/** The VIP product row of the popup list (item_coin_pop). */
class VipPopProductViewHolder(view: View) : VipProductViewHolder(view)
