package com.example.config.coin

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R

/** A coin pack row of the compact popup list (item_coin_pop_item). */
class CoinPopProductViewHolderNew(view: View) : RecyclerView.ViewHolder(view) {
    val name: AppCompatTextView = view.findViewById(R.id.name)
    val buy: AppCompatTextView = view.findViewById(R.id.buy)
    val tip: AppCompatTextView = view.findViewById(R.id.most_hot)
    val item_layout: ConstraintLayout = view.findViewById(R.id.item_layout)
    val oriPrice: TextView = view.findViewById(R.id.oriPrice)
    val ori_price_layout: ConstraintLayout = view.findViewById(R.id.ori_price_layout)
    val line: View = view.findViewById(R.id.line)
    val countdown: TextView = view.findViewById(R.id.countdown)
}
