/*
 * Binds each row of a contribution ranking list of PKTopUser items. The rank label comes from the
 * row's adapter position, not from the item, so the order of the list the dialog supplies is the
 * ranking shown. The first three rows each get their own text color and all later rows share one.
 * The avatar, charm value and nickname are filled from the item.
 */
package com.example.other.liveroom.pkwinrank

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.model.liveroom.PKTopUser
import com.example.config.view.CircleCropTransform
import com.example.other.R

class PKContributionRankingAdapter(
    layoutResId: Int,
    data: MutableList<PKTopUser>?
) : BaseQuickAdapter<PKTopUser, BaseViewHolder>(layoutResId, data) {

    /**
     * Ranks below 10 get a leading zero, and a dot is appended: 7 gives "07." and 12 gives "12.".
     */
    private fun getRankingStr(rank: Int): String {
        return if (rank < 10) "0$rank." else "$rank."
    }

    override fun convert(holder: BaseViewHolder, item: PKTopUser) {
        // adapterPosition is zero-based, so the first row shows rank 1, rendered as "01.".
        val rank = holder.adapterPosition + 1
        when (rank) {
            1 -> holder.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(rank)
                it.setTextColor(Color.parseColor("#FFFFC413"))
            }
            2 -> holder.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(rank)
                it.setTextColor(Color.parseColor("#FF59D6FF"))
            }
            3 -> holder.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(rank)
                it.setTextColor(Color.parseColor("#FFE66DFF"))
            }
            else -> holder.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(rank)
                it.setTextColor(Color.parseColor("#88858C"))
            }
        }

        // The avatar is loaded with the application context and cropped to a circle, showing the
        // round default icon while loading and when the load fails.
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(com.example.config.R.drawable.default_icon_round)
            .error(com.example.config.R.drawable.default_icon_round)
            .transform(CircleCropTransform(context))
            .into(holder.getView<ImageView>(R.id.girl_avatar))

        holder.setText(R.id.charm_iv, item.charmValue.toString())
        holder.setText(R.id.user_name, item.nickname)
    }
}
