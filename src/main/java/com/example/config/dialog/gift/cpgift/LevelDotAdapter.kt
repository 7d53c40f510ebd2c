/*
 * Renders one dot per level number, showing it as reached or unreached against the mutable
 * currentLevel, labelling it, and passing taps on as item-child clicks.
 */
package com.example.config.dialog.gift.cpgift

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.singleClick
class LevelDotAdapter(resId: Int, data: MutableList<Int>, var currentLevel: Int) :
    BaseQuickAdapter<Int, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        // Levels up to and including currentLevel count as reached: with currentLevel 3, item 3 is
        // reached and item 4 is not.
        if (currentLevel < item) {
            holder.setImageResource(R.id.reach_iv, R.drawable.icon_level_unreached)
        } else {
            holder.setImageResource(R.id.reach_iv, R.drawable.icon_level_reached)
        }
        holder.setText(R.id.level_tv, "Lv.$item")
        holder.itemView?.singleClick {
            setOnItemChildClick(it, holder.bindingAdapterPosition)
        }
    }
}
