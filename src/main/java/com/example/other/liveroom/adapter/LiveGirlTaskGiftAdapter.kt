/*
 * Shows one received-gift record per row: the sender's avatar cropped to a circle, the nickname,
 * the formatted send time, the gift count and the gift's picture. The picture is looked up by id
 * in the shared GiftImageLoader and loaded only when a match is found.
 */
package com.example.other.liveroom.adapter

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.TimeUtils
import com.example.config.model.LiveGiftListBean
import com.example.config.view.CircleCropTransform
import com.example.other.R

class LiveGirlTaskGiftAdapter(
    layoutResId: Int,
    var list: MutableList<LiveGiftListBean>?
) :
    BaseQuickAdapter<LiveGiftListBean, BaseViewHolder>(layoutResId, list) {
    override fun convert(holder: BaseViewHolder, item: LiveGiftListBean) {

        // The avatar URL is wrapped in CacheKeyGlideUrl and cached on disk with
        // DiskCacheStrategy.ALL. A failed load shows the round default icon.
        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.senderInfo?.avatar))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(com.example.config.R.drawable.default_icon_round)
            .transform(CircleCropTransform(AppContextHolder.appContext))
            .into(holder.getView<ImageView>(R.id.play_icon))

        holder.setText(R.id.user_name, item.senderInfo?.nickname)
        // Precondition: createTime must be non-null, because the !! makes a record without it
        // throw during binding.
        holder.setText(R.id.gift_time, TimeUtils.formatTimeOrDate(item.createTime!!))
        holder.setText(R.id.gift_num, "x" + item.giftMessage?.giftNum)


        //礼物图片
        val giftImageLoader = GiftImageLoader.instance
        // A missing gift message or gift id falls back to id 0 before the lookup.
        val giftMode = giftImageLoader.findGiftById((item.giftMessage?.giftId ?: 0).toLong())
        giftMode?.let {
            giftImageLoader.loadGiftImage(giftMode, holder.getView(R.id.gift_iv))
        }
    }
}
