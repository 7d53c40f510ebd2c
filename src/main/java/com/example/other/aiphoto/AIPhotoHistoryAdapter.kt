/*
 * Binds AI photo history entries into list rows. A finished entry shows its generated picture,
 * while any other status shows a placeholder image with two avatar images and a generating label
 * on top. Images load through ImageLoader2 with full disk caching. A tap on the row is passed to
 * the adapter's child-click handling together with the row's position.
 */
package com.example.other.aiphoto

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.model.AIPhotoHistoryModel
import com.example.config.singleClick
import com.example.config.view.RoundImageView
import com.example.other.R
import app.constants.GenerateStatus

class AIPhotoHistoryAdapter(layoutId: Int, data: MutableList<AIPhotoHistoryModel>)
    : BaseQuickAdapter<AIPhotoHistoryModel, BaseViewHolder>(layoutId, data) {

    override fun convert(holder: BaseViewHolder, item: AIPhotoHistoryModel) {
        // Both branches set all three overlay views explicitly, so a recycled row whose status
        // changed does not keep the other state's visibility.
        if(item.status == GenerateStatus.completed) {
            holder.setGone(R.id.creating_boy_header, true)
            holder.setGone(R.id.creating_girl_header, true)
            holder.setGone(R.id.generating_tv, true)
            holder.getView<RoundImageView>(R.id.photo_iv)?.let {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.photoUrlCdn?:""))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(it)
            }
        } else {
            holder.setVisible(R.id.creating_boy_header, true)
            holder.setVisible(R.id.creating_girl_header, true)
            holder.setVisible(R.id.generating_tv, true)
            // The placeholder replaces any finished photo a recycled row may still show before the
            // avatars load over it.
            holder.setImageResource(R.id.photo_iv, com.example.config.R.drawable.ai_photo_history_creating)
            holder.getView<RoundImageView>(R.id.creating_boy_header)?.let {
                // Unlike the finished photo above, each avatar falls back to default_icon when
                // loading fails.
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.userAvatar?:""))
                    .error(com.example.config.R.drawable.default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(it)
            }
            holder.getView<RoundImageView>(R.id.creating_girl_header)?.let {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(item.girlAvatar?:""))
                    .error(com.example.config.R.drawable.default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(it)
            }
        }
        holder.itemView?.singleClick {
            // The position is read when the tap happens, not at bind time, so it stays correct
            // after items are inserted or removed.
            setOnItemChildClick(it, holder.bindingAdapterPosition)
        }
    }
}
