/*
 * Binds gift-rank rows, where each RankItem shows its placing, a circle-cropped avatar, a nickname
 * and a charm value. The placing comes from the holder's adapter position. The first three rows
 * get medal images and later rows get a one-based number. Avatar taps go to the base adapter's
 * item-child click handling, with the same position.
 */
package com.example.other.liveroom.giftrank

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.R.drawable
import com.example.config.model.RankItem
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R.id

/**
 * 礼物排行榜列表适配器
 */
class LiveGiftRankAdapter(resId: Int, data: MutableList<RankItem>?) :
    BaseQuickAdapter<RankItem, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: RankItem) {
        // Every branch sets both the text and the image view because rows are recycled. A row
        // reused from a medal slot must hide its image again, and the reverse.
        when (holder.adapterPosition) {
            0 -> {
                // 前面三个用不同的图标显示
                holder.setGone(id.rank_tv, true)
                holder.setVisible(id.rank_iv, true)
                holder.setImageResource(id.rank_iv, drawable.icon_live_gift_rank_gold)
            }
            1 -> {
                holder.setGone(id.rank_tv, true)
                holder.setVisible(id.rank_iv, true)
                holder.setImageResource(id.rank_iv, drawable.icon_live_gift_rank_silver)
            }
            2 -> {
                holder.setGone(id.rank_tv, true)
                holder.setVisible(id.rank_iv, true)
                holder.setImageResource(id.rank_iv, drawable.icon_live_gift_rank_copper)
            }
            else -> {
                // 三名之后用数字显示名次
                holder.setVisible(id.rank_tv, true)
                holder.setGone(id.rank_iv, true)
                // Positions start at zero, so position 3 shows "4".
                holder.setText(id.rank_tv, (holder.adapterPosition + 1).toString())
            }
        }

        // The request uses the application context, so it is not bound to this list's lifecycle.
        // The round default icon covers both loading and failure.
        Glide
            .with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(drawable.default_icon_round)
            .error(drawable.default_icon_round)
            .transform(
                CircleCropTransform(
                    context, 2, Color.parseColor("#669b00ff")
                )
            )
            .into(holder.getView<ImageView>(id.avatar_iv))
        holder.getView<TextView>(id.name_tv).text = item.nickname
        holder.getView<TextView>(id.coins_tv).text = item.charmValue.toString()

        // 头像按钮的点击事件
        holder.getView<ImageView>(id.avatar_iv).singleClick {
            // The position is read when the tap happens, not at bind time, so it matches the row's
            // current place.
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }
}
