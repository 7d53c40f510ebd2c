/*
 * Binds each row of the PK points ranking from a PKWinRankItem. The rank label and its color come
 * from the item's own rank field. Every row shows an underlined see-all link whose taps are
 * reported as an item child click carrying that row's position. The avatar, nickname and points
 * text are also filled from the item.
 */
package com.example.other.liveroom.pkwinrank

import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.singleClick
import com.example.config.model.PKWinRankItem
import com.example.config.view.CircleCropTransform
import com.example.other.R

class PKPointsRankAdapter(
    layoutResId: Int,
    data: MutableList<PKWinRankItem>,
) : BaseQuickAdapter<PKWinRankItem, BaseViewHolder>(layoutResId, data) {


    /**
     * Same format as the contribution list: rank 3 gives "03." and rank 15 gives "15.".
     */
    private fun getRankingStr(rank: Int): String {
        return if (rank < 10) "0$rank." else "$rank."
    }

    override fun convert(helper: BaseViewHolder, item: PKWinRankItem) {
        // Unlike the contribution list, rank is read from the item, so the label follows the
        // item's rank rather than the row index. Any rank other than 1 to 3, including 0 or
        // negative values, takes the shared fourth color.
        when (item.rank) {
            1 -> helper.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(item.rank)
                it.setTextColor(Color.parseColor("#FFFFC413"))
            }
            2 -> helper.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(item.rank)
                it.setTextColor(Color.parseColor("#FF59D6FF"))
            }
            3 -> helper.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(item.rank)
                it.setTextColor(Color.parseColor("#FFE66DFF"))
            }
            else -> helper.getView<TextView>(R.id.ranking_tv).also {
                it.text = getRankingStr(item.rank)
                it.setTextColor(Color.parseColor("#88858C"))
            }
        }

        helper.getView<TextView>(R.id.see_all).also {
            it.isVisible = true
            // The underline flag is added to the paint flags, keeping the others.
            it.paint.flags = it.paint.flags or Paint.UNDERLINE_TEXT_FLAG
            // adapterPosition is read when the tap happens, not when the row is bound, so the
            // click reports the row's current position.
            it.singleClick { view ->
                setOnItemChildClick(view, helper.adapterPosition)
            }
        }

        Glide.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(item.avatar))
            .placeholder(com.example.config.R.drawable.default_icon_round)
            .error(com.example.config.R.drawable.default_icon_round)
            .transform(CircleCropTransform(context))
            .into(helper.getView<ImageView>(R.id.girl_avatar))

        helper.setText(R.id.girl_name, item.nickname)
        // A charmValue of 120 is shown as "120 points".
        helper.setText(R.id.adapter_points_num, item.charmValue.toString() + " points")
    }
}
