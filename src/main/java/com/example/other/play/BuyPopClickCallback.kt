/*
 * For click types 0 and 2, refreshes the activity's purchase popup and finishes the activity; any
 * other type is ignored.
 */
package com.example.other.play

import com.example.config.ViewUtils

class BuyPopClickCallback(
    private val isGiftPop: Boolean,
    private val activity: PlayVideoNewActivity
) : ViewUtils.ClickCallBack {

    override fun enoughClick(type: Int) {
        if (type == 0 || type == 2) {
            activity.buyVipAndCoinPopup?.refresh()
            activity.finish()
        }
    }
}
