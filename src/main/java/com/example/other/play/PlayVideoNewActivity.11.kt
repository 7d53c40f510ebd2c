package com.example.other.play

import android.os.CountDownTimer
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogKeys
import app.constants.BlurActionKeys
import app.constants.RoomTypeConfig
import app.network.ApiProvider
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.SoftInputHelper
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundEffectManager
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.ActivityPlayNewBinding
import keyboard.KeyboardHeightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    internal var binding: ActivityPlayNewBinding? = null

    private var randomIcon: Int = 0

    private var startLeaveTimer: CountDownTimer? = null

    private var currentBean: VideoCallBean? = null
    private var videoCallType: String? = null
    private var girl: Girl? = null
    private var pageUrl: String? = null

    private var authorType: String? = null

    private var udid: String? = null

    /**
     * Reports the hang-up click, then tears the call down and closes the screen.
     */
    private fun onHangUpClick(activity: PlayVideoNewActivity, it: ImageView) = activity.run {
        var customReport = JSONObject()
        try {
            customReport.put(LogKeys.componentKey(), "BUTTON")
            customReport.put(LogKeys.contentKey(), "hang_up")
            customReport.put(LogKeys.actionKey(), "HANG_UP")
            customReport.put(LogKeys.localeKey(),  girl?.locale?:"")
            customReport.put("library", videoCallType)
            customReport.put("author_id_str", udid )
            // 1 when the call is not free, 0 when it is.
            customReport.put("if_charge",  if (!checkIsFree()){
                1
            }
            else 0)
            customReport.put("page_url", "connecting")
            UiLogHandler.instance.reportClick(customReport)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The call is stopped and the stream paused before leaving the room, and the sound plays
        // only after that.
        stopVideoCall()
        pauseStream()
        logOutRoom(RoomTypeConfig.hangUpType())
        SoundEffectManager.instance.playHungUpSound()
        // Posting finish() with a 0 ms delay runs it after the current main-thread work, not
        // inline.
        ThreadUtil.runOnMainThreadDelayed({ finish() }, 0)
    }

    private fun onContinueMatchClick(activity: PlayVideoNewActivity, it: LinearLayout) = activity.run {
        var customReport = JSONObject()
        try {
            customReport.put(LogKeys.contentKey(), "continue_video_match")
            customReport.put(LogKeys.componentKey(), "BUTTON")
            customReport.put(LogKeys.actionKey(), "OPEN")
            customReport.put( "page_url",PAGE)
            UiLogHandler.instance.reportClick(customReport)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Only "chatGirl" opens the coin purchase pop; "mock" and every other author type take the
        // same path as each other.
        if (authorType == "mock") {
            showNotEnoughPopOrNot(true)
        } else if (authorType == "chatGirl"){
            showBuyPop("coinsPerVideoCall", 1, true, false)
        } else {
            showNotEnoughPopOrNot(true)
        }
    }

    private fun onMessageSendClick(activity: PlayVideoNewActivity, it: TextView) = activity.run {
        // With the say-hello panel visible, the button sends the hello reply and hides the panel;
        // otherwise it only hides the keyboard.
        if (binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility == View.VISIBLE) {
            presenter?.sendHelloReply(pageUrl)
            hideStrategyMsgLayout()
        } else {
            SoftInputHelper.hideSoftInput()
        }
    }

    private fun onPreviewUserCamera(activity: PlayVideoNewActivity) = activity.run {
        previewUserCamera()
    }

    /**
     * This and onShowTipsClick are exact inverses: the tip and its close button swap visibility
     * with the show-tips row.
     */
    private fun onTipCloseClick(activity: PlayVideoNewActivity, it: ImageView) = activity.run {
        binding?.tip?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
        binding?.showTipsLl?.visibility = View.VISIBLE
    }

    private fun onShowTipsClick(activity: PlayVideoNewActivity, it: LinearLayout) = activity.run {
        binding?.tip?.visibility = View.VISIBLE
        binding?.tipClose?.visibility = View.VISIBLE
        binding?.showTipsLl?.visibility = View.GONE
    }

    private fun onContactWhatsappClick(activity: PlayVideoNewActivity, it: ImageView) = activity.run {

        var whatsPop = PopuWindowsHint.createHint(
            activity, resources.getString(R.string.pop_whats_app_title),
            resources.getString(R.string.pop_whats_app_desc),
            resources.getString(R.string.pop_whats_app_btn, CommonConfig.instance.whatsappUnlockCoins().toString()),
            {
                // 确认立即解锁
                if (CommonConfig.instance.hasEnoughCoins("coinsPerWhatsapp")) {
                    currentBean?.let {
                        // A null girl id ends the let block, so no request is made.
                        presenter?.getWhatsapp(it.getGirlId() ?: return@let)
                    }
                } else {
                    showBuyVipAndCoins(
                        1,
                        0,
                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                        resources.getString(R.string.Buy_Vip_And_Coins_tv16),
                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                        "unlock_whatsapp",
                        girl?.authorId?:"",
                        if (girl?.avatar != null) {
                            girl?.avatar
                        } else {
                            if (girl?.avatarList != null) {
                                girl?.avatarList?.getOrNull(0)?.url ?: ""
                            } else ""
                        } ,
                        "",
                        resources.getString(R.string.Buy_Vip_And_Coins_tv17),
                        "coinsPerWhatsapp",
                        PopWhatsConfirmAction(this),
                        PopWhatsCancelAction(),
                        girl?.locale?: ""
                    )
                }
            })
        whatsPop.show(binding?.whatappNeedCoin, this, "showWhatsAppBuyPopup PlayVideoNewActivity")
    }

    private fun onHideBlurCheckedChange(activity: PlayVideoNewActivity, button: CompoundButton, isChecked: Boolean) = activity.run {
        if (isChecked) {
            binding?.let {
                // INVISIBLE keeps the camera view's layout space while the blur image covers it.
                it.liveUserCamera.visibility = View.INVISIBLE
                it.hideBlurIv.visibility = View.VISIBLE
            }

            // The blur request is sent only with a non-empty session token and user id; its result
            // and any error are ignored, and the views are switched either way.
            if (!CommonConfig.instance.sessionToken().isNullOrEmpty() && !CommonConfig.instance.userId()
                    .isNullOrEmpty()
            ) {
                ApiProvider.service().videoCallblur(
                    CommonConfig.instance.sessionToken(),
                        CommonConfig.instance.userId(), BlurActionKeys.blur())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
            }
        } else {

            binding?.let {
                it.liveUserCamera.visibility = View.VISIBLE
                it.hideBlurIv.visibility = View.GONE
            }

            if (!CommonConfig.instance.sessionToken().isNullOrEmpty() && !CommonConfig.instance
                    .userId().isNullOrEmpty()
            ) {
                ApiProvider.service().videoCallblur(
                    CommonConfig.instance.sessionToken(),
                        CommonConfig.instance.userId(), BlurActionKeys.remove())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
            }
        }
    }

    // Inserts the latest messages one by one, a second apart.
    private fun insertLatestMsgDelayed(data: List<ChatItem>, adapter: RecyclerView.Adapter<*>) {
        for (i in 0 until data.size) {
            // Item i is inserted after i seconds, e.g. item 0 at once and item 3 at 3000 ms. Each
            // callback reads data[i] when it runs, so the list must still hold that index then.
            ThreadUtil.runOnMainThreadDelayed({ insertLatestMsgAt(adapter, data, i) }, i * 1000L)
        }
    }

    private fun insertLatestMsgAt(adapter: RecyclerView.Adapter<*>, data: List<ChatItem>, index: Int) {
        // Throws ClassCastException if the adapter is not a PlayChatAdapter.
        val chatAdapter = adapter as PlayChatAdapter
        chatAdapter.insertMsg(data[index], false)
        val itemCount = chatAdapter.itemCount
        binding?.chatList?.scrollToPosition(itemCount - 1)
        val chatItem: ChatItem? = data[index]
        // Only gifts sent within the last 20 seconds (or up to 10 seconds ahead) are animated.
        if (chatItem != null && chatItem.msgType == "gift"
            && chatItem.sendTime > System.currentTimeMillis() - 20000
            && chatItem.sendTime <= System.currentTimeMillis() + 10000
        ) {
            // An empty or unparsable content, or a null gson, leaves a default GiftModel, and the
            // animation still plays with it.
            var giftModel = GiftModel()
            if (chatItem.content.isNotEmpty()) {
                try {
                    giftModel = CommonConfig.instance.gson()!!.fromJson(chatItem.content, GiftModel::class.java)
                } catch (jsonSyntaxException: Exception) {
                    DebugLogger.errorWithThrowable("msg_error", chatItem.content, jsonSyntaxException)
                }
            }
            showGiftAnimation(giftModel, chatItem)
        }
    }

    private fun updateHistoryMsgAndScroll(adapter: RecyclerView.Adapter<*>, historyList: ArrayList<ChatItem>) {
        (adapter as PlayChatAdapter).updateHistoryMsg(historyList)
        // Skipping an empty history avoids scrolling to position -1.
        if (historyList.size > 0) {
            binding?.chatList?.scrollToPosition(historyList.size - 1)
        }
    }

    private fun scrollChatToLatest(adapter: PlayChatAdapter) {
        binding?.chatList?.scrollToPosition(adapter.itemCount - 1)
    }

    private fun loadIcon(img: ImageView) {
        // The drawable name is the gender prefix plus randomIcon + 1, so randomIcon 0 loads
        // "boy1".
        val gender = if ("boy" == "female") "girl" else "boy"
        // The local drawable is used when avatarList is null or empty; otherwise its first url is
        // loaded with retry.
        if (this.girl?.avatarList.isNullOrEmpty()) {
            ImageLoader2.with(AppManager.appContext)
                .load(resources.getIdentifier(gender + (randomIcon + 1), "drawable", AppManager.appContext.packageName))
                .error(resources.getIdentifier(gender + (randomIcon + 1), "drawable", AppManager.appContext.packageName))
                .transform(CircleCropTransform(AppManager.appContext))//加载圆形
                .into(img)
        } else {
            //头像请求统一封装
            val avatarLoader = AvatarLoader.instance

            avatarLoader.loadAvatarWithRetry(
                girl?.avatarList?.get(0)?.url,
                girl?.authorId,
                girl?.avatarList,
                img,
                RequestOptions()
                    .transform(CircleCropTransform(AppManager.appContext))//加载圆形
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.girl_blur_round),
                DrawableTransitionOptions.withCrossFade()
            )

        }
    }

    private fun isPaidVideoCall(): Boolean {
        // A call counts as paid only when it is not free and its type is "payZego" or "payVideo".
        return !checkIsFree() && (this.videoCallType == "payZego" || this.videoCallType == "payVideo")
    }

    private fun leaveTimer() {
        // Cancelling first keeps a single timer running, and each call restarts the countdown from
        // the full time.
        startLeaveTimer?.cancel()
        // 30 s for "chatGirl" authors, 15 s for all others.
        val timeMillis = if (authorType == "chatGirl") 30000L else 15000L
        startLeaveTimer = ConnectStatusTimer(timeMillis, this)
        startLeaveTimer?.start()
    }

}
