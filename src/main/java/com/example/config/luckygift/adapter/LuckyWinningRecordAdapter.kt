/*
 * Binds each LuckyGiftHistory as a winning record row: a nested grid of the won gifts, a lamp icon
 * picked from giftId, the awarded coins, the gift name and the order time. The nested grid uses
 * LuckyWinningRecordItemAdapter over the record's giftList and is rebuilt on every bind.
 */
package com.example.config.luckygift.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.LuckyGiftHistory

import app.constants.ArrowKeyCodes

class LuckyWinningRecordAdapter(resId: Int, data: MutableList<LuckyGiftHistory>?) :
        BaseQuickAdapter<LuckyGiftHistory, BaseViewHolder>(resId, data) {

    override fun convert(holder: BaseViewHolder, item: LuckyGiftHistory) {
        // Clearing the nested adapter first means a recycled row whose new record has a null or
        // empty giftList shows none of the gifts from the record it showed before.
        holder.getView<RecyclerView>(R.id.item_rv).adapter = null
        item.giftList?.let {
            if (it.isNotEmpty()) {
                holder.getView<RecyclerView>(R.id.item_rv).apply {
                    // Six columns, so 8 gifts fill one row of 6 and a second row of 2.
                    layoutManager= GridLayoutManager(this@LuckyWinningRecordAdapter.context,6)
                    adapter = LuckyWinningRecordItemAdapter(R.layout.adapter_lucky_winning_record_item, it)
                }
            }
        }
        // The lamp icon is chosen by comparing giftId with ArrowKeyCodes: right gives gold, up
        // gives silver, and left gives copper. Any other id clears the image.
        when (item.giftId) {
            ArrowKeyCodes.right -> {
                holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.icon_gold_lamp)
            }
            ArrowKeyCodes.up -> {
                holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.icon_silver_lamp)
            }
            ArrowKeyCodes.left -> {
                holder.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.icon_coper_lamp)
            }
            else -> {
                holder.getView<ImageView>(R.id.item_iv).setImageDrawable(null)
            }
        }

        item.awardCoins?.let {
            // Awarded coins show with a plus sign, so 50 becomes "+50"; this text, the title and
            // the time are each set only when their value is non-null.
            holder.getView<TextView>(R.id.item_coins_tv).text = "+${it.toString()}"
        }

        item.giftName?.let {
            holder.getView<TextView>(R.id.item_title).text = it
        }

        item.orderTime?.let {
            // orderTime is converted to a Long before being passed to TimeUtils.formatDate.
            holder.getView<TextView>(R.id.item_time).text =TimeUtils.formatDate(it.toLong())
        }

    }
}
