/*
 * Reacts to the three outcomes of buying a couple outfit item from BuyCpOutfitTabDialog, and each
 * first dismisses the dialog held in the Ref, skipping a null element. Success feeds the chosen
 * outfit back into the chat and the bean. Ineligibility shows a hint popup, and insufficient coins
 * opens the purchase flow with a prop name for the item type.
 */
package com.example.other.chat.detail

import com.example.PopuWindows.PopuWindowsHint
import com.example.config.BillingRepository
import com.example.config.couple.BuyCpOutfitItemFragment
import com.example.config.dialog.BuyCpOutfitTabDialog
import com.example.config.model.CpOutfitConfigBean
import kotlin.jvm.internal.Ref
import app.constants.CoupleFeatureKeys
import app.constants.CoupleItemKeys

internal class BuyCpOutfitPurchaseListener(private val dialog: Ref.ObjectRef<*>, private val fragment: ChatFragment, private val bean: CpOutfitConfigBean) : BuyCpOutfitItemFragment.OnPurchaseListener {
    override fun onPurchaseSucceeded(itemType: String, itemId: Long?, duration: Int?, outfitId: Int?) {
        (dialog.element as BuyCpOutfitTabDialog?)?.dismiss()

        // Without an outfit id, nothing beyond the dismiss happens.
        if (outfitId == null) return

        // Only the nickname type is handled, so other item types have no effect; a missing
        // duration is sent as 0.
        when (itemType) {
            CoupleItemKeys.getCpNickname() -> {
                fragment.sendCpNickname(itemId, outfitId, duration ?: 0)
                bean.setCpNicknameOutfitId(outfitId)
                // The config is reapplied after the bean receives the new nickname outfit id, so
                // the fragment works from the updated value.
                fragment.cpOutfitConfig(bean)
            }
        }
    }

    override fun onNotEligible(itemType: String) {
        (dialog.element as BuyCpOutfitTabDialog?)?.dismiss()

        // Needs girl to be non-null once an activity exists; nickname maps to the couple-name
        // condition, every other type to couple-avatar.
        val hintPopup = fragment.activity?.let {
            PopuWindowsHint.showHintPopup(
                it,
                {},
                { fragment.initGiftPan() },
                girl = fragment.girl!!,
                conditionType = if (itemType == CoupleItemKeys.getCpNickname()) CoupleFeatureKeys.getCoupleName() else CoupleFeatureKeys.getCoupleAvatar()
            )
        }
        fragment.rootView?.let { hintPopup?.show(it, fragment.activity, "ChatFragment unlockLoveLevel showIntimacyPrivilegeUpgrade") }
    }

    override fun onCoinsInsufficient(itemType: String) {
        (dialog.element as BuyCpOutfitTabDialog?)?.dismiss()

        // Maps the item type to the prop name passed on; for example, a ride becomes
        // "entrance_ride", and any unmatched type becomes "couple_avatar".
        val propName = when (itemType) {
            CoupleItemKeys.getCpNickname() -> "couple_name"
            CoupleItemKeys.getRide() -> "entrance_ride"
            CoupleItemKeys.getAvatarFrame() -> "avatar_frame"
            else -> "couple_avatar"
        }

        fragment.showBuyVipAndCoins(
            1,
            0,
            "",
            "",
            "",
            propName,
            fragment.authorId ?: "",
            fragment.authorAvator ?: "",
            "",
            "",
            "",
            {},
            object : BillingRepository.BuyCallBack {},
            fragment.girl?.locale ?: ""
        )
    }
}
