package com.example.other.pkcall

import com.example.config.ViewUtils

/**
 * The buy popup of the PK call: when it was opened for a gift and the user now has enough
 * (type 0), the gift panel opens again so the gift can be sent.
 */
class ShowBuyPopClickCallBack(
    private val isGiftPop: Boolean,
    private val fragment: PKCallFragment
) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (isGiftPop && type == 0 && fragment.isAdded) {
            fragment.showGiftPanDialog()
        }
    }
}
