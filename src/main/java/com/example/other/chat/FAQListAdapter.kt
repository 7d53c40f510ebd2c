package com.example.other.chat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.FeedbackNode
import com.example.other.R

/** The FAQ chips of the feedback chat, one question title each (adapter_faq_list). */
class FAQListAdapter(layoutResId: Int, data: MutableList<FeedbackNode>?) :
    BaseQuickAdapter<FeedbackNode, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: FeedbackNode) {
        holder.setText(R.id.faq_title, item.nodeShowTitle ?: "")
    }
}
