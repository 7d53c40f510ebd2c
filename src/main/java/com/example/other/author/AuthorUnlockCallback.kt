/*
 * Answers unlock prompts on the author page with purchase dialogs opened through
 * AuthorFragment.showBuyVipAndCoins. showUnlockBuyDialog opens a dialog for the unlock_the_video
 * entry with 1 as its first argument. showVipPopup first offers the lowest-priced VIP SKU in a
 * countdown popup centred on privateTip. When no SKU is found, it opens a dialog with 0 as its
 * first argument and the unlockProfileSecret source. Every dialog gets an avatar URL resolved from
 * authorId and the fragment's authorAvator, and the girl's locale or an empty string.
 */
package com.example.other.author

import android.view.Gravity
import com.example.cache.AvatarLoader
import com.example.config.BillingRepository
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.PopClickCallback
import com.example.config.model.SkuModel
import com.example.config.view.BuyCountdownPopup
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys

class AuthorUnlockCallback(
    private val fragment: AuthorFragment,
    private val authorId: String
) : PopClickCallback {

    override fun showUnlockBuyDialog() {
        super.showUnlockBuyDialog()
        val authorName = fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv48)
        val title = fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv13)
        val authorId = this.authorId.toString()
        val authorAvatar = AvatarLoader.getInstance().resolveUrl(
            this.authorId,
            fragment.authorAvator ?: "-1")
        val text = fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        fragment.showBuyVipAndCoins(
            1,0,authorName,"",title
            ,"unlock_the_video",authorId,authorAvatar,""
            ,text,0,false,fragment.presenter.girl?.locale?:"",null,
        )
    }

    /**
     * Opens the same dialog as the fallback at the end of showVipPopup. It runs from the countdown
     * popup's trailing lambda.
     */
    private fun showBuyVipAndCoinsDialog(fragment: AuthorFragment,authorId: String) {
        val authorName = fragment.resources.getString(R.string.author_moments_vip_btn)
        val title = fragment.resources.getString(R.string.author_moments_vip_btn)
        val authorId = authorId.toString()
        val authorAvatar = AvatarLoader.getInstance().resolveUrl(authorId,
            fragment.authorAvator ?: "-1")
        val text = fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        fragment.showBuyVipAndCoins(
            0, 0,authorName,"",title
            , "unlock_the_video", authorId, authorAvatar, ""
            , text, 0, false, fragment.presenter.girl?.locale ?: "", null, PurchaseSourceKeys.unlockProfileSecret )
    }

    override fun showVipPopup() {
        super.showVipPopup()
        // When no low-price VIP SKU exists, the countdown popup is skipped and the dialog at the
        // end of this method opens directly.
        val vip: SkuModel? = PayUtils.findLowPriceVip()
        if (vip != null) {
            // Needs the fragment to be attached to an activity, since activity is asserted
            // non-null.
            val pop: BuyCountdownPopup? = ViewUtils.showBuyCountDownPop(
                fragment.activity!!,
                vip,
                fragment.PAGE,
                "-1",
                object : BillingRepository.BuyCallBack {
                    override fun buySuccess(type: Int) {
                    }

                    override fun buyFailed(reason: String) {
                    }
                }, null, VipPrivilegeKeys.vip,null
            ) {
                showBuyVipAndCoinsDialog(fragment,authorId)
            }
            // If no popup is returned, nothing appears, because the return below still skips the
            // fallback dialog.
            if (pop != null) {
                // privateTip serves only as the anchor view; the popup is centred with no offset.
                pop.showAtLocation(fragment.binding?.privateTip!!,
                    Gravity.CENTER,0,0)
            }
            return
        }
        val authorName = fragment.resources.getString(R.string.author_moments_vip_btn)
        val title = fragment.resources.getString(R.string.author_moments_vip_btn)
        val authorId = authorId.toString()
        val authorAvatar = AvatarLoader.getInstance().resolveUrl(authorId,
            fragment.authorAvator ?: "-1")
        val text = fragment.resources.getString(R.string.Buy_Vip_And_Coins_tv14)
        fragment.showBuyVipAndCoins(0,0,authorName,"",title
            ,"unlock_the_video",authorId,authorAvatar,""
            ,text,0,false,fragment.presenter.girl?.locale?:""
            ,null,PurchaseSourceKeys.unlockProfileSecret
        )
    }

}
