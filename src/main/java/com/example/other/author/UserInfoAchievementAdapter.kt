package com.example.other.author

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.model.HistoryRankItem
import com.example.other.R

/**
 * A user's achievements: the rank's name and the value reached (0 shows as "-").
 */
class UserInfoAchievementAdapter(layoutResId: Int, data: List<HistoryRankItem>?) :
    BaseQuickAdapter<HistoryRankItem, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: HistoryRankItem) {
        holder.setText(R.id.achievement_name, item.name)
        holder.setText(R.id.achievement_value, if (item.value > 0) item.value.toString() else "-")
    }
}
