/*
 * Binds a list of badges into a RecyclerView, with one medal image per row. Each row looks up the
 * badge's config. If a config is found, its icon URL is loaded through Glide with a local drawable
 * as the error image; otherwise the local drawable is set directly. isUser chooses between the
 * compact and the big local icons, and a click hands the row's badge to the listener.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.config.AppContextHolder
import com.example.config.BadgeMedalHelper
import com.example.config.CacheKeyGlideUrl
import com.example.config.singleClick
import com.example.config.model.BadgeBean
import com.example.other.databinding.AdapterMedalBinding

class MedalAdapter(
    var badgeBeanList: ArrayList<BadgeBean>,
    var myListener: BadgeClickListener,
    var isUser: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface BadgeClickListener{
        fun onBadgeClick(item: BadgeBean)
    }

    /**
     * 适配徽章勋章显示位置的ViewHolder
     */
    class MedalViewHolder(var binding: AdapterMedalBinding) : RecyclerView.ViewHolder(binding.root){

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = AdapterMedalBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MedalViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item=badgeBeanList[position]
        holder as MedalViewHolder

        // A null badgeType is looked up and mapped as an empty string.
        val config = BadgeMedalHelper.findBadgeConfig(item.badgeType ?: "")
        if (config != null) {
            Glide.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(config.iconUrl ?: ""))
                .error(if (isUser) BadgeMedalHelper.getBigMedalIconCompact(item.badgeType ?: "") else BadgeMedalHelper.getBigMedalIcon(item.badgeType ?: ""))
                .into(holder.binding.medalIv)
        } else {
            // Clearing first cancels any Glide load still pending on a recycled view, which would
            // otherwise overwrite the local icon when it finished.
            Glide.with(AppContextHolder.appContext).clear(holder.binding.medalIv)
            if (isUser) holder.binding.medalIv.setImageResource(BadgeMedalHelper.getBigMedalIconCompact(item.badgeType ?: ""))
            else holder.binding.medalIv.setImageResource(BadgeMedalHelper.getBigMedalIcon(item.badgeType ?: ""))
        }
        // Set on every bind with this position's item, so a recycled row reports the badge it now
        // shows.
        holder.itemView.singleClick {
            myListener.onBadgeClick(item)
        }
    }

    override fun getItemCount(): Int {
        return badgeBeanList.size
    }
}
