/*
 * Draws each privilege as its description text and an icon from LevelDrawables. The icon is chosen
 * by privilegeType, with an empty string when it is null, and by the adapter's level, which is the
 * same for every entry.
 */
package com.example.other.wealthlevel

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.LevelDrawables
import com.example.config.model.PrivilegeList
import com.example.other.R

class WealthLevelRulesTwoItemAdapter(dataRes: Int, data: MutableList<PrivilegeList>?, var level: Int) :
    BaseQuickAdapter<PrivilegeList, BaseViewHolder>(dataRes, data) {

    override fun convert(holder: BaseViewHolder, item: PrivilegeList) {
        holder.setText(R.id.rules_desc, item.description)
        holder.getView<ImageView>(R.id.rules_image).setImageResource(
            LevelDrawables.getWealthPrivilegeDrawable(item.privilegeType ?: "", level)
        )
    }
}
