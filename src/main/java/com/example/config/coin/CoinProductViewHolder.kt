/*
 * Caches the views of one coin product row, each found by id once when the holder is built.
 * setVisible lets adapter code show the row at a fixed height or collapse it by editing itemView's
 * RecyclerView layout params in place and assigning them back.
 */
package com.example.config.coin

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.example.config.DensityUtils
import com.example.config.R

class CoinProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val coins: AppCompatTextView = view.findViewById(R.id.name)
    val coins1: AppCompatTextView = view.findViewById(R.id.name1)
    val price: AppCompatTextView = view.findViewById(R.id.buy)

    val countdown: TextView = view.findViewById(R.id.countdown)

    val item_coin_cl: ConstraintLayout = view.findViewById(R.id.item_coin_cl)

    val icon: ImageView = view.findViewById(R.id.icon)

    val item_label: TextView = view.findViewById(R.id.item_label)

    val rewards_tips_ll: LinearLayout = view.findViewById(R.id.rewards_tips_ll)
    val rewards_num: TextView = view.findViewById(R.id.rewards_num)

    // may be absent from the layout, so it is not checked for null
    val pass_hint = view.findViewById<View>(R.id.pass_hint)
    val show_tips: TextView = view.findViewById(R.id.show_tips)

    /**
     * This holder has only one visible size: 64dp tall and full width.
     */
    fun setVisible(visible: Boolean) {
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams

        if (visible) {
            layoutParams.height = DensityUtils.dpToPx(64f)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.visibility = View.VISIBLE
        } else {
            // Hiding sets GONE and also zeroes width and height, and a later setVisible(true)
            // restores both dimensions.
            itemView.visibility = View.GONE
            layoutParams.height = 0
            layoutParams.width = 0
        }
        // Reassigning the changed params triggers a layout pass so the size change takes effect.
        itemView.layoutParams = layoutParams
    }
}
