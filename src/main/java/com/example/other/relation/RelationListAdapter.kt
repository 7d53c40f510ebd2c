/*
 * Binds one Girl record to a list row. It loads the first avatar URL as a circle-cropped image
 * with a blur drawable as placeholder and error image, then fills in the name, locale and age.
 * Taps on the remove, message and video-call icons are all passed back through the adapter's
 * item-child click callback, so the host tells them apart by the view it receives.
 */
package com.example.other.relation

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.singleClick
import com.example.config.AppContextHolder
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform
import com.example.other.R
import com.example.config.R as ConfigR

class RelationListAdapter(layoutResId: Int, list: MutableList<Girl>?) :
    BaseQuickAdapter<Girl, BaseViewHolder>(layoutResId, list) {
    override fun convert(holder: BaseViewHolder, item: Girl) {
        holder.getView<ImageView>(R.id.header).run {
            ImageLoader2.with(this)
                .load(CacheKeyGlideUrl(item.avatarList?.firstOrNull()?.url))
                .placeholder(ConfigR.drawable.blur1)
                .error(ConfigR.drawable.blur1)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .into(this)
        }
        holder.setText(R.id.nick_name, item.nickname)
        holder.setText(R.id.location, item.locale)
        // Age is an Int, so it is turned into text first; otherwise setText would pick the
        // overload that treats the number as a string resource id.
        holder.setText(R.id.age, item.age.toString())

        // adapterPosition is read when the click happens, not at bind time, so it still points at
        // the right row after items above it are removed or moved.
        holder.getView<ImageView>(R.id.iv_remove).singleClick {
            setOnItemChildClick(it, holder.adapterPosition)
        }
        holder.getView<ImageView>(R.id.iv_message).singleClick {
            setOnItemChildClick(it, holder.adapterPosition)
        }
        holder.getView<ImageView>(R.id.video_call).singleClick {
            setOnItemChildClick(it, holder.adapterPosition)
        }
    }
}
