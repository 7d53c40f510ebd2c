/*
 * When a gift animation completes, looks up the lucky gifts listed in the model and shows a dialog
 * of them with the current user's nickname. It then plays an animation for the most expensive
 * gift.
 */
package com.example.other.play

import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.luckygift.dialog.LuckyGiftReceiveDialog
import com.example.config.model.gift.GiftModel
import com.tencent.bugly.crashreport.CrashReport

class GiftReceiveCallback(
    private val model: GiftModel,
    private val activity: PlayVideoNewActivity
) : GiftAnimDialog.CompleteListener {

    override fun onComplete() {
        val searchedList = GiftModel.getRealLuckyGiftList(model.realLuckyGiftIds)

        val giftNickname = activity.currentBean?.nickname
        val dialog = LuckyGiftReceiveDialog.create(searchedList, giftNickname)

        // The dialog is shown only while the activity is alive; a failure to show it is printed
        // and posted as a caught exception.
        if (!activity.isFinishing && !activity.isDestroyed) {
            try {
                val fragmentManager = activity.supportFragmentManager
                dialog.show(fragmentManager, "LuckyGiftReceiveDialog showBigLuckyAnimation")
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
        }

        // Picks the first gift with the highest coins value, and never one worth 0 or less; for
        // example, coins 5, 9, 9 picks the first 9.
        var maxPriceGift: GiftModel? = null
        var maxPrice = 0
        for (item in searchedList!!) {
            if (item.coins > maxPrice) {
                maxPrice = item.coins
                maxPriceGift = item
            }
        }

        if (maxPriceGift != null) {
            // The small animation is used only when showBigGiftMp4Animation returns false.
            if (!activity.showBigGiftMp4Animation(maxPriceGift)) {
                activity.showSmallGiftAnimation(maxPriceGift)
            }
        }
    }
}
