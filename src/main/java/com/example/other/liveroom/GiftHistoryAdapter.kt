/*
 * Binds each gift-history LiveMessage to one list row: the sender's name and avatar, the gift
 * image looked up by gift id, and the formatted send time. Images load through Glide. The gift
 * view is reset before each bind. Taps on the row's chat icon go to the adapter's item-child click
 * listener, which the hosting dialog sets.
 */
package com.example.other.liveroom

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.GiftImageLoader
import com.example.config.singleClick
import com.example.config.TimeUtils
import com.example.config.model.liveroom.LiveMessage
import com.example.other.R
import java.text.SimpleDateFormat
import com.example.config.R as ConfigR

class GiftHistoryAdapter(resId: Int, data: MutableList<LiveMessage>?) :
    BaseQuickAdapter<LiveMessage, BaseViewHolder>(resId, data) {

    val timeFormat = SimpleDateFormat(TimeUtils.localizeFormat("yyyy-MM-dd HH:mm:ss"))

    override fun convert(holder: BaseViewHolder, item: LiveMessage) {
        holder.setText(R.id.name, item.senderInfo?.nickname)
        Glide.with(holder.getView<ImageView>(R.id.header))
            .load(CacheKeyGlideUrl(item.senderInfo?.avatar))
            .placeholder(ConfigR.drawable.default_icon_round)
            .error(ConfigR.drawable.default_icon_round)
            .into(holder.getView<ImageView>(R.id.header))
        val giftView = holder.getView<ImageView>(R.id.gift_type)
        // Rows are recycled, so this cancels any pending load and blanks the view. Without it, an
        // item with no gift message or an unknown gift id would show the previous row's image.
        Glide.with(giftView).clear(giftView)
        giftView.setImageDrawable(null)
        item.giftMessage?.let { giftMessage ->
            val giftModel = GiftImageLoader.findGiftById(giftMessage.giftId.toLong())
            if (giftModel != null) {
                GiftImageLoader.loadGiftImage(giftModel, holder.getView<ImageView>(R.id.gift_type))
            }
        }
        holder.setText(R.id.send_time, timeFormat.format(item.createTime))
        // Passes the tapped view and its current adapter position, so the listener can read the
        // right item.
        holder.getView<ImageView>(R.id.iv_chat).singleClick {
            this.setOnItemChildClick(it, holder.adapterPosition)
        }
    }
}
