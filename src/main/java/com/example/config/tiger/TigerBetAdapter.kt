package com.example.config.tiger

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.DensityUtils

/** The bets the player can switch to; a tap hands the chosen bet to the listener. */
class TigerBetAdapter : RecyclerView.Adapter<TigerBetAdapter.Holder>() {
    private val bets = ArrayList<Int>()
    private var listener: ((Int) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setTigerBets(list: List<Int>) {
        bets.clear()
        bets.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(36f))
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            textSize = 15f
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bet = bets[position]
        holder.text.text = bet.toString()
        holder.text.setOnClickListener { listener?.invoke(bet) }
    }

    override fun getItemCount(): Int = bets.size
}
