/*
 * Handles chat-row actions on the live match screen. Translation redraws a row with a prefix that
 * depends on gender. Gift cancellation shows loading and then goes through the activity's
 * presenter. Recharge links are tagged, logged as a page-show event and then opened. Item and
 * report clicks do nothing.
 */
package com.brasabex.video.live.live

import android.text.SpannableStringBuilder
import android.widget.TextView
import app.analytics.LogKeys
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.TranslateUtils
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import org.json.JSONObject
import live.room.spans.LiveMessageSpans

class ChatMessageListener(
    private val bean: VideoCallBean?,
    private val activity: LiveActivityMatchX
) : LiveChatAdapter.ChatActionListener {

    private fun formatMessage(dataBean: VideoCallBean, msgView: TextView, message: String) {
        if (message.isEmpty()) return
        // The gender is read from the call bean, not from the chat item. Female gives a level tag
        // span built from the fixed name before the text, and any other value gives a plain "Me:"
        // prefix.
        if (dataBean.gender == "female") {
            val builder = SpannableStringBuilder()
            val userLevelName = "Girl"
            LiveMessageSpans.appendUserLevelTag(builder, userLevelName)
            builder.append(": ").append(message)
            msgView.text = builder
        } else {
            msgView.text = "Me: $message"
        }
    }

    override fun onItemClick(item: ChatItem) {
        // noop
    }

    override fun onTranslateClick(msgView: TextView, msg: ChatItem) {
        val trans = msgView.text
        // Skips translation when the row shows no text; the translated string replaces the row
        // text through formatMessage.
        if (trans.isEmpty()) return
        TranslateUtils.translateAsync(
            msg,
            { formatMessage(bean!!, msgView, it) }
        )
    }

    override fun onReportClick(item: ChatItem) {
        // noop
    }

    override fun cancelGift(item: ChatItem, giftModel: GiftModel): Boolean {
        // Loading is shown before delegating, and the presenter's boolean result is returned to
        // the adapter unchanged.
        activity.showLoading()
        return activity.presenter.cancelGift(item, giftModel)
    }

    override fun openRecharge(link: String) {
        val config = CommonConfig.getInstance()
        config.setPaySource("cg_recharge_link")
        var link1 = link
        if (link1 == null) link1 = ""
        // Only links containing new-pay get the source channel, e.g. "p/new-pay?a=1" becomes
        // "p/new-pay?a=1&sourceChannel=cg_recharge_link".
        if (link1.isNotEmpty() && link1.contains("new-pay")) {
            link1 = "$link1&sourceChannel=cg_recharge_link"
        }
        // A failure while building or reporting the event is only printed and does not stop the
        // link from opening below.
        val json = JSONObject()
        try {
            val logKeys = LogKeys
            json.put(
                logKeys.localeKey(),
                if (bean != null && null != bean.locale) bean.locale else ""
            )
            json.put(logKeys.authorIdKey(), bean?.girlId)
            json.put(logKeys.userLevel(), config.getUserLevel())
            UiLogHandler.getInstance()
                .reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The author id is appended to the possibly tagged link; a Kotlin string template renders
        // a null girlId as the text null.
        LinkClickUtils.openLink("", "$link1&authorId=${bean?.girlId}")
    }
}
