package com.brasabex.video.live.live

import app.analytics.AppInfoHolder
import app.analytics.GiftKeys
import app.analytics.LogKeys
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.example.config.AnalyticsEventLogger
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.GlideLoader
import com.example.config.R
import com.example.config.UserIdManager
import com.example.config.base.BasePayActivity
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.onSingleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.ContextTransformation
import com.example.config.log.umeng.log.UiLogHandler
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.tencent.bugly.crashreport.CrashReport
import app.constants.AnimTypeKeys
import app.constants.CoinKeys
import app.constants.GiftSource
import app.constants.PageKeys
import com.example.config.BlurTransformation
import keyboard.KeyboardHeightListener
import org.json.JSONException
import org.json.JSONObject

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var binding: ActivityLiveMatchxBinding? = null
    private var currentData: VideoCallBean? = null

    private var videoCallType: String? = null

    private var hasClickOkExit = false

    lateinit var adapter: ChatTipAdapter

    private fun sendMsg(content: String?) {
        val msg = ChatItem().apply {
            msgType = "text"
            fromId = UserIdManager.getUserId()
            contentModel = ChatContentModel().apply {
                this.type = "text"
                this.text = content
            }
        }
        // If the account manager or its gson is null, content stays null and the message is still
        // sent.
        val msgStr = CommonConfig.AccountManager.get()?.gson()?.toJson(msg.contentModel)
        msg.content = msgStr
        getPresenter()?.sendMsg(msg)
    }

    private fun scrollList() {
        binding?.liveChatList?.let { recycleView ->
            recycleView.adapter?.let { adapter: RecyclerView.Adapter<*> ->
                (adapter as? LiveChatAdapter)?.let {
                    // Guards against scrolling to position -1 on an empty list. Adapters that are
                    // not LiveChatAdapter are never scrolled.
                    if (it.getItemCount() > 0) {
                        recycleView.smoothScrollToPosition(it.getItemCount() - 1)
                    }
                }
            }
        }
    }

    private fun showChat() {
        binding?.liveChatList?.visibility = View.VISIBLE
        editFakeVisibility()
    }

    private fun showBlur() {
        DebugLogger.debug("test_progress", "showBlur: ")
        currentData?.let {
            CommonConfig.AccountManager.get()?.recordBlurGirlId(it.girlId)
        }
        hideSoftInput()
        // The blur girl id is recorded and the soft keyboard hidden on every call, but the view
        // setup below runs only once while the blur layout is already showing.
        if (binding?.liveBlurLayout?.visibility == View.VISIBLE) return
        binding?.llFreeRemainTimeTip?.apply {
            // Posted so the change lands after the current layout pass. INVISIBLE keeps the tip's
            // space, so the layout does not shift.
            post {
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                binding?.llFreeRemainTimeTip?.postInvalidate()
            }
        }
        binding?.liveBlurLayout?.visibility = android.view.View.VISIBLE
        // Uses the first avatar's url. A null or empty list, or a null first url, gives "", which
        // selects the bundled drawable below.
        val avatarUrl = currentData?.avatarList?.let { avatarList ->
            if (avatarList.size > 0) {
                avatarList[0]?.url ?: ""
            } else {
                ""
            }
        } ?: ""
        if (avatarUrl.isEmpty()) {
            GlideLoader.with(AppContextHolder.getContext())
                .load(R.drawable.live_blur)
                .apply(RequestOptions.bitmapTransform(ContextTransformation(AppContextHolder.getContext())))
                .into(binding?.liveBlur!!)
        } else {
            GlideLoader.with(AppContextHolder.getContext())
                .load(CacheKeyGlideUrl(avatarUrl))
                .transform(CenterCrop(), BlurTransformation(25, 5))
                .into(binding?.liveBlur!!)
            // Only this avatar branch sets alpha. The drawable branch keeps whatever alpha an
            // earlier call left.
            when(videoCallType) {
                "freeZego","subZego", "freeVideo" -> {
                    binding?.liveBlur?.alpha = 0.8f
                }
                else -> {
                    binding?.liveBlur?.alpha = 1f
                }
            }
        }
        // The listener is set again on each showing, replacing the previous one rather than
        // stacking.
        binding?.liveBlurClickLayout?.onSingleClick {
            try {
                val logObj = JSONObject()
                logObj.put(LogKeys.elementName(), "continue_video_match")
                logObj.put(LogKeys.elementType(), "BUTTON")
                logObj.put(LogKeys.action(), "OPEN")
                logObj.put("page_url", AppInfoHolder.currentPageUrl())
                UiLogHandler.getInstance().reportClick(logObj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The five known play types pass themselves through unchanged. Any other value falls
            // back to "coinsPerVideoCall".
            when(currentPlayType) {
                "subZego" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "freeZego" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "realZego" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "freeVideo" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                "payVideo" -> {
                    showBuyPop(currentPlayType, 1, true)
                }
                else -> {
                    showBuyPop("coinsPerVideoCall", 1, true)
                }
            }
        }
        // The leading space is part of the displayed text, e.g. 60 coins per minute gives " 60 "
        // followed by the label.
        binding?.blurPrice?.text = " ${getCoinsPerMin()} ${resources.getString(R.string.coins_min_label)}"
        // A null or empty description hides the tip entirely (GONE), rather than showing an empty
        // line.
        if (!currentData?.blurBtnDesc.isNullOrEmpty()) {
            binding?.blurTip?.visibility = View.VISIBLE
            binding?.blurTip?.text = "${currentData?.blurBtnDesc}"
        } else {
            binding?.blurTip?.visibility = View.GONE
        }
    }

    /**
     * Overload for callers that always want the fourth argument set to true.
     */
    private fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean) {
        showBuyPop(myBuyType, productType, isVideoCall, true)
    }

    private var confirmConsumePopup: PopupWindow? = null

    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    // Shows the buy popup centred over the hang-up button while the activity is still alive.
    private fun showBuyVipAndCoinsPopupCenter() {
        // Showing a PopupWindow on a finishing or destroyed activity fails, so the call is skipped
        // then.
        if (isFinishing || isDestroyed) return
        try {
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.CENTER, 0, 0)
        } catch (e: Exception) {
        }
    }

    // Shows the buy popup at the bottom, anchored to the hang-up button, while the activity is still alive.
    private fun showBuyVipAndCoinsPopupBottom() {
        if (isFinishing || isDestroyed) return
        try {
            buyVipAndCoinPopup?.showAtLocation(binding?.liveHungOut!!, Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {
        }
    }

    private fun onCancelConsumeClick(view: TextView) {
        try {
            val onCancelConsumeClick = JSONObject()
            onCancelConsumeClick.put(LogKeys.elementName(), "cancel")
            onCancelConsumeClick.put(LogKeys.elementType(), "BUTTON")
            onCancelConsumeClick.put(LogKeys.action(), "CLOSE")
            onCancelConsumeClick.put("page_url", "connecting")
            onCancelConsumeClick.put("source_channel", PageKeys.channelSource())
            onCancelConsumeClick.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(onCancelConsumeClick)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    private fun onGotItConsumeClick(view: TextView) {
        // Set before logging, so the flag holds even if building the log object throws.
        hasClickOkExit = true
        try {
            val onGotItConsumeClick = JSONObject()
            onGotItConsumeClick.put(LogKeys.elementName(), "got_it")
            onGotItConsumeClick.put(LogKeys.elementType(), "BUTTON")
            onGotItConsumeClick.put(LogKeys.action(), "CLOSE")
            onGotItConsumeClick.put("page_url", "connecting")
            onGotItConsumeClick.put("source_channel", PageKeys.channelSource())
            onGotItConsumeClick.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportClick(onGotItConsumeClick)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        confirmConsumePopup?.dismiss()
    }

    private fun sendGift(gift: GiftModel) {
        val isSuccess = getPresenter().sendGift(gift)
        val library = when (isSuccess) {
            true -> "sucess"
            false -> "fail"
        }
        // Logged whether or not the send succeeded. The outcome goes only into the "library" field
        // below.
        AnalyticsEventLogger.logGiftSent(gift)
        try {
            val sendGift = JSONObject()
            sendGift.put(LogKeys.elementName(), gift.name)
            sendGift.put(LogKeys.elementType(), "CARD")
            sendGift.put(LogKeys.action(), "OPEN")
            sendGift.put(LogKeys.authorId(), currentData?.girlId)
            sendGift.put(LogKeys.locale(), currentData?.locale)
            sendGift.put("page_url", AppInfoHolder.currentPageUrl())
            sendGift.put("library", library)
            sendGift.put("project_type", gift.id)
            // 1 when the gift is paid for in coins, otherwise 0.
            sendGift.put("if_charge", if (gift.costType == CoinKeys.getCoins()) 1 else 0)
            sendGift.put(LogKeys.giftType(), if (gift.giftSource == GiftSource.fullVideo()) GiftKeys.skillGift() else GiftKeys.commonGift())
            UiLogHandler.getInstance().reportClick(sendGift)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true once a show was attempted, even if show threw. Returns false when the name is
     * null or empty, the animation is not cached, or the activity is finishing.
     */
    private fun showBigGiftMp4Animation(gift: GiftModel?): Boolean {
        gift?.let { giftItem ->
            if (!giftItem.name.isNullOrEmpty()) {
                val isCached = GiftImageLoader.isGiftCached(giftItem.name ?: "")
                if (isCached && !isFinishing && !isDestroyed) {
                    try {
                        GiftAnimDialog.newInstance(giftItem.name!!).show(supportFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                    return true
                }
            }
        }
        return false
    }


    /**
     * Only the three lucky gift names play here. Unlike the cached path, no cache check is made
     * and a listener is attached.
     */
    private fun showBigLuckyAnimation(gift: GiftModel?): Boolean {
        gift?.let { giftItem ->
            if (!giftItem.name.isNullOrEmpty()) {
                if ((giftItem.name == AnimTypeKeys.firstLuckyGiftName() || giftItem.name == AnimTypeKeys.secondLuckyGiftName() ||
                    giftItem.name == AnimTypeKeys.thirdLuckyGiftName()) && !isFinishing && !isDestroyed) {
                   val dialog= GiftAnimDialog.newInstance(giftItem.name!!).apply { 
                        setListener(GiftAnimListener(giftItem, this@LiveActivityMatchX))
                    }
                    try {
                        dialog.show(supportFragmentManager, "GiftAnimDialog showBigLuckyAnimation")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        CrashReport.postCatchedException(e)
                    }
                    return true
                }
            }
        }
        return false
    }

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName // 类名
    }
}
