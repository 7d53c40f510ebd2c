/*
 * Compares an old and a new list of RankItem for a DiffUtil update. Items count as the same entry
 * when both udid and deviceId match. Contents count as unchanged when nickname, country, online
 * status, charm value and gender match and the avatars agree. Both checks log their decision
 * through DebugLogger and return false for any position outside either list.
 */
package com.example.other.rank

import androidx.recyclerview.widget.DiffUtil
import com.example.config.AnimFileManager
import com.example.config.DebugLogger
import com.example.config.model.RankItem

class RankItemDiffCallBack(private val olddatas: List<RankItem>, private val newDatas: List<RankItem>) : DiffUtil.Callback() {

    val TAG = "RankItemDiffCallBack"

    /**
     * Returns the default payload, so a changed item is rebound in full rather than partially.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
    override fun getOldListSize() = olddatas.size

    override fun getNewListSize() = newDatas.size

    /**
     * Both positions are bounds-checked against their lists, so an out-of-range index yields false
     * instead of throwing.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)  = if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
        val oldItem = olddatas[oldItemPosition]
        val newItem = newDatas[newItemPosition]
        // Two items whose udid and deviceId are both null still match, since null equals null.
        if (newItem != null && oldItem?.udid == newItem.udid && oldItem?.deviceId == newItem.deviceId) {
            DebugLogger.info(TAG, "areItemsTheSame true oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
            true
        } else {
            DebugLogger.info(TAG, "areItemsTheSame false oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
            false
        }
    } else {
        DebugLogger.info(TAG, "areItemsTheSame false oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
        false
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) : Boolean = if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
        val oldItem = olddatas[oldItemPosition]
        val newItem = newDatas[newItemPosition]

        // For example, items equal in every field except charmValue (120 against 150) fail here
        // without the avatars being examined.
        if (oldItem?.nickname == newItem?.nickname &&
            oldItem?.country == newItem?.country &&
            oldItem?.girlOnlineStatus == newItem?.girlOnlineStatus &&
            oldItem?.charmValue == newItem?.charmValue &&
            oldItem?.gender == newItem?.gender
        ) {
            // When both avatars are set, they are compared after normalizeAvatar, so two strings
            // that normalize to the same value count as unchanged.
            if (!oldItem?.avatar.isNullOrEmpty() && !newItem?.avatar.isNullOrEmpty()) {
                val oldAvatar = AnimFileManager.AnimFileManagerHolder.normalizeAvatar(oldItem?.avatar)
                val newAvatar = AnimFileManager.AnimFileManagerHolder.normalizeAvatar(newItem?.avatar)
                if (oldAvatar != newAvatar) {
                    DebugLogger.info(TAG, "areContentsTheSame 2 false ${oldItem?.avatar}  ${newItem?.avatar}")

                    false
                } else {
                    DebugLogger.info(TAG, "areContentsTheSame 5 true oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
                    true
                }
            } else {
                // Exactly one of the two avatars being set counts as a change
                if (oldItem?.avatar.isNullOrEmpty() && !newItem?.avatar.isNullOrEmpty()) {
                    false
                } else {
                    // This is the other one-sided case: the old avatar is set and the new one is
                    // missing. If neither avatar is set, the final branch treats the contents as
                    // unchanged.
                    if (!oldItem?.avatar.isNullOrEmpty() && (newItem?.avatar.isNullOrEmpty())) {
                        false
                    } else {

                        DebugLogger.info(TAG, "areContentsTheSame 5 true oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
                        true
                    }

                }
            }
        } else {
            DebugLogger.info(TAG, "areContentsTheSame 1 false oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
            false
        }
    } else {
        DebugLogger.info(TAG, "areContentsTheSame 6 false")
        false
    }

}
