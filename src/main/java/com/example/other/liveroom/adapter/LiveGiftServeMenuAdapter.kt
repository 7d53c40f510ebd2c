/*
 * Binds each gift follow-up menu entry to a row: its text goes into a TextView, and a gift icon is
 * resolved through the shared GiftImageLoader, by name first and by id second. A tap anywhere on
 * the row is reported as an item child click.
 */
package com.example.other.liveroom.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.GiftImageLoader
import com.example.config.singleClick
import com.example.config.model.gift.GiftMenuModel
import com.example.other.R

/**
 * @Description 礼物跟送菜单
 */
class LiveGiftServeMenuAdapter(
    resId: Int,
    data: MutableList<GiftMenuModel>?,
) : BaseQuickAdapter<GiftMenuModel, BaseViewHolder>(resId, data) {

    override fun convert(holder: BaseViewHolder, item: GiftMenuModel) {
        // 文案
        holder.getView<TextView>(R.id.tv_serve).text = item.serve.orEmpty()
        // 礼物图标
        val ivGift = holder.getView<ImageView>(R.id.iv_gift)
        // 通过 giftName 找到 GiftModel，找不到时再按 giftId 查找
        val giftModel = GiftImageLoader.instance
            .findGiftByName(item.giftName.orEmpty())
            ?: item.giftId?.let { GiftImageLoader.instance.findGiftById(it) }
        // The icon is loaded only when one of the two lookups finds a gift.
        giftModel?.let { GiftImageLoader.instance.loadGiftImage(it, ivGift) }

        holder.itemView?.singleClick() {
            // bindingAdapterPosition is read when the click fires, not at bind time, so the index
            // follows later inserts or removals.
            setOnItemChildClick(holder.itemView,holder.bindingAdapterPosition)
        }
    }
}
