/*
 * Handles user actions from the play screen's chat list for PlayVideoNewActivity, using the girl
 * fixed when this callback is constructed. Gift cancels go to the activity's presenter, and gift
 * and assist taps go to activity methods. Recharge taps log an event and open a payment link.
 * Love-upgrade taps show an anchored hint popup. Translate taps fetch a translation asynchronously
 * and write it back into the tapped TextView through bindMessageText.
 */
package com.example.other.play

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.TranslateUtils
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import org.json.JSONObject

class ChatAdapterCallback(
    private val view: RecyclerView,
    private val activity: PlayVideoNewActivity,
    private val girl: Girl?
) : PlayChatAdapter.PlayChatListener {

    /**
     * Returns false without cancelling when the activity has no presenter; otherwise the
     * presenter's result is passed straight through.
     */
    override fun cancelGift(item: ChatItem, giftModel: GiftModel): Boolean {
        return if (activity.presenter != null) {
            activity.presenter!!.cancelGift(item, giftModel)
        } else false
    }

    override fun onRechargeClick(s: String) {
        CommonConfig.getInstance().logEvent("cg_recharge_link")
        var rechargeLink: String

        // An empty link stays empty, and a link containing "new-pay" gets the sourceChannel
        // parameter. Example: with authorId "42", a "new-pay" link ends in
        // "&sourceChannel=cg_recharge_link&authorId=42", and any other link ends in
        // "&authorId=42".
        if (s.isNullOrEmpty()) {
            // 如果 recharge_link 为空，使用默认值
            rechargeLink = s ?: ""
        } else {
            rechargeLink = s
            // 检查是否包含 "new-pay"
            if (rechargeLink.contains("new-pay")) {
                // 如果包含 "new-pay"，拼接 &sourceChannel=cg_recharge_link
                rechargeLink += "&sourceChannel=cg_recharge_link"
            }
        }
        val messageJson = JSONObject()
        // A failure while building the event is only printed, so the link below still opens; a
        // null authorId leaves that key out of the event.
        try {
            messageJson.put(LogKeys.localeKey(), girl?.locale ?: "")
            messageJson.put(LogKeys.authorIdKey(), girl?.authorId)
            messageJson.put(
                LogKeys.coinBalanceKey(),
                CommonConfig.getInstance()
                    .getCoins()
            )
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.extra_coin_pay_pageshow,
                messageJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LinkClickUtils.openLink(
            "", rechargeLink + "&authorId=" + (
                    girl?.authorId ?: "")
        )
    }

    override fun onMsgClick(msg: ChatItem) {
    }

    override fun onGiftClick() {
        activity.initGiftPan(1)
    }

    override fun onAssistClick(msg: ChatItem) {
        activity.askAssit(msg)
    }


    override fun onLoveUpgradeClick(msg: ChatItem) {
        // No popup is built without a girl, and it is shown only when the activity binding and its
        // levelLl anchor both exist.
        val hintPopup = if (girl != null) PopuWindowsHint.createCoupleSpaceLockedPopu(
            activity,
            { },
            { activity.initGiftPan() },
            null,
            girl,
            null,
            null,
            null,
            false
        ) else null

        activity.binding?.levelLl?.let { iconView ->
            hintPopup?.show(
                iconView,
                activity,
                "PlayVideoNewActivity clickLoveUpgradeTip11 showIntimacyPrivilegeUpgrade"
            )
        }
    }

    override fun onTranslateClick(
        msgView: TextView,
        msg: ChatItem,
        nickName: String,
        z: Boolean
    ) {
        // An empty message view is not translated; the result arrives later in the callback, which
        // rebinds the view through bindMessageText.
        if (msgView.text.length == 0) return
        TranslateUtils.translateAsync(msg, { s ->
            bindMessageText(view, msgView, nickName, z, s)
        })
    }

    /**
     * Writes translated text into msgView and ignores an empty result. When the list's adapter is
     * a PlayChatAdapter, the nickname and showStyle flag go through its addNikeNameStyleCall;
     * otherwise the raw text replaces the view's content.
     */
    private fun bindMessageText(
        chatList: RecyclerView,
        msgView: TextView,
        nickName: String,
        showStyle: Boolean,
        text: String
    ) {
        if (text.length == 0) return
        if (chatList.adapter is PlayChatAdapter) {
            msgView.text =
                (chatList.adapter as PlayChatAdapter).addNikeNameStyleCall(
                    nickName, text, showStyle
                )
        } else {
            msgView.text = text
        }
    }
}
