/*
 * Plain RecyclerView adapter listing the rewards of a recharge pack, where each row shows the
 * title, a count and an icon. The icon comes from a local drawable when RoyalPassRewardIcons
 * resolves one for the reward; otherwise it is loaded from the reward's icon URL through Glide.
 */
package com.example.config.RechargePack

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.constants.RewardItemKeys
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.RoyalPassRewardIcons
import com.example.config.databinding.AdapterRechargePackItemBinding
import com.example.config.model.PackageReward
import com.example.config.model.PassRewardsBean

class RechargePackItemAdapter(var data: MutableList<PackageReward>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class RechargePackItemViewHolder(val binding: AdapterRechargePackItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        // The cast holds because onCreateViewHolder only ever creates RechargePackItemViewHolder.
        val vh = (holder as RechargePackItemViewHolder)
        vh.binding.itemDesc.text = item.title
        // Avatar frames and rides count days, so num 7 reads "7 days"; other rewards read "x7".
        if (item.rewardType == RewardItemKeys.avatarFrame || item.rewardType == RewardItemKeys.ride) {
            vh.binding.itemNum.text = "${item.num} days"
        } else {
            vh.binding.itemNum.text = "x${item.num}"
        }
        val resId = RoyalPassRewardIcons.resolveRewardIcon(
            PassRewardsBean(
                title = item.title,
                rewardType = item.rewardType
            ), true
        )
        // A result of -1 means no local icon; a null icon URL becomes an empty string.
        if (resId == -1) {
            val url = item.icon ?: ""
            ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(url))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(vh.binding.itemIcon)
        } else {
            // Clearing first cancels any Glide load still pending on this recycled view, so a late
            // network image cannot replace the local drawable.
            ImageLoader2.with(AppManager.appContext).clear(vh.binding.itemIcon)
            vh.binding.itemIcon.setImageResource(resId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RechargePackItemViewHolder(
            AdapterRechargePackItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

}
