/*
 * Reacts to the three outcomes of a CP outfit purchase dialog, and each outcome first dismisses
 * the dialog. A bought couple nickname is sent through RxBus to an open chat or through the
 * presenter, and the config bean is then marked opened and passed back to cpOutfitConfig.
 * Ineligibility shows an intimacy upgrade popup, and a coin shortfall opens the VIP and coins
 * purchase screen.
 */
package com.example.other.author

import android.os.Bundle
import app.constants.CoupleItemKeys
import app.constants.CpOutfitStatus
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.PopuWindows.HintPopup
import com.example.config.couple.BuyCpOutfitItemFragment
import com.example.config.dialog.BuyCpOutfitTabDialog
import com.example.config.model.CpOutfitConfigBean
import com.example.other.chat.detail.ChatFragment
import com.hwangjr.rxbus.RxBus
import kotlin.jvm.internal.Ref

/**
 * The dialog arrives through a Ref so it can be assigned after this callback is built; while its
 * element is null, each dismiss call does nothing.
 */
class CpOutfitCallback(private val dialogRef: Ref.ObjectRef<BuyCpOutfitTabDialog?>, private val fragment: NewAuthorFragment, private val bean: CpOutfitConfigBean) : BuyCpOutfitItemFragment.OnPurchaseListener {
    override fun onPurchaseSucceeded(
        itemType: String,
        outfitTime: Long?,
        girlAwardGems: Int?,
        outfitId: Int?
    ) {
        dialogRef.element?.dismiss()

        // Only a nickname purchase with a known outfit id is acted on; any other item type just
        // closes the dialog.
        if (outfitId != null && itemType == CoupleItemKeys.cpNickname) {
            // The chat with this author is open, so it sends the nickname message itself
            if (fragment.chatId == CommonConfig.getInstance().getCurrentChatId()) {
                val bundle = Bundle()
                bundle.putString(ChatFragment.getAuthorIdKey(), fragment.authorId)
                bundle.putInt(ChatFragment.getOutfitIdKey(), outfitId)
                bundle.putLong(ChatFragment.getOutfitTimeKey(), outfitTime ?: 0L)
                bundle.putInt(ChatFragment.getGirlAwardGemsKey(), girlAwardGems ?: 0)
                RxBus.get().post("SEND_CP_NICKNAME_MSG", bundle)
            } else {
                fragment.presenter.sendCpNicknameMsg(
                    outfitId,
                    fragment.authorId,
                    outfitTime ?: 0L,
                    girlAwardGems ?: 0
                )
            }
            // The bean is updated after the message is dispatched and is then re-applied, so the
            // screen shows the nickname as opened.
            bean.cpNicknameOutfitId = outfitId
            bean.cpNicknameStatus = CpOutfitStatus.opened
            fragment.cpOutfitConfig(bean)
        }
    }

    override fun onNotEligible(itemType: String) {
        dialogRef.element?.dismiss()
        var popUp: HintPopup? = null
        // The popup is built only when both the activity and the presenter's girl are present;
        // otherwise popUp stays null and nothing is shown.
        fragment.activity?.let { activity ->
            fragment.presenter.getGirl()?.let { girl ->
                popUp = PopuWindowsHint.createIntimacyPrivilegeUpgradePopup(
                    activity, {}, { fragment.initGiftPan() },
                    girl = girl,
                    lovePrivilegeType = fragment.getLovePrivilegeType(itemType)
                )
            }
        }
        fragment.rootView?.let { rootView ->
            popUp?.show(
                rootView,
                fragment.activity,
                "NewAuthorFragment cpOutfitConfig showIntimacyPrivilegeUpgrade "
            )
        }
    }

    override fun onCoinsInsufficient(itemType: String) {
        dialogRef.element?.dismiss()
        // For example, avatarFrame maps to "avatar_frame", while any type not listed falls back to
        // "couple_avatar".
        val giftFlag = when (itemType){
            CoupleItemKeys.ride -> "entrance_ride"
            CoupleItemKeys.avatarFrame -> "avatar_frame"
            CoupleItemKeys.cpNickname -> "couple_name"
            else -> "couple_avatar"
        }
        // A null author id, avatar or locale is passed as an empty string.
        fragment.showBuyVipAndCoins(
            1,
            0,
            "",
            "",
            "",
            giftFlag,
            fragment.authorId ?: "",
            fragment.authorAvator ?: "",
            "",
            "",
            0,
            false,
            fragment.presenter.getGirl()?.locale ?: "",
        )
    }
}
