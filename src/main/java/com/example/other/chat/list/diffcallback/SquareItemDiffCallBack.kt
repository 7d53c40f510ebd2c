/*
 * Compares old and new moment feed items for DiffUtil; entries in either list may be null. An
 * item's identity is its adapterType together with its id, and the new item must be non-null. Its
 * content covers the text, translation, creation time, like and comment counts, moment type, liked
 * flag, several author fields, the author avatar and the banner count. areContentsTheSame is
 * reached only for pairs that areItemsTheSame accepted, and out-of-range positions give false.
 */
package com.example.other.chat.list.diffcallback

import androidx.recyclerview.widget.DiffUtil
import com.example.config.AnimFileManager
import com.example.config.model.MomentsModelList

// 继承自 DiffUtil.Callback，比较旧数据和新数据
// 构造函数需要两个参数（旧数据，新数据）
// 重写 areItemsTheSame() areContentsTheSame() getOldListSize() getNewListSize()
// areItemsTheSame返回true之后 才会走到areContentsTheSame()

class SquareItemDiffCallBack(
    private val olddatas: List<MomentsModelList?>,
    private val newDatas: List<MomentsModelList?>
) : DiffUtil.Callback() {


    val TAG = "SquareItemDiffCallBack"
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val oldData = olddatas[oldItemPosition]
            val newData = newDatas[newItemPosition]
            // A null new item never matches, so DiffUtil treats it as inserted.
            if (newData != null) {
                // The same id under a different adapterType is treated as a different row.
                if (oldData?.adapterType == newData.adapterType) {
                    if (oldData?.id == newData.id)
                        return true
                }
            }
        }
        return false
    }

    override fun getOldListSize(): Int = olddatas.size

    override fun getNewListSize(): Int = newDatas.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val item = olddatas[oldItemPosition]
            val oldUser = item?.user
            val item1 = newDatas[newItemPosition]
            val newUser = item1?.user
            var result = true;

            // A difference in any of these fields sets result to false and skips the avatar and
            // banner checks, reaching the final return.
            if (item?.content != item1?.content
                || item?.translateContent != item1?.translateContent
                || item?.createTime != item1?.createTime
                || item?.likeCount != item1?.likeCount
                || item?.commentCount != item1?.commentCount
                || item?.momentType != item1?.momentType
                || item?.liked != item1?.liked
                || oldUser?.nickname != newUser?.nickname
                || oldUser?.country != newUser?.country
                || oldUser?.userType != newUser?.userType
                || oldUser?.followed != newUser?.followed
                || oldUser?.levelDesc != newUser?.levelDesc
            ) {
                result = false
            } else {
                // When either avatar is missing, only a switch between empty and non-empty counts
                // as a change; if both are empty, the check goes on to the banners.
                if (oldUser?.avatar?.isNotEmpty() != true || newUser?.avatar?.isNotEmpty() != true) {
                    if (oldUser?.avatar.isNullOrEmpty() == true && newUser?.avatar.isNullOrEmpty() == false) {
                        result = false;
                        return result;
                    }
                    if (oldUser?.avatar.isNullOrEmpty() == false && newUser?.avatar.isNullOrEmpty() == true) {
                        result = false;
                        return result;
                    }

                } else {
                    // Both avatars are present, so they are compared after normalizeUrl rather
                    // than as raw strings.
                    if (AnimFileManager.normalizeUrl(oldUser?.avatar) !=
                            AnimFileManager.normalizeUrl(
                                newUser?.avatar
                            )
                    ) {
                        result = false;
                        return result;
                    }
                }


                // Banner lists are compared only by size, and only when both are non-empty. For
                // example, 3 banners against 3 different banners counts as unchanged, while 3
                // against 2 returns false.
                if (item?.bannerList.isNullOrEmpty() == false && item1?.bannerList.isNullOrEmpty() == false) {
                    if (item?.bannerList?.size != item1?.bannerList?.size) {
                        result = false;
                        return result;

                    }
                }
            }


            return result
        }

        return false;
    }


    /**
     * The base implementation returns null, so a changed item is rebound in full.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        //"局部刷新使用"
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }


}
