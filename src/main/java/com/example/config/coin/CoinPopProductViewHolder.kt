/*
 * Caches the views of one pop-up product row and sizes the row itself. Every view is found by id
 * once at construction, so the inflated layout must contain each listed id. Adapter code calls
 * setVisible to show the row at one of four fixed heights or collapse it, and the result is
 * written back through itemView's RecyclerView layout params.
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

class CoinPopProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: AppCompatTextView = view.findViewById(R.id.name)
    val buy: AppCompatTextView = view.findViewById(R.id.buy)
    val tip: AppCompatTextView = view.findViewById(R.id.most_hot)
    val off: AppCompatTextView = view.findViewById(R.id.off_tv)
    val offLayout: LinearLayout = view.findViewById(R.id.off_layout)
    val item_layout: ConstraintLayout = view.findViewById(R.id.item_layout)
    val oriPrice: TextView = view.findViewById(R.id.oriPrice)
    val ori_price_layout: ConstraintLayout = view.findViewById(R.id.ori_price_layout)
    val line: View = view.findViewById(R.id.line)

    val countdown: TextView = view.findViewById(R.id.countdown)
    val extra_coins: AppCompatTextView = view.findViewById(R.id.extra_coins)
    val item_bottom: ConstraintLayout = view.findViewById(R.id.item_bottom)
    val item_top: ConstraintLayout = view.findViewById(R.id.item_top)

    val coins1: TextView = view.findViewById(R.id.name1)
    val icon1: ImageView = view.findViewById(R.id.icon1)
    val icon: ImageView = view.findViewById(R.id.icon)
    val extra_coins_new: TextView = view.findViewById(R.id.extra_coins_new)
    val add_percentage: AppCompatTextView = view.findViewById(R.id.add_percentage)
    val special_one_off: TextView = view.findViewById(R.id.special_one_off)
    val add_special: TextView = view.findViewById(R.id.add_special)

    val vip_item_bottom:ConstraintLayout = view.findViewById(R.id.vip_item_bottom)
    val vip_tip1: TextView = view.findViewById(R.id.vip_tip1)
    val vip_tip2: TextView = view.findViewById(R.id.vip_tip2)

    /**
     * The flags are checked in the order isVip, isCard, isOriPrice, and the first true one wins:
     * isVip and isCard both true give 103dp, isCard alone 90dp, isOriPrice alone 47dp, and none of
     * them 70dp.
     */
    fun setVisible(visible: Boolean, isCard: Boolean, isOriPrice: Boolean, isVip: Boolean) {
        // The unchecked cast requires itemView to already carry RecyclerView.LayoutParams; params
        // of another type, or none, make it throw.
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams

        if (visible) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            if (isVip) {
                layoutParams.height = DensityUtils.dpToPx(103f)
            } else if (isCard) {
                layoutParams.height = DensityUtils.dpToPx(90f)
            } else if (isOriPrice) {
                layoutParams.height = DensityUtils.dpToPx(47f)
            } else {
                layoutParams.height = DensityUtils.dpToPx(70f)
            }
            itemView.visibility = View.VISIBLE
        } else {
            // Besides GONE, both dimensions are zeroed, so the stored params carry no size until
            // setVisible(true) sets them again.
            itemView.visibility = View.GONE
            layoutParams.height = 0
            layoutParams.width = 0
        }
        // The params object was changed in place, and assigning it back makes the view request a
        // new layout so the new size is applied.
        itemView.layoutParams = layoutParams
    }
}
