/*
 * Reacts to popup buttons on the live match screen. It opens the activity's no-coin popup, or for
 * the VIP button a countdown purchase popup for the lowest-priced VIP offer. The last argument to
 * showNoCoinPopu is 1 for the buy-coin button and 0 otherwise.
 */
package com.brasabex.video.live.live

import android.view.Gravity
import com.example.config.PayUtils
import com.example.config.ViewUtils
import com.example.config.base.PopupButtonClickListener
import constants.LiveRoomShareUtils
import constants.PVideoMatchKeys
import lover.heart.date.sweet.sweetdate.home.HomePopBuyCallback

class NoCoinPopupCallback(private val activity: LiveActivityMatchX):
    PopupButtonClickListener {
    private fun showNoCoinPopupDefault(activity: LiveActivityMatchX) {
        // A missing girl id falls back to "0", so the popup is always given an id.
        val girlId = activity.currentData?.girlId ?: "0"
        activity.showNoCoinPopu(girlId, activity.currentData?.avatar, 0)
    }

    override fun onBuyCoinClick() {
        super.onBuyCoinClick()
        val girlId = activity.currentData?.girlId ?: "0"
        activity.showNoCoinPopu(girlId, activity.currentData?.avatar, 1)
    }

    override fun onBuyVipClick() {
        super.onBuyVipClick()
        val vipPrice = PayUtils.findLowPriceVip()
        // Without a VIP offer the plain no-coin popup is shown instead; the purchase popup's
        // onMore action also leads back to it.
        if (null != vipPrice) {
            val popView = ViewUtils.createBuyCountDownPop(
                activity,
                vipPrice,
                activity.PAGE, "-1",
                HomePopBuyCallback(),
                null,
                PVideoMatchKeys.matchKey(),
                LiveRoomShareUtils.shareKey(),
                onMore = {
                    this.showNoCoinPopupDefault(activity)
                }
            )
            // The popup is centred on screen, using the send view only as the anchor for its
            // window.
            if (popView != null)
                popView.showAtLocation(
                    activity.binding?.send!!,
                    Gravity.CENTER, 0, 0
                )
        } else {
            val girlId = activity.currentData?.girlId ?: "0"
            activity.showNoCoinPopu(girlId, activity.currentData?.avatar, 0)
        }
    }
}
