package com.brasabex.video.live.live

import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.gift.GiftModel

/**
 * When the big animation of a lucky gift ends, the gift shows in the match video chat as a sent
 * gift.
 */
class GiftAnimListener(
    private val gift: GiftModel,
    private val activity: LiveActivityMatchX
) : GiftAnimDialog.CompleteListener {
    override fun onComplete() {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.showSmallGiftAnimation(gift)
    }
}
