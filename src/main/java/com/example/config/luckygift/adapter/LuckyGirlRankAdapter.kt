/*
 * Binds RankUserItem entries to ranking rows through BaseQuickAdapter, filling index, avatar,
 * nickname and score for each row in convert. The avatar is loaded with Glide through the
 * application context, with a round default image shown while loading and on failure, then passed
 * through CircleCropTransform. The shown rank is the adapter position plus 4.
 */
package com.example.config.luckygift.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.RankUserItem
import com.example.config.view.CircleCropTransform

class LuckyGirlRankAdapter(resId: Int, data: MutableList<RankUserItem>?) :
        BaseQuickAdapter<RankUserItem, BaseViewHolder>(resId, data) {

    override fun convert(holder: BaseViewHolder, item: RankUserItem) {
        holder.getView<TextView>(R.id.item_index).text = getIndexText(holder)
        Glide.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(item.avatar))
                .placeholder(R.drawable.default_icon_round)
                .error(R.drawable.default_icon_round)
                .transform(CircleCropTransform(context,2,Color.parseColor("#669B00FF")))
                .into(holder.getView<ImageView>(R.id.item_avatar))
        holder.getView<TextView>(R.id.item_name).text = item.nickname
        holder.getView<TextView>(R.id.item_coins_tv).text = item.score

        // Only the last row hides its divider: with 3 items, position 2 gets GONE while positions
        // 0 and 1 get VISIBLE. Both branches set the visibility, so a recycled row never keeps the
        // other state.
        if (holder.adapterPosition >= data.size - 1) {
            holder.getView<View>(R.id.line).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.line).visibility = View.VISIBLE
        }
    }

    // Ranks shown here start at 4; single digits get a leading zero.
    private fun getIndexText(holder: BaseViewHolder): String {
        // Positions 0 to 5 give "04" to "09"; position 6 gives "10" with no padding.
        if (holder.adapterPosition in (0..5)) {
            return "0${holder.adapterPosition + 4}"
        }
        return "${holder.adapterPosition + 4}"
    }
}
