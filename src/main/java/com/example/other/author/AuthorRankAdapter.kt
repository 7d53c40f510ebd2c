package com.example.other.author

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.view.CircleCropTransform
import com.example.other.R

/**
 * The avatars of an author's top supporters, in rank order.
 */
class AuthorRankAdapter(layoutResId: Int, data: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val avatar = holder.getView<ImageView>(R.id.rank_avatar)
        ImageLoader2.with(context)
            .load(CacheKeyGlideUrl(item))
            .placeholder(com.example.config.R.drawable.guide_3_1)
            .error(com.example.config.R.drawable.guide_3_1)
            .transform(CircleCropTransform(context))
            .into(avatar)
    }
}
