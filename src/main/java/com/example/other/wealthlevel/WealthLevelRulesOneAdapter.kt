package com.example.other.wealthlevel

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.RulesItem
import com.example.other.R

/**
 * A two-column rules table: the level range, then either its value as text or the picture of what
 * it brings (an avatar frame or entry effect).
 */
class WealthLevelRulesOneAdapter(layoutResId: Int, data: MutableList<RulesItem>) :
    BaseQuickAdapter<RulesItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: RulesItem) {
        holder.setText(R.id.rules_title, item.level ?: "")
        val image = holder.getView<ImageView>(R.id.rules_iv)
        val imageRes = item.imageRes
        if (imageRes != null) {
            image.setImageResource(imageRes)
            holder.setGone(R.id.rules_iv, false)
            holder.setGone(R.id.rules_desc, true)
        } else {
            holder.setGone(R.id.rules_iv, true)
            holder.setGone(R.id.rules_desc, false)
            holder.setText(R.id.rules_desc, item.value ?: "")
        }
    }
}
