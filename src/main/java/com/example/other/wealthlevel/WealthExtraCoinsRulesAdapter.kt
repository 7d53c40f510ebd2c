package com.example.other.wealthlevel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.WealthExtraCoinsRules
import com.example.other.R
import kotlin.math.roundToInt

/**
 * The extra-coins table of the wealth levels: per level range, the extra ratio, the coins of the
 * order and the extra coins it brings.
 */
class WealthExtraCoinsRulesAdapter(layoutResId: Int, data: List<WealthExtraCoinsRules>) :
    BaseQuickAdapter<WealthExtraCoinsRules, BaseViewHolder>(layoutResId, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: WealthExtraCoinsRules) {
        holder.setText(R.id.level_tv, item.levelInterval ?: "")
        val ratio = item.extraCoinsRatio
        holder.setText(R.id.ratio_tv, if (ratio != null) "${(ratio * 100).roundToInt()}%" else "-")
        holder.setText(R.id.coins_tv, item.iniCoins ?: "")
        holder.setText(R.id.extra_coins_tv, item.extraCoinsNum ?: "")
    }
}
