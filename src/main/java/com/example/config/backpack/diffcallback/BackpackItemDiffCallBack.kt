package com.example.config.backpack.diffcallback

import androidx.recyclerview.widget.DiffUtil
import com.example.config.model.AllCardList

/** Backpack cards: the same card by id, unchanged when every field is equal. */
class BackpackItemDiffCallBack(
    private val oldDatas: List<AllCardList?>,
    private val newDatas: List<AllCardList?>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldDatas.size

    override fun getNewListSize(): Int = newDatas.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldDatas.getOrNull(oldItemPosition) ?: return false
        val new = newDatas.getOrNull(newItemPosition) ?: return false
        return old.id == new.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldDatas.getOrNull(oldItemPosition) == newDatas.getOrNull(newItemPosition)
}
