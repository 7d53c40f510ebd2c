/*
 * Turns the popup's buy-coin and buy-VIP clicks into a call to showNoCoinPopu with the current
 * girl's author id, first avatar URL and locale, passing 1 for coins and 0 for VIP.
 */
package com.example.other.play

import com.example.config.base.PopupButtonClickListener

class NoCoinPopupCallback(
    private val activity: PlayVideoNewActivity
) : PopupButtonClickListener {

    override fun onBuyCoinClick() {
        // The interface's default handler runs before the popup is shown.
        super.onBuyCoinClick()
        val authorId  = activity.girl?.authorId!!
        val avatarUrl = activity.girl?.avatarList?.get(0)?.url ?: ""
        val locale    = activity.girl?.locale ?: ""
        activity.showNoCoinPopu(authorId, avatarUrl, 1, locale)
    }

    override fun onBuyVipClick() {
        super.onBuyVipClick()
        val authorId  = activity.girl?.authorId!!
        val avatarUrl = activity.girl?.avatarList?.get(0)?.url ?: ""
        val locale    = activity.girl?.locale ?: ""
        activity.showNoCoinPopu(authorId, avatarUrl, 0, locale)
    }
}
