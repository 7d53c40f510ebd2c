/*
 * Shows each gift menu entry's serve text as a selected title and, when a gift name is present,
 * the matching gift's image and coin price, looked up by name. An unknown name clears the image
 * and shows "0 coins". A null name clears both the image and the price, so recycled rows keep no
 * old content.
 */
package com.example.config.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.model.gift.GiftMenuModel

class GiftMenuAdapter(resId: Int, data: MutableList<GiftMenuModel>) :
    BaseQuickAdapter<GiftMenuModel, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: GiftMenuModel) {
        holder.getView<TextView>(R.id.tv_title)?.isSelected = true
        holder.getView<TextView>(R.id.tv_title)?.text = item.serve ?: ""
        // Image and price are bound only when both views exist in the layout.
        holder.getView<View>(R.id.iv_gift)?.let { giftImage ->
            holder.getView<View>(R.id.tv_gift_price)?.let { giftPrice ->
                item.giftName?.let { giftName ->
                    val gift = GiftImageLoader.findGiftByName(giftName)
                    gift?.let {
                        GiftImageLoader.loadGiftImage(it, giftImage as ImageView)
                    }
                    // Clearing on a miss keeps a recycled view from showing the previous gift's
                    // image.
                    if (gift == null) ImageLoader2.with(AppContextHolder.appContext).clear(giftImage)
                    (giftPrice as TextView?)?.text = "${gift?.coins ?: 0} coins"

                }
                if (item.giftName == null) {
                    ImageLoader2.with(AppContextHolder.appContext).clear(giftImage)
                    (giftPrice as TextView?)?.text = ""
                }

            }
        }
    }
}
