/*
 * Lists outfit price options and highlights the one at selectPosition. onBindViewHolder fills each
 * row from its OutfitPriceModel, showing a per-day price and a discount label only when they
 * apply. A tap first reports the item to myListener and then moves the selection, rebinding every
 * row. selectPosition is public, so a caller can preset it; a value matching no row leaves nothing
 * highlighted.
 */
package com.example.other.outfit

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.singleClick
import com.example.config.model.OutfitPriceModel
import com.example.other.databinding.AdapterBuyOutfitBinding

class BuyOutfitAdapter(var data: ArrayList<OutfitPriceModel>, var selectPosition: Int, var myListener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(outfitPriceModel: OutfitPriceModel)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        (holder as BuyOutfitViewHolder).binding.itemTitle.text = item.title

        // The per-day price appears only for options that are not single-day and that carry a
        // positive discount.
        if (item.days != 1) {
            if ((item.offPercent ?: 0) > 0) {
                holder.binding.minCoinsTv.visibility = View.VISIBLE
                holder.binding.minCoinsIv.visibility = View.VISIBLE
                holder.binding.dayTv.visibility = View.VISIBLE
                // Integer division: 300 coins over 7 days shows 42. Null coins counts as 0, and
                // null days divides by 1.
                holder.binding.minCoinsTv.text = ((item.coins ?: 0) / (item.days ?: 1)).toString()
            } else {
                holder.binding.minCoinsTv.visibility = View.GONE
                holder.binding.minCoinsIv.visibility = View.GONE
                holder.binding.dayTv.visibility = View.GONE
            }
        } else {
            holder.binding.minCoinsTv.visibility = View.GONE
            holder.binding.minCoinsIv.visibility = View.GONE
            holder.binding.dayTv.visibility = View.GONE
        }

        if ((item.offPercent ?: 0) > 0) {
            holder.binding.offTv.visibility = View.VISIBLE
            // For example, an offPercent of 20 shows "20% off".
            holder.binding.offTv.text = item.offPercent.toString() + "% off"
        } else {
            holder.binding.offTv.visibility = View.GONE
        }

        // Both branches set every colour explicitly because recycled holders keep the styling from
        // their previous row.
        if (selectPosition == position) {
            holder.binding.bgLayout.setBackgroundResource(R.drawable.item_coin_selected_bg)
            holder.binding.itemTitle.setTextColor(Color.WHITE)
            holder.binding.minCoinsTv.setTextColor(Color.WHITE)
            holder.binding.dayTv.setTextColor(Color.WHITE)
            holder.binding.coinsTv.setTextColor(Color.WHITE)
        } else {
            holder.binding.bgLayout.setBackgroundResource(R.drawable.item_coin_bg)
            holder.binding.itemTitle.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.rgbFF999999))
            holder.binding.minCoinsTv.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.rgbFF999999))
            holder.binding.dayTv.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.rgbFF999999))
            holder.binding.coinsTv.setTextColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.rgbFF999999))
        }
        holder.binding.coinsTv.text = item.coins.toString()
        holder.itemView?.let {
            // The listener runs before the selection changes. The position is read from
            // adapterPosition at click time rather than from the captured bind position, which may
            // be stale.
            it.singleClick {
                myListener.onItemClick(item)
                selectItem(holder.adapterPosition)
            }
        }
    }

    private fun selectItem(adapterPosition: Int) {
        selectPosition = adapterPosition
        // Rebinding every row clears the old highlight and draws the new one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = AdapterBuyOutfitBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BuyOutfitViewHolder(binding)
    }

    class BuyOutfitViewHolder(var binding: AdapterBuyOutfitBinding): RecyclerView.ViewHolder(
        binding.root)
}
