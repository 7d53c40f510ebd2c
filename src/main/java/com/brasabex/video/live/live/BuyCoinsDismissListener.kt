/*
 * When a popup closes, leaves the match screen if coins are below the match price and matching is
 * not continuing; otherwise loading restarts.
 */
package com.brasabex.video.live.live

import com.example.config.CommonConfig
import com.example.config.ViewUtils

class BuyCoinsDismissListener(
    private val isContinueMatching: Boolean,
    private val activity: LiveActivityMatchX
) : ViewUtils.PopDismissListener {
    override fun onDismiss() {
        if (CommonConfig.getInstance().getCoins() < CommonConfig.getInstance().matchPrice() && !isContinueMatching) {
            activity.exitNow()
            return
        }
        activity.initLoading()
    }
}
