package com.example.config.adapter

import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.DensityUtils
import com.example.config.model.TigerRulesTipsBean

/**
 * The symbol table of the slot machine rules: each symbol with what it pays for three, four and
 * five in a line. The item row is built into the item layout's root on first use.
 */
class TigerRulesTipsAdapter(layoutResId: Int, data: MutableList<TigerRulesTipsBean>) :
    BaseQuickAdapter<TigerRulesTipsBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: TigerRulesTipsBean) {
        val root = holder.itemView as LinearLayout
        if (root.childCount == 0) {
            root.gravity = Gravity.CENTER_HORIZONTAL
            val size = DensityUtils.dp2px(40f)
            root.addView(ImageView(root.context), LinearLayout.LayoutParams(size, size))
            repeat(3) {
                root.addView(TextView(root.context).apply {
                    setTextColor(Color.WHITE)
                    textSize = 12f
                    gravity = Gravity.CENTER
                })
            }
        }
        (root.getChildAt(0) as ImageView).setImageResource(item.icon)
        (root.getChildAt(1) as TextView).text = "5x ${item.fiveInLine}"
        (root.getChildAt(2) as TextView).text = "4x ${item.fourInLine}"
        (root.getChildAt(3) as TextView).text = "3x ${item.threeInLine}"
    }
}
