package com.example.other.chat.detail

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import androidx.recyclerview.widget.RecyclerView
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AnalyticsEventLogger
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import feedback.ChatMsgFactory
import keyboard.KeyboardHeightListener
import m9.b_2
import app.constants.CoinKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.PageKeys
import app.constants.VipPrivilegeKeys
import app.analytics.GiftKeys
import app.analytics.LogKeys
import org.json.JSONObject

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

    private var iconTranslate: ImageView? = null
    private var iconPhoto: ImageView? = null
    private var authorId: String = "0"
    private var iconVideo: ImageView? = null
    private var iconGifg: ImageView? = null
    private var presenter: ChatPresenter? = null
    private var girl: Girl? = null

    private var replyMsgId: String? = null
    private var replyMsgStr: String? = null

    /**
     * Compose state: the call-limit coins passed to recordGift are read at the moment of sending,
     * so a later update only affects later gifts.
     */
    private var callLimitInfo = mutableStateOf<CallLimitInfo?>(null)

    private fun pauseSayHiHandAnim() {
        binding?.sayHelloReplyInc?.svgaIvHand?.x()
    }

    /**
     * Shrinks the four icons together to zero scale over 300 ms; scaleEmoji is the exact reverse.
     */
    private fun reScaleEmoji() {
        val pvhTranslationX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
        val pvhTranslationY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        val objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iconTranslate, pvhTranslationX, pvhTranslationY)
        val objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(iconPhoto, pvhTranslationX, pvhTranslationY)
        val objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(iconVideo, pvhTranslationX, pvhTranslationY)
        val objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(iconGifg, pvhTranslationX, pvhTranslationY)
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(300)
        animatorSet.play(objectAnimator3).with(objectAnimator2).with(objectAnimator4).with(objectAnimator1)
        animatorSet.start()
    }

    /**
     * The cast throws unless the adapter is a ChatAdapter. The scroll is skipped for an empty list
     * because position -1 is invalid.
     */
    private fun scrollListToLastItem(adapter: RecyclerView.Adapter<*>, data: List<ChatItem>, en: ChatFragment) {
        (adapter as ChatAdapter).apply {
            updateMsg(data)
            if (itemCount > 0) {
                en.binding?.list?.scrollToPosition(itemCount - 1);
            }
        }
    }

    private var sendPopup: b_2? = null
    private var cancelBtn: Button? = null
    private var resendBtn: Button? = null
    private var sendTip: TextView? = null
    /**
     * The popup is built once and shared with the video resend path, so the tip text is set again
     * on every show.
     */
    private fun showResendCoverPopup(en: ChatFragment, chatItem: ChatItem,sourcePath: String, contentUri: String) {
        if (sendPopup == null) {
            sendPopup = (b_2.c0().R(activity, R.layout.popu_send_failed).W(false).p() as b_2).also {
                sendTip = it.z(R.id.text)
                resendBtn = it.z(R.id.resend)
                cancelBtn = it.z(R.id.canel)
            }
        }
        // re-bound on every call so cancel removes the message this popup is shown for
        cancelBtn?.singleClick {
            sendPopup?.y()
            presenter?.deleteMsg(chatItem)
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv4)
        resendBtn?.singleClick {
            uploadToAliYun(sourcePath, contentUri)
            sendPopup?.y()
        }
        // Throws if the send view is absent, which is after the binding has been released.
        sendPopup?.a0(binding?.send!!, Gravity.CENTER, 0, 0)
    }


    private fun showResendVideoPopup(en: ChatFragment, chatItem: ChatItem,sourcePath: String, contentUri: String) {
        if (sendPopup == null) {
            sendPopup = (b_2.c0().R(activity, R.layout.popu_send_failed).W(false).p() as b_2).also {
                sendTip = it.z(R.id.text)
                resendBtn = it.z(R.id.resend)
                cancelBtn = it.z(R.id.canel)
            }
        }
        // re-bound on every call so cancel removes the message this popup is shown for
        cancelBtn?.singleClick {
            sendPopup?.y()
            presenter?.deleteMsg(chatItem)
        }
        sendTip?.text = resources.getString(R.string.popu_send_failed_tv5)
        resendBtn?.singleClick {
            uploadVideo(sourcePath, contentUri,2)
            sendPopup?.y()
        }
        sendPopup?.a0(binding?.send!!, Gravity.CENTER, 0, 0)
    }

    private fun scaleEmoji() {
        val pvhTranslationX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f)
        val pvhTranslationY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        val objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(iconTranslate, pvhTranslationX, pvhTranslationY)
        val objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(iconPhoto, pvhTranslationX, pvhTranslationY)
        val objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(iconVideo, pvhTranslationX, pvhTranslationY)
        val objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(iconGifg, pvhTranslationX, pvhTranslationY)
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(300)
        animatorSet.play(objectAnimator3).with(objectAnimator2).with(objectAnimator4).with(objectAnimator1)
        animatorSet.start()
    }

    lateinit var adapter: ChatTipAdapter

    /**
     * Uses a safe cast, so any other adapter, or no adapter, leaves the count at 0 and nothing
     * scrolls.
     */
    private fun scrollList() {
        var count = 0
        if (binding?.list?.adapter != null) {
            count = (binding?.list?.adapter as? ChatAdapter)?.itemCount ?: 0
        }
        if (count > 0) binding?.list?.smoothScrollToPosition(count - 1)
    }

    private fun selectFeedBackNode(feedbackNode: FeedbackNode) {
        if (feedbackNode.ifSendServer == true) {
            CommonConfig.AccountManager.getInstance().markSendServer(true)

            feedbackNode.nodeShowTitle?.let {
                sendMsg(it, feedbackNode)
            }
        } else {

            // Shown locally as if sent by the user (fromId -1). Id 0 marks it as not yet stored on
            // the server.
            val msg = ChatItem()
            msg.id = 0L
            msg.dbAuthorId = authorId
            msg.msgType = "text"
            msg.fromId = (-1).toString()

            val chatContentModel = ChatContentModel()
            chatContentModel.type = "text"
            chatContentModel.text = feedbackNode.nodeShowTitle
            val gson = CommonConfig.AccountManager.getInstance().getGson()
            val jsonString = gson?.toJson(chatContentModel)
            msg.contentModel = chatContentModel
            msg.content = jsonString
            msg.feedbackNode = feedbackNode
            insertMsg(msg, true)
        }
        // The reply is inserted one second later on both paths, even when a server send was
        // skipped for a null title.
        ThreadUtil.runDelayed({
            val msg = ChatMsgFactory.createMsg(feedbackNode.id, replyMsgId, replyMsgStr)
            insertMsg(msg, false)
        }, 1000L)
    }

    private var giftPanDialog: GiftPanDialog2? = null

    private fun sendGift(gift: GiftModel, isGiftPop: Boolean = false): Boolean {

        if (gift.giftType == GiftTypeKeys.getVipType() && !PayUtils.hasPrivilege(VipPrivilegeKeys.getVipGift())) {
            showVipBuyPop(
                    VipPrivilegeKeys.getVipGift(),
                    source = PageKeys.getSendImageVipPrompt()
            )
            return false
        }

        if (gift.giftType == GiftTypeKeys.getCpType()) {


            val canSend = PopuWindowsHint.checkCanSendCpGift(activity, gift, girl?.loveInfo, binding?.gift) {
                if (!(giftPanDialog?.isVisible == true)) {
                    openGiftPan()
                }
            }
            if (!canSend) {
                // A CP gift that fails the check returns here without recording, charging or
                // logging the click.
                return true;
            }
        }
        // new lucky need coins
        var coins = gift.coins;
        // For the new lucky type the price is per unit, so the total scales with the count: 10
        // coins × 3 = 30. Other gift types, or a count of 0 or less, use the listed coins as is.
        if (gift.giftType == GiftTypeKeys.getNewLuckyType() && gift.giftNum > 0) {
            coins = gift.coins * gift.giftNum;
        }

        var sendResult = ""
        // Gifts whose cost type is the free-gift key skip the balance check and are always
        // recorded.
        if (CommonConfig.AccountManager.getInstance().getUserCoins() < coins && gift.costType != CoinKeys.getFreeGift()) {
            ToastUtils.showToast("coins not enough to send gift~")

            showBuyVipAndCoins(1, 0, resources.getString(R.string.Buy_Vip_And_Coins_tv21), "", "",
                    "send_gift", authorId, AvatarLoader.getInstance().resolveUrl(authorId, girl?.avatarList?.get(0)?.url ?: ""), "", "", "chatGift",
                    ChatFragmentSendGiftSuccess(isGiftPop, this), ChatFragmentSendGiftCancel(), girl?.locale ?: "")

            sendResult = "fail"
        } else {

            presenter?.recordGift(gift, callLimitInfo.value?.callLimitGiftCoins)

            AnalyticsEventLogger.logGiftSent(gift)

            // This literal must stay identical to the one compared in the return below, or every
            // send will report false.
            sendResult = "sucess"
        }

        // 统计点击
        val reportGiftClickParams = JSONObject();
        try {
            reportGiftClickParams.put(LogKeys.getGiftNameKey(), gift.name);
            reportGiftClickParams.put(LogKeys.getTypeKey(), "CARD");
            reportGiftClickParams.put(LogKeys.getStatusKey(), "OPEN");
            reportGiftClickParams.put(LogKeys.getLocaleKey(), girl?.locale ?: "");
            reportGiftClickParams.put("author_id_str", girl?.authorId);
            reportGiftClickParams.put("page_url", "Dialogue");
            reportGiftClickParams.put("library", sendResult);
            reportGiftClickParams.put("page_url_parameter", authorId);
            reportGiftClickParams.put("project_type", gift.id);
            // Charged is 1 only for the coins cost type; free and other cost types report 0.
            reportGiftClickParams.put("if_charge", if (gift.costType == CoinKeys.getCoins()) 1 else 0);
            reportGiftClickParams.put(LogKeys.getGiftSourceKey(), if (gift.giftSource == GiftSource.getLiveSource()) GiftKeys.getSkillGift() else GiftKeys.getCommonGift());

            UiLogHandler.getInstance().reportClick(reportGiftClickParams);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // True only when the gift was recorded; a low balance or a blocked VIP gift gives false.
        return sendResult == "sucess"
    }

    /**
     * Orders gifts by coins, ascending, so the first match in the loop below is the cheapest.
     */
    private class GiftCoinsComparator : Comparator<GiftModel> {
        override fun compare(o1: GiftModel, o2: GiftModel): Int {
            return (o1?.coins ?: 0) - (o2?.coins ?: 0)
        }
    }

    /**
     * Sends at most one gift: the cheapest one costing at least the limit, skipping VIP and lucky
     * types. For a limit of 50 and gifts at 20, 60 and 100, the 60 one is sent. If none qualifies,
     * nothing is sent.
     */
    private fun sendGiftsWorthCoins(callLimitGiftCoins: Int) {
        CommonConfig.AccountManager.getInstance().getGiftList()?.sortedWith(GiftCoinsComparator())?.toCollection(ArrayList())?.forEach {
            if (it.coins >= callLimitGiftCoins) {
                if (it.giftType == GiftTypeKeys.getVipType() || it.giftType == GiftTypeKeys.getLuckyType()) {
                } else {
                    sendGift(it)
                    return
                }
            }
        }
    }


}
