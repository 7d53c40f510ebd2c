/*
 * Answers the buy-coins and buy-VIP buttons of an author unlock popup by opening purchase screens
 * on the given fragment. The coin button opens showBuyVipAndCoins for "unlock_the_video". The VIP
 * button first asks PayUtils for the lowest-priced VIP. If one exists, a countdown purchase popup
 * is centred on the private tip view; if not, the VIP purchase screen with the unlockProfileSecret
 * privilege opens directly, which is the same screen the popup's privacy link opens.
 */
package com.example.other.author

import android.view.Gravity
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys
import com.example.cache.AvatarLoader
import com.example.config.BillingRepository
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.PopupButtonClickListener

class NewAuthorFragmentUnlockCallback(
    private val fragment: NewAuthorFragment,
    private val authorId: String,
) : PopupButtonClickListener {
    override fun onBuyCoinClick() {
        super.onBuyCoinClick()
        // AvatarLoader resolves the avatar URL from the author id, and "-1" is passed when the
        // fragment has no avatar.
        fragment.showBuyVipAndCoins(
            1,
            0,
            fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv48),
            "",
            fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv13),
            "unlock_the_video",
            authorId.toString(),
            AvatarLoader.getInstance().resolveUrl(authorId, fragment.authorAvator ?: "-1"),
            "",
            fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv14),
            0,
            locale = fragment.presenter.getGirl()?.locale ?: ""
        )
    }

    override fun onBuyVipClick() {
        super.onBuyVipClick()
        // The VIP path passes 0 as the first argument where the coin path passes 1, and it uses
        // the author_moments_vip_btn strings.
        val vipInfo = PayUtils.findLowPriceVip()
        if (vipInfo != null) {
            // Requires the fragment to be attached and its binding to hold privateTip, since both
            // are force-unwrapped; if createBuyCountDownPop returns null, nothing is shown.
            ViewUtils.createBuyCountDownPop(
                fragment.activity!!,
                vipInfo,
                fragment.PAGE,
                "-1",
                object : BillingRepository.BuyCallBack {
                    // Purchase results from the popup are not handled here.
                    override fun buyFailed(reason: String) {

                    }

                    override fun buySuccess(type: Int) {

                    }

                },
                vipPopupSourceType = PurchaseSourceKeys.vip,
                onPrivacyClick = {
                    fragment.showBuyVipAndCoins(
                        0,
                        0,
                        fragment.resources.getString(R.string.author_moments_vip_btn),
                        "",
                        fragment.resources.getString(R.string.author_moments_vip_btn),
                        "unlock_the_video",
                        authorId.toString(),
                        AvatarLoader.getInstance().resolveUrl(authorId, fragment.authorAvator ?: "-1"),
                        "",
                        fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                        0,
                        locale = fragment.presenter.getGirl()?.locale ?: "",
                        privilegeType = VipPrivilegeKeys.unlockProfileSecret,
                    )

                },
            )?.let { popup ->
                popup.showAtLocation(
                    fragment.binding?.privateTip!!,
                    Gravity.CENTER, 0, 0
                )
            }
        } else {
            // Used when no VIP product is found, with the same arguments as onPrivacyClick.
            fragment.showBuyVipAndCoins(
                0,
                0,
                fragment.resources.getString(R.string.author_moments_vip_btn),
                "",
                fragment.resources.getString(R.string.author_moments_vip_btn),
                "unlock_the_video",
                authorId.toString(),
                AvatarLoader.getInstance().resolveUrl(authorId, fragment.authorAvator ?: "-1"),
                "",
                fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv14),
                0,
                locale = fragment.presenter.getGirl()?.locale ?: "",
                privilegeType = VipPrivilegeKeys.unlockProfileSecret,
            )
        }
    }

}
