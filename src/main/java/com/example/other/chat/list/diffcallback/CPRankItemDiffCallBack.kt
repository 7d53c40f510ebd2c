/*
 * Tells DiffUtil how an old and a new list of CP ranking entries relate, so a RecyclerView adapter
 * can update only the rows that moved or changed. An entry's identity is its pair of girl udid and
 * user deviceId. Its content is its cp value, both nicknames and countries, and both avatars.
 * DiffUtil asks areItemsTheSame first and calls areContentsTheSame only for pairs that passed.
 * Both methods check the positions, return false when a position is out of range, and log each
 * outcome under TAG.
 */
package com.example.other.chat.list.diffcallback

import androidx.recyclerview.widget.DiffUtil
import com.example.config.AnimFileManager
import com.example.config.DebugLogger
import com.example.config.model.CPRankItem

/**
 * Keeps references to both lists and reads them again on every callback, so their contents decide
 * each answer for as long as the diff runs.
 */
class CPRankItemDiffCallBack(private val olddatas: List<CPRankItem>, private val newDatas: List<CPRankItem>) : DiffUtil.Callback() {

    val TAG = "RankItemDiffCallBack"
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A position outside either list falls through to false instead of throwing.
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val oldData = olddatas[oldItemPosition]
            val oldGirl = oldData.girlInfo;
            val oldUser = oldData.userInfo;
            val newData = newDatas[newItemPosition]
            val newGirl = newData.girlInfo;
            val newUser = newData.userInfo;
            // A new entry without girl or user info never matches an old one, so DiffUtil treats
            // it as an inserted row.
            if (newGirl != null && newUser != null) {
                // Both ids must agree. For example, the same girl udid with a different deviceId
                // counts as a different row.
                if (oldGirl?.udid == newGirl.udid && oldUser?.deviceId == newUser.deviceId) {
                    DebugLogger.info(TAG,"areItemsTheSame true oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
                    return true
                }
            }
        }
        DebugLogger.info(TAG,"areItemsTheSame false oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
        return false
    }

    override fun getOldListSize(): Int = olddatas.size

    override fun getNewListSize(): Int = newDatas.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val item = olddatas[oldItemPosition]
            val girlInfo = item.girlInfo;
            val userInfo = item.userInfo;
            val item1 = newDatas[newItemPosition]
            val girlInfo1 = item1.girlInfo;
            val userInfo1 = item1.userInfo;
            var result = true;
            // Any difference in cp value, nickname or country returns false at once, before the
            // avatars are looked at.
            if (item.cpValue != item1.cpValue
                || (girlInfo?.nickname != girlInfo1?.nickname
                    || girlInfo?.country != girlInfo1?.country
                    || userInfo?.nickname != userInfo1?.nickname
                    || userInfo?.country != userInfo1?.country)
            ) {
                result = false
                DebugLogger.info(TAG,"areContentsTheSame 1 false oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
                return result;
            }
            // Taken when at least one girl avatar is null or empty. Here only a switch between
            // empty and non-empty counts as a change; when both are empty, the check moves on to
            // the user avatar.
            if (girlInfo?.avatar?.isNotEmpty() != true || girlInfo1?.avatar?.isNotEmpty() != true) {
                if (girlInfo?.avatar.isNullOrEmpty() && girlInfo1?.avatar?.isNotEmpty() == true) {
                    result = false;
                    return result;
                }
                if (girlInfo?.avatar?.isNotEmpty() == true && girlInfo1?.avatar.isNullOrEmpty()) {
                    result = false;
                    return result;
                }

            } else {
                // Both avatars are present, so they are compared after
                // AnimFileManager.normalizeUrl. Two strings it maps to the same value count as
                // equal.
                if (AnimFileManager.normalizeUrl(girlInfo?.avatar) != AnimFileManager.normalizeUrl(girlInfo1?.avatar)) {
                    result = false;
                    DebugLogger.info(TAG,"areContentsTheSame 2 false " +
                            "${girlInfo?.avatar}  ${girlInfo1?.avatar}")

                    return result;
                }
            }
            // Applies the same empty/non-empty rule to the user avatar, and the normalized
            // comparison when both are present.
            if (userInfo?.avatar?.isNotEmpty() != true || userInfo1?.avatar?.isNotEmpty() != true) {
                if (userInfo?.avatar.isNullOrEmpty() && userInfo1?.avatar?.isNotEmpty() == true) {
                    result = false;
                    return result;
                }
                if (userInfo?.avatar?.isNotEmpty() == true && userInfo1?.avatar.isNullOrEmpty()) {
                    result = false;
                    return result;
                }

            } else {
                if (AnimFileManager.normalizeUrl(userInfo?.avatar) != AnimFileManager.normalizeUrl(userInfo1?.avatar)) {
                    result = false;
                    DebugLogger.info(TAG,"areContentsTheSame 2 false " +
                            "${userInfo?.avatar}  ${userInfo1?.avatar}")

                    return result;
                }
            }

            // Reached only when every field and avatar check has passed.
            DebugLogger.info(TAG,"areContentsTheSame 5 true oldItemPosition:$oldItemPosition newItemPosition:$newItemPosition")
            return result
        }
        DebugLogger.info(TAG,"areContentsTheSame 6 false")

        return false;
    }


    /**
     * Returns the base class result, which is null, so a changed row is rebound in full rather
     * than with a partial payload.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        //"局部刷新使用"
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }


}
