package com.example.other.author

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.TagList
import com.example.other.R

/**
 * An author's tags, one chip each; with showNum the chips are numbered in list order.
 */
class AuthorTagNumAdapter(layoutResId: Int, data: List<TagList>?) :
    BaseQuickAdapter<TagList, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    private var numbered: Boolean = false

    fun setShowNum(show: Boolean) {
        numbered = show
    }

    fun isShowNum(): Boolean = numbered

    override fun convert(holder: BaseViewHolder, item: TagList) {
        val name = item.showName ?: ""
        holder.setText(R.id.item_tag, if (numbered) "${getItemPosition(item) + 1}. $name" else name)
        holder.setGone(R.id.add_cl, true)
    }
}

/** Whether the chips are numbered, as a property. */
var AuthorTagNumAdapter.showNum: Boolean
    get() = isShowNum()
    set(value) = setShowNum(value)
