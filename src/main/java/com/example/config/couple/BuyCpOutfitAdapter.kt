/*
 * Shows each OutfitPriceModel as a row with its coin price and "/title", and passes the tapped
 * model to the listener.
 */
package com.example.config.couple

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R
import com.example.config.databinding.AdapterBuyCpOutfitBinding
import com.example.config.model.OutfitPriceModel
import com.example.config.singleClick
class BuyCpOutfitAdapter(var data: ArrayList<OutfitPriceModel>, var myListener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BuyCpOutfitViewHolder(
            AdapterBuyCpOutfitBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        (holder as BuyCpOutfitViewHolder).binding.let {
            it.priceTv.text = item.coins.toString()
            it.daysTv.text = "/"+item.title
            // Only the third row (index 2) gets the distinct background. The else branch is needed
            // because recycled holders would otherwise keep that background in other rows.
            if (position == 2){
                it.btnLayout.setBackgroundResource(R.drawable.btn_guard_bg)
            }else{
                it.btnLayout.setBackgroundResource(R.drawable.gradient_135_radius23)
            }
            // The click handler captures the item of this bind, so a rebound holder reports its
            // new item.
            holder.itemView.singleClick {
                myListener.onItemClick(item)
            }
        }
    }

    class BuyCpOutfitViewHolder(var binding: AdapterBuyCpOutfitBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(model: OutfitPriceModel)
    }
}
