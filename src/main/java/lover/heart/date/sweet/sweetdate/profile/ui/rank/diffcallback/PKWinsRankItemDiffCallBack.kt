/*
 * Decides how DiffUtil matches rows of a PK wins rank list when one snapshot of PKWinRankItem
 * entries replaces another. DiffUtil asks for both sizes, pairs rows by udid through
 * areItemsTheSame, then calls areContentsTheSame on each pair to choose between keeping and
 * rebinding the row. Both lists are held as passed in, so they should stay unchanged while a diff
 * runs. Most outcomes are written to AppLogger at error level along with the positions.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank.diffcallback

import androidx.recyclerview.widget.DiffUtil
import com.example.config.AnimFileManager
import com.example.config.AppLogger
import com.example.config.model.PKWinRankItem

/**
 * Either list may hold null entries, and every field read goes through a safe call, so a null row
 * is compared rather than throwing.
 */
class PKWinsRankItemDiffCallBack(private val olddatas: List<PKWinRankItem?>, private val newDatas: List<PKWinRankItem?>) :
    DiffUtil.Callback() {
    val TAG = "PKWinsRankItemDiffCallBack"

    override fun getOldListSize(): Int {
        return olddatas.size
    }

    override fun getNewListSize(): Int {
        return newDatas.size
    }

    /**
     * Positions outside either list give false. A null new item never matches. A null old item
     * matches only a new item whose udid is null, because both sides then read as null.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val oldbean = olddatas.get(oldItemPosition)
            val newbean = newDatas.get(newItemPosition)
            if (newbean != null && oldbean?.udid == newbean?.udid) {
                AppLogger.error(
                    TAG,
                    "areItemsTheSame true oldItemPosition:" + oldItemPosition + " newItemPosition:" + newItemPosition
                )
                return true
            }
        }
        AppLogger.error(
            TAG,
            "areItemsTheSame false oldItemPosition:" + oldItemPosition + " newItemPosition:" + newItemPosition
        )
        return false
    }

    /**
     * Positions outside either list give false. Otherwise nickname, country and charmValue must
     * all be equal before the avatar is checked.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldItemPosition >= 0 && newItemPosition >= 0 && oldItemPosition < olddatas.size && newItemPosition < newDatas.size) {
            val oldbean = olddatas.get(oldItemPosition)
            val newbean = newDatas.get(newItemPosition)
            if (oldbean?.nickname == newbean?.nickname
                && oldbean?.country == newbean?.country
                && oldbean?.charmValue == newbean?.charmValue
            ) {
                // Avatars match when both are empty or both resolve to the same value
                when {
                    // When both avatars are set, they are compared after each goes through
                    // AnimFileManager.normalizeUrl, not as raw strings.
                    !oldbean?.avatar.isNullOrEmpty() && !newbean?.avatar.isNullOrEmpty() -> {
                        if (AnimFileManager
                                .normalizeUrl(oldbean?.avatar) != AnimFileManager
                                .normalizeUrl(newbean?.avatar)
                        ) {
                            AppLogger.error(
                                TAG,
                                "areContentsTheSame 2 false " + oldbean?.avatar + "  " + newbean?.avatar
                            )
                            return false
                        }
                    }
                    // A change from no avatar to one, or the reverse, counts as changed. For
                    // example, "" to a URL returns false here without logging.
                    oldbean?.avatar.isNullOrEmpty() && !newbean?.avatar.isNullOrEmpty() -> {
                        return false
                    }
                    !oldbean?.avatar.isNullOrEmpty() && newbean?.avatar.isNullOrEmpty() -> {
                        return false
                    }
                    else -> { }

                }
                AppLogger.error(
                    TAG,
                    "areContentsTheSame 5 true oldItemPosition:" + oldItemPosition + " newItemPosition:" + newItemPosition
                )
                return true
            } else {
                AppLogger.error(
                    TAG,
                    "areContentsTheSame 1 false oldItemPosition:" + oldItemPosition + " newItemPosition:" + newItemPosition
                )
                return false
            }
        } else {
            AppLogger.error(TAG, "areContentsTheSame 6 false")
            return false
        }
    }

    /**
     * Delegating keeps DiffUtil.Callback's default of null, so a changed row gets no payload and
     * is rebound in full.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
