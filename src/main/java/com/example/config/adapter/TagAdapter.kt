/*
 * Shows tags as selectable chips and tracks the selection as adapter positions in
 * selectedPositionList, which persists across binds. Each bind picks the background from that
 * list. A click toggles the list entry and sets the background directly. Selecting beyond three
 * drops the earliest choice and rebinds that row so its background resets.
 */
package com.example.config.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.R
import com.example.config.singleClick
import com.example.config.model.TagList

class TagAdapter(
    resId: Int,
    data: MutableList<TagList>
) :
    BaseQuickAdapter<TagList, BaseViewHolder>(resId, data) {
    /**
     * Kept in selection order, so index 0 is the oldest choice. It is public, so callers can read
     * or preset it.
     */
    var selectedPositionList: ArrayList<Int> = arrayListOf()
    override fun convert(holder: BaseViewHolder, item: TagList) {
        val itemView = holder.getView<TextView>(R.id.item_tag)
        itemView.text = item.showName
        if (selectedPositionList.contains(holder.adapterPosition)) {
            itemView.setBackgroundResource(R.drawable.item_user_tag_selected_bg)
        } else {
            itemView.setBackgroundResource(R.drawable.item_user_tag_bg)
        }

        itemView.singleClick {

            // The position is read at click time, not at bind time.
            if (selectedPositionList.contains(holder.adapterPosition)){
                // Kotlin's remove takes the value here, not an index; removeAt is the index form.
                selectedPositionList.remove(holder.adapterPosition)
                itemView.setBackgroundResource(R.drawable.item_user_tag_bg)
            }else{
                selectedPositionList.add(holder.adapterPosition)
                itemView.setBackgroundResource(R.drawable.item_user_tag_selected_bg)
                // At most three tags stay selected; the oldest selection is dropped
                if (selectedPositionList.size > 3){
                    // For example, selecting 2, 5 and 7 and then 9 gives [2, 5, 7, 9]. Position 2
                    // is removed, leaving [5, 7, 9], and row 2 is rebound unselected.
                    val removePosition = selectedPositionList[0]
                    selectedPositionList.removeAt(0)
                    notifyItemChanged(removePosition)
                }
            }
        }
    }
}
