package com.example.config.royalpass

import androidx.recyclerview.widget.DiffUtil
import com.example.config.model.PassTaskItemModel

/** Royal pass tasks: the same task by name, unchanged while its progress, status and reward are. */
class PassTaskItemDiffCallBack(
    private val oldDatas: List<PassTaskItemModel>,
    private val newDatas: List<PassTaskItemModel>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldDatas.size

    override fun getNewListSize(): Int = newDatas.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldDatas[oldItemPosition].taskName == newDatas[newItemPosition].taskName

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldDatas[oldItemPosition]
        val new = newDatas[newItemPosition]
        return old.progress == new.progress && old.target == new.target && old.status == new.status &&
            old.rewardExp == new.rewardExp && old.icon == new.icon
    }
}
