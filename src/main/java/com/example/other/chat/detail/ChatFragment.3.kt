package com.example.other.chat.detail

import app.analytics.AnalyticsEvents
import app.analytics.LogKeys
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.CommonConfig
import com.example.config.KeyboardHelper
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import app.constants.VipPrivilegeKeys
import keyboard.KeyboardHeightListener
import org.json.JSONObject

class ChatFragment() : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {
    private var girl: Girl? = null
    private var presenter: ChatPresenter? = null
    private var authorId: String = "0"
    private var authorAvator: String = ""
    private var authorType: String = "mock"
    val PAGE_URL = ""
    private var isDiscountVip = false
    private var isSendTips = false

    private var replyMsgId: String? = null
    private var replyMsgStr: String? = null
    private val onSendClick: (TextView) -> Unit = send@{ v ->
        if (getBinding()?.editMsg?.getText() == null || getBinding()?.editMsg?.getText().toString().length == 0) {
            ToastUtils.showToast("empty msg")
            return@send
        }
        // The filter sees the text lower-cased, while the message keeps the original casing. Text
        // that fails it shows failTipTv and leaves the input as typed.
        if (TextHelper.isClean(getBinding()?.editMsg?.getText().toString().toLowerCase())) {
            val item = ChatItem()
            item.msgType = "text"
            item.fromId = "-1"
            val contentModel = ChatContentModel()
            contentModel.type = "text"
            contentModel.text = getBinding()?.editMsg?.getText()?.toString()
            val gson = CommonConfig.configProvider.settings().gson()
            val content = gson?.toJson(contentModel)
            item.setContentModel(contentModel)
            item.setReplyMsgId(replyMsgId)
            item.setReplyMsgStr(replyMsgStr)
            item.content = content
            // When feedbackReply takes the item, only the input is cleared. It is neither sent nor
            // recorded, and no tip or analytics event fires.
            val checkFeedbackResult = feedbackReply(item)
            if (checkFeedbackResult) {
                getBinding()?.editMsg?.setText("")
                getBinding()?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
                scrollList()
            } else {
                var isFreeTime = false
                // With no presenter this counts as not free, so the tip block below can still
                // apply.
                isFreeTime = presenter?.isFreeChat() ?: false
                if (authorType == "real" || authorType == "chatGirl") {
                }
                // The paid-message tip shows at most once per three minutes, never for VIP or guarded chats
                if ((!isFreeTime || presenter == null || presenter!!.canChat()) &&
                    (presenter == null || !presenter!!.canChat() ||
                            !isSendTips && (System.currentTimeMillis() - CommonConfig.configProvider.settings()
                        .lastSendTipTime()) >= 3 * 60 * 1000) &&
                    !CommonConfig.configProvider.settings().isVip() &&
                    (girl?.loveInfo?.guardExpireDays.isNullOrEmpty() || girl?.loveInfo?.guardExpireDays!!.toInt() <= 0)
                ) {
                    // Only a presenter that can chat reaches the confirmation popup. A null
                    // presenter, or one that cannot chat, falls to the else branch, which sends
                    // straight away and then offers coins.
                    if (presenter != null && presenter!!.canChat()) {
                        // Both the per-instance flag and the stored timestamp are set before the
                        // popup opens. The tip then stays away for this fragment and for 180000 ms
                        // (3 * 60 * 1000) afterwards, even if the user never confirms.
                        isSendTips = true
                        CommonConfig.configProvider.settings()
                            .setLastSendTipTime(System.currentTimeMillis())
                        activity?.let { KeyboardHelper.hideKeyboard(it) }
                        activity?.let {
                            val avatorPopup =
                                PopuWindowsHint.showSendMsgTipPopup(
                                    it,
                                    resources.getString(R.string.chat_send_msg_pop_tv1),
                                    resources.getString(R.string.chat_send_msg_pop_tv2),
                                    resources.getString(R.string.chat_send_msg_pop_tv3),
                                    resources.getString(R.string.chat_send_msg_pop_tv4),
                                    {
                                        showBuyPop("coinsPerChat", 0, false)
                                    },
                                    true
                                ) {
                                    // This confirm callback repeats the direct-record branch
                                    // further down step for step. A change to one must be copied
                                    // to the other.
                                    presenter?.recordMessage(item)
                                    val data = JSONObject()
                                    try {
                                        data.put("author_id_str", authorId)
                                        data.put("page_url", PAGE_URL)
                                        data.put(LogKeys.localeKey(), girl?.locale)
                                        UiLogHandler.instance()
                                            .reportTask(
                                                SensorsLogConst.Tasks.CHAT,
                                                data
                                            )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    getBinding()?.editMsg?.setText("")
                                    getBinding()?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
                                    scrollList()
                                    // Only one analytics event fires per message, checked in this
                                    // order: free chat, then VIP, then coin spend.
                                    if (isFreeTime) {
                                        AnalyticsEventLogger.logPageEvent(
                                            AnalyticsEvents.freeChatEvent(),
                                        )
                                    } else if (CommonConfig.configProvider.settings()
                                            .isVip()
                                    ) {
                                        AnalyticsEventLogger.logPageEvent(
                                            AnalyticsEvents.vipChatEvent(),
                                        )
                                    } else if (presenter != null && presenter!!.canChat()) {
                                        AnalyticsEventLogger.logVirtualCurrency(
                                            AnalyticsEvents.coinChatEvent(),
                                            CommonConfig.configProvider.settings()
                                                .coinBalance().toString()
                                        )
                                    }
                                    // Reply fields are reset to empty strings, not null, and only
                                    // once the message has been recorded or sent. A dismissed
                                    // popup keeps the reply target.
                                    replyMsgId = ""
                                    replyMsgStr = ""
                                }
                            avatorPopup?.show(getBinding()?.send!!, it, "ChatFragment send")
                        }
                    } else {
                        activity?.let { KeyboardHelper.hideKeyboard(it) }
                        // This sends the message first and then offers the no-coin popup over it.
                        presenter?.sendMessage(item)
                        var url = authorAvator
                        // A null or empty avatar list, or an empty first URL, keeps authorAvator
                        // as the image.
                        if (girl?.avatarList?.isEmpty() == true || girl?.avatarList?.get(0)?.url.isNullOrEmpty()) {
                        } else {
                            url = girl?.avatarList?.get(0)?.url ?: ""
                        }
                        // The popup waits 500 ms and is skipped if the fragment has lost its
                        // activity by then. The no-coin popup also checks for a context, because
                        // the callback can fire after detach.
                        ThreadUtil.runOnMainThreadDelayed({
                            activity?.let { it1 ->
                                PopuWindowsHint.showAvatarPopup(
                                    it1,
                                    url,
                                    authorId,
                                    girl?.nickname ?: "",
                                    girl?.locale ?: "",
                                    call = {
                                        if (context != null) {
                                            showNoCoinPopu()
                                        }
                                    },
                                )
                            }
                        }, 500)
                        replyMsgId = ""
                        replyMsgStr = ""
                    }
                } else {
                    // Free, VIP or guarded chats, and non-free ones still inside the tip window,
                    // are recorded without a popup.
                    presenter?.recordMessage(item)
                    val data = JSONObject()
                    try {
                        data.put("author_id_str", authorId)
                        data.put("page_url", PAGE_URL)
                        data.put(LogKeys.localeKey(), girl?.locale)
                        UiLogHandler.instance().reportTask(SensorsLogConst.Tasks.CHAT, data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    getBinding()?.editMsg?.setText("")
                    getBinding()?.send?.setBackgroundResource(R.drawable.chat_send_no_bg)
                    scrollList()
                    if (isFreeTime) {
                        AnalyticsEventLogger.logPageEvent(
                            AnalyticsEvents.freeChatEvent(),
                        )
                    } else if (CommonConfig.configProvider.settings().isVip()) {
                        AnalyticsEventLogger.logPageEvent(
                            AnalyticsEvents.vipChatEvent(),
                        )
                    } else if (presenter != null && presenter!!.canChat()) {
                        AnalyticsEventLogger.logVirtualCurrency(
                            AnalyticsEvents.coinChatEvent(),
                            CommonConfig.configProvider.settings().coinBalance().toString()
                        )
                    }
                    replyMsgId = ""
                    replyMsgStr = ""
                }
            }
            // The reply hint and tip lists close after every text that passes the filter, whether
            // it was sent, recorded or taken as feedback.
            getBinding()?.replyHintCl?.setVisibility(View.GONE)
            getBinding()?.msgTip?.setVisibility(View.GONE)
            getBinding()?.chatTipRecyclerView?.setVisibility(View.GONE)
        } else {
            getBinding()?.failTipTv?.setVisibility(View.VISIBLE)
        }
    }

    private val onEditFocusChange =
        View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (authorId != CommonConfig.configProvider.settings().myUserId() && authorId != CommonConfig.configProvider.settings().systemId() && authorId != CommonConfig.configProvider.settings().mockId()) {
                // This applies only to chats with another user. Self, system and mock authors skip
                // it.
                if (!hasFocus) {
                    vip_free_text_guide_close()
                } else {
                    hideAnimation()
                    if (!CommonConfig.configProvider.settings().isVip()) {
                        // isDiscountVip makes the discount banner show only on the first focus.
                        // Every later focus hides it.
                        if (isDiscountVip) {
                            getBinding()?.discountCl?.setVisibility(View.GONE)
                            getBinding()?.ivVipFreeText?.setVisibility(View.GONE)
                            getBinding()?.editMsg?.setHint("")
                        } else {
                            getBinding()?.discountCl?.setVisibility(View.VISIBLE)
                            getBinding()?.ivVipFreeText?.setVisibility(View.VISIBLE)
                            getBinding()?.editMsg?.setHint("")
                            isDiscountVip = true
                            getBinding()?.msgTip?.setVisibility(View.GONE)
                            getBinding()?.chatTipRecyclerView?.setVisibility(View.GONE)
                        }
                    } else {
                        // VIP users never see the discount banner, only the free-chat hint.
                        getBinding()?.discountCl?.setVisibility(View.GONE)
                        getBinding()?.ivVipFreeText?.setVisibility(View.GONE)
                        getBinding()?.editMsg?.setHint(getResources().getString(R.string.chat_fragment_enjoy_vip_free_now))
                    }
                }
            }
        }

    private val onVipFreeClick: (ConstraintLayout) -> Unit = { cl ->
        showVipBuyPop(VipPrivilegeKeys.unlimitedMsg)
        val data = JSONObject()
        try {
            // The event carries an empty property object.
            UiLogHandler.instance().reportEvent(SensorsLogSender.Events.click_msg_detail_msgFreeVip, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val onVipFreeCloseClick: (ImageView) -> Unit = { cl ->
        vip_free_text_guide_close()
    }

}
