/*
 * Holds direct references to the icon, name, buy, countdown and rate_us_star views of one
 * RecyclerView row, looked up by id once when the holder is created so binding code can reuse
 * them.
 */
package com.example.config.coin

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.example.config.R

class CoinAddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.icon)
    val name: AppCompatTextView = view.findViewById(R.id.name)
    val buy: AppCompatTextView = view.findViewById(R.id.buy)
    val countdown: TextView = view.findViewById(R.id.countdown)

    val rate_us_star:ImageView = view.findViewById(R.id.rate_us_star)
}
