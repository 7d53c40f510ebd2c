/*
 * Binds each GiftModel in a winning record's nested grid to a cell showing the gift image through
 * GiftImageLoader and its count as "x" plus num, so num 2 shows "x2".
 */
package com.example.config.luckygift.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.model.gift.GiftModel

class LuckyWinningRecordItemAdapter(resId: Int, data: MutableList<GiftModel>) :
        BaseQuickAdapter<GiftModel, BaseViewHolder>(resId, data) {

    override fun convert(holder: BaseViewHolder, item: GiftModel) {
        holder.getView<ImageView>(R.id.award_icon).let {
            GiftImageLoader.loadGiftImage(item, it)
        }
        item.num.let {
            holder.getView<TextView>(R.id.award_number).text = "x$it"
        }
    }
}
