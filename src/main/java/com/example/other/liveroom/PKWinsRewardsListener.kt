/*
 * Runs after a PK win reward is confirmed. If the reward card is not a PK card, it is added to the
 * shared card list when that list lacks it, the gift box gets a dot, and the gift panel opens on
 * tab 5.
 */
package com.example.other.liveroom

import com.example.config.CommonConfig
import com.example.config.model.LuckyBoxModel
import com.example.other.dialog.PKWinsRewardsDialog
import app.constants.CardTypes

class PKWinsRewardsListener(private val activity: LiveRoomActivity) :
    PKWinsRewardsDialog.OnRewardConfirmedListener {

    override fun onRewardConfirmed(data: LuckyBoxModel) {
        // A PK card skips the whole block, including the gift panel. A null card still opens the
        // panel.
        if (data.card?.cardType != CardTypes.pkCardType) {
            val card = data.card
            if (card != null) {
                val contain =
                    CommonConfig.getInstance().cardList?.any { it.id == card.id }
                // cardList 为 null 时不处理
                if (contain == false) {
                    // This line is reached only with a non-null list, since any() on null gives
                    // null. So this branch handles an empty list: for example, an empty list is
                    // replaced by a new list holding just this card.
                    if (CommonConfig.getInstance().cardList.isNullOrEmpty()) {
                        CommonConfig.getInstance().cardList = arrayListOf(card)
                    } else {
                        CommonConfig.getInstance().cardList?.add(card)
                    }
                    activity.updateLiveGiftBoxShowDot(true)
                }
            }
            activity.initGiftPan(tabIndex = 5)
        }
    }

}
