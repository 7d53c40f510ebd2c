/*
 * Binds one row of the privilege table. The level goes in the title, and the description cell
 * shows one of three things. A non-empty value is shown as text. Otherwise a non-empty
 * privilegeList is shown as a nested vertical list drawn by WealthLevelRulesTwoItemAdapter. If
 * neither is present, the text "0" is shown.
 */
package com.example.other.wealthlevel

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.DensityUtils
import com.example.config.model.RulesItem
import com.example.config.view.DividerItemDecoration
import com.example.other.R

class WealthLevelRulesTwoAdapter(dataRes: Int, data: MutableList<RulesItem>) :
    BaseQuickAdapter<RulesItem, BaseViewHolder>(dataRes, data) {

    override fun convert(holder: BaseViewHolder, item: RulesItem) {
        holder.setText(R.id.rules_title, item.level)
        // Holders are recycled, so visibility is reset on each bind. Without this, a row could
        // keep the nested list shown for an earlier item.
        holder.getView<TextView>(R.id.rules_desc).visibility = View.VISIBLE
        holder.getView<RecyclerView>(R.id.rules_desc_rv).visibility = View.GONE
        // Value wins over privilegeList. The header row added by the fragment has the value
        // "Wealth value", so it always shows as text.
        if (!item.value.isNullOrEmpty()) {
            holder.setText(R.id.rules_desc, item.value)
        } else if (!item.privilegeList.isNullOrEmpty()) {
            holder.getView<TextView>(R.id.rules_desc).visibility = View.GONE
            val rv = holder.getView<RecyclerView>(R.id.rules_desc_rv)
            rv.visibility = View.VISIBLE
            rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rv.isNestedScrollingEnabled = false
            rv.adapter = WealthLevelRulesTwoItemAdapter(R.layout.adapter_wealth_level_rules_two_item,
                item.privilegeList, item.levelIndex ?: 0)
            // The nested view can be bound many times. Without this check, each rebind would stack
            // one more divider.
            if (rv.itemDecorationCount == 0) rv.addItemDecoration(
                DividerItemDecoration(
                    context, 0, DensityUtils.dp(2f), Color.parseColor("#FF2B1C2C")
                )
            )
        } else {
            holder.setText(R.id.rules_desc, "0")
        }
    }
}
