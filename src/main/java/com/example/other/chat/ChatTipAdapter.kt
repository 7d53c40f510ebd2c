package com.example.other.chat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.other.R

/**
 * The quick-reply tips above a chat input, one short text per item; tapping one sends it. The
 * layout (item_chat_tip_layout or item_chat_tip_layout_new) holds the text in chat_tip_tv.
 */
class ChatTipAdapter(
    layoutResId: Int = R.layout.item_chat_tip_layout,
    data: MutableList<String>? = null
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.chat_tip_tv, item)
    }

    companion object {
        /**
         * Whether the chat screens show the author's profile and call features. Nothing in the
         * app closes them, so they stay open.
         */
        @JvmStatic
        var isProfileOpen = true
    }
}
