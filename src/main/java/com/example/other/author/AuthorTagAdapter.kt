package com.example.other.author

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.TagList
import com.example.other.R

/**
 * Tag chips of an author: plain texts or TagList entries (shown by their name).
 */
class AuthorTagAdapter(layoutResId: Int, data: List<Any?>?) :
    BaseQuickAdapter<Any?, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: Any?) {
        val text = when (item) {
            is TagList -> item.showName
            else -> item?.toString()
        }
        holder.setText(R.id.item_tag, text ?: "")
    }
}
