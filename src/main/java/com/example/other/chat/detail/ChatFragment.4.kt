package com.example.other.chat.detail

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.KeyboardHelper
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.base.BaseActivity
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.luckygift.LuckyGiftBottomPop
import com.example.config.model.ChatMoreFeature
import com.example.config.model.CommonResponse
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.hwangjr.rxbus.RxBus
import app.constants.ChatFeatureKeys
import app.constants.PageKeys
import constants.SmsRemindParams
import app.constants.VipPrivilegeKeys
import gift.LuckyGiftSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import app.network.ApiProvider
import org.json.JSONObject

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

    /**
     * The map lives for the process and is shared by every ChatFragment. The interval therefore
     * holds across reopened chats but resets when the process restarts.
     */
    companion object {
        // Last time an SMS reminder was sent, keyed by author udid
        private val smsSendTimeMap = HashMap<String, Long>()
    }

    private var girl: Girl? = null
    private var mGiftPopup: PopupWindow? = null
    private var presenter: ChatDetailPresenter? = null

    // 发送s消息的提示
    private var sendedMsgTip = false
    var authorId = "0"
    private var authorUdid = ""
    private var from = ""
    val PAGE_URL = ""
    private var replyMsgId: String? = null
    private var replyMsgStr: String? = null

    private fun onQuickMsgItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        binding?.editMsg?.setText(CommonConfig.instance.quickMsgList[position])
        // The quick text goes through the normal send button, so it follows the same send path as
        // typed text.
        binding?.send?.performClick()
        binding?.msgTip?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        sendedMsgTip = true
        val json = JSONObject()
        // A logging failure is caught so it never breaks the click.
        try {
            UiLogHandler.instance.reportEvent(SensorsLogSender.Events.click_msg_detail_quickMsg, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onMsgTipClick(view: LinearLayout) {
        // INVISIBLE keeps the tip's layout space while the list shows.
        binding?.msgTip?.visibility = View.INVISIBLE
        binding?.chatTipRecyclerView?.visibility = View.VISIBLE
    }

    private fun onRemoveReplyClick(view: ImageView) {
        // The reply fields are cleared to empty strings, not null.
        replyMsgId = ""
        replyMsgStr = ""
        binding?.replyHintCl?.visibility = View.GONE
    }

    private fun onSmsCloseClick(view: ImageView) {
        binding?.clSms?.visibility = View.GONE
    }

    private fun onSmsSendClick(view: TextView) {
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.smsRemind)) {
            // A null quota counts as zero, which blocks sending.
            var smsRemindNum = CommonConfig.instance.smsRemindNum ?: 0
            val lastSendTime = smsSendTimeMap[authorUdidValue] ?: 0L
            val elapsed = System.currentTimeMillis() - lastSendTime
            // A send happens only while quota remains and the interval since the last send to this
            // author has passed. Otherwise the tap does nothing and shows no message. With no
            // stored time, lastSendTime is 0, so the first send always clears the interval.
            if (smsRemindNum > 0 && elapsed > TimeUtils.smsRemindInterval) {
                ApiProvider.chatService.smsRemind(authorUdidValue, SmsRemindParams.source)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: CommonResponse ->
                        if (response.code == 0 && smsRemindNum > 0) {
                            // The time is stamped and the quota decremented only on code 0. The
                            // decrement uses the quota read at tap time, so a quota of 3 is stored
                            // as 2 even if it changed during the request.
                            smsSendTimeMap[authorUdidValue] = System.currentTimeMillis()
                            CommonConfig.instance.updateSmsRemindNum(smsRemindNum - 1)
                        }
                        if (response.code != 0) {
                            if (!response.msg.isNullOrEmpty()) {
                                ToastUtils.show(response.msg!!)
                            }
                        }
                        // The button is refreshed after every response. A network error reaches
                        // the empty handler, so the time and quota stay unchanged.
                        smsSendBtnUpdateStatus()
                    }, { })
            }
        } else {
            showVipBuyPop(VipPrivilegeKeys.smsRemind, PageKeys.msgDetailSms, authorId, girl?.locale ?: "")
        }
    }

    private fun onSmsQuestionClick(view: ImageView) {
        activity?.let { fragmentActivity ->
            val hintPop = PopuWindowsHint.createHintPop(
                fragmentActivity,
                fragmentActivity.getString(R.string.fragment_chat_sms_question_title),
                fragmentActivity.getString(R.string.fragment_chat_sms_question_desc),
                fragmentActivity.getString(R.string.ok),
                { }
            )
            fragmentActivity.window?.decorView?.let { decorView ->
                hintPop.show(decorView, activity, "ChatFragment ivSmsQuestion")
            }
        }
    }

    private fun onLuckyGiftClick(view: ImageView) {
        AppManager.currentActivity()?.let { activity ->
            LuckyGiftBottomPop.create(activity, from = LuckyGiftSource.chat)
                .showAtLocation(activity.window.decorView, 80, 0, 0)
        }
    }

    private fun onMoreIconClick(view: ImageView) {
        // Opening this panel closes the gift popup, keyboard, gift panel and SMS card, so only one
        // bottom panel shows at a time.
        if (binding?.rvMore?.visibility == View.GONE) {
            mGiftPopup?.dismiss()
            binding?.rvMore?.visibility = View.VISIBLE
            // Making the input unfocusable keeps the keyboard from reopening while the more panel
            // is shown.
            binding?.editMsg?.isFocusable = false
            activity?.let { KeyboardHelper.hideKeyboard(it) }
            hideGiftPan()
            binding?.clSms?.visibility = View.GONE
            updateMoreData()
        } else {
            binding?.rvMore?.visibility = View.GONE
        }
    }

    private fun onRefreshMessages() {
        presenter?.loadMessages()
    }

    private fun onMoreItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The bounds check skips stale positions. Items are assumed to be ChatMoreFeature, and
        // unmatched features do nothing.
        if (position >= 0 && position < (adapter.data?.size ?: 0)) {
            val feature = (adapter.data?.get(position) as ChatMoreFeature).feature
            when (feature) {
                ChatFeatureKeys.assist -> {
                    assistClick()
                }
                ChatFeatureKeys.herWish -> {
                    SensorLogReporter.reportHerWishClick(PAGE_URL, authorId, girl?.locale ?: "")
                    binding?.rvGiftMenu?.visibility = View.VISIBLE
                    binding?.ivGiftMenuClose?.visibility = View.VISIBLE
                    binding?.tvGiftMenuTitle?.visibility = View.VISIBLE
                    val json = JSONObject()
                    try {
                        UiLogHandler.instance.reportEvent(SensorsLogSender.Events.click_msg_detail_herWish, json)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                ChatFeatureKeys.smsNotify -> {
                    closeGiftMenu()
                    binding?.rvMore?.visibility = View.GONE
                    binding?.clSms?.visibility = View.VISIBLE
                    smsSendBtnUpdateStatus()
                    val json = JSONObject()
                    try {
                        UiLogHandler.instance.reportEvent(SensorsLogSender.Events.click_msg_detail_smsNotify, json)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun onCpSpaceClick(view: ImageView) {
        girl?.let { girl ->
            val bundle = Bundle()
            bundle.putString("PARAM_USERID", UserIdManager.userId)
            // Prefers udid, then authorId, else an empty id.
            bundle.putString("PARAM_GIRLID", girl.udid ?: girl.authorId ?: "")
            RxBus.get().post("CP_SPACE_JUMP", bundle)
        }
    }

    private fun onGroupChatClick(view: LinearLayout) {
        startGroupChat()
    }

    private fun onFanBoxClick(view: LinearLayout) {
        toFansContent()
    }

    private fun onAdminWsClick(view: AppCompatImageView) {
        CommonConfig.instance.roomStatusData?.adminWs?.let { adminWs ->
            activity?.let { SystemUtil.openWs(it, adminWs) }
        }
    }

    private fun onFeedbackSubNodeClick(node: FeedbackNode, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null or empty sub-node list ignores the click.
        if (!node.subNodeItemList.isNullOrEmpty()) {
            selectFeedBackNode(node.subNodeItemList!![position])
        }
    }

    private fun onFaqHideShowClick(view: ImageView) {
        if (binding?.faqTipRecyclerView?.visibility == View.VISIBLE) {
            binding?.faqTipRecyclerView?.visibility = View.GONE
            binding?.faqHideShow?.setImageResource(R.drawable.icon_faq_show)
        } else {
            binding?.faqTipRecyclerView?.visibility = View.VISIBLE
            binding?.faqHideShow?.setImageResource(R.drawable.icon_faq_hide)
        }
    }

    private fun onBackClick(view: ImageView) {
        if (from.isNotEmpty()) {
            // The result is set before the back press so it is in place when the activity
            // finishes. It is set only when a source was given.
            activity?.setResult(4939)
        }
        (activity as BaseActivity?)?.onBackPressedCompat()
    }

    private fun onSettingClick(view: ImageView) {
        if (authorUdid.isNotEmpty()) {
            // The menu is keyed by udid when known and falls back to authorId. It is anchored to
            // the back button, so a null binding throws here.
            showMenuPop(authorUdid, binding?.back!!)
        } else {
            showMenuPop(authorId, binding?.back!!)
        }
        val json = JSONObject()
        try {
            UiLogHandler.instance.reportEvent(SensorsLogSender.Events.click_msg_detail_setting, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
