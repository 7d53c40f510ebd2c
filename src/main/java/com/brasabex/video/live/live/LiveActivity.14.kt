package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.constants.EntryChannelKeys
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.TextHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.R.drawable
import com.example.config.R.string
import com.example.config.base.BasePayActivity
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.GameOptionEntity
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.PopuWindows.HintPopup
import com.example.config.singleClick
import com.example.other.R.id
import com.example.other.R.layout
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.tencent.bugly.crashreport.CrashReport
import keyboard.KeyboardHeightListener
import popup.Popup
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.Locale

class LiveActivity : BasePayActivity() , LiveView ,KeyboardHeightListener {
    var binding: ActivityLiveBinding? = null


    var currentData: VideoCallBean? = null
    private var tip: TextView? = null


    private var freeFinishTipPopup: Popup? = null

    private var ratingPop: HintPopup? = null

    private var isShowedFreeMatchRankingPop = false

    // 视频通话类型
    private var videoCallType : String?= null
    private var liveStartTime = 0L
    private var blurTimer : CountDownTimer ? = null
    private var hasHungOut = false


    /**
     * Builds the popup only on the first call and then reuses it, so its tip text and click
     * handlers reflect currentData as it was at that first build.
     */
    private fun showFreeFinishTipPop() {
        DebugLogger.debug(TAG, "showFreeFinishTipPop")
        if (freeFinishTipPopup == null) {
            freeFinishTipPopup = Popup.create()
                .withLayout(this, layout.free_finish_play_pop,
                    CommonConfig.instance.screenWidth - AutoSizeUtils.dp2px(AppContextHolder.getAppContext(), 30f), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .onDismiss {
                }
                .build()
            val title : AppCompatTextView?= freeFinishTipPopup?.findViewById(id.title)
            val tip : TextView ? = freeFinishTipPopup?.findViewById(id.tip)
            val ok : Button ? =  freeFinishTipPopup?.findViewById(id.ok)
            val cancel : Button ? = freeFinishTipPopup?.findViewById(id.cancel)
            val close : ImageView ? = freeFinishTipPopup?.findViewById(id.close)
            title?.visibility = View.VISIBLE
            title?.text = resources.getString(string.activity_live_tv26)
            if (tip != null) {
                // Tip text from currentData takes precedence; the bundled string is used only when
                // callEndTips is null.
                tip.text = currentData?.callEndTips ?: resources.getString(string.activity_live_tv27)
            }
            if (cancel != null) {
                cancel.visibility = View.VISIBLE
            }
            cancel?.singleClick {
                // Cancel does not close the popup; it opens the buy popup for video-call coins.
                showBuyPop("coinsPerVideoCall",1,true)
            }
            if (ok != null) {
                ok.text = resources.getString(string.ok)
            }
            if (ok != null) {
                ok.setBackgroundResource(drawable.gradient_grey)
            }
            ok?.singleClick {
                // Hangs up through the presenter before dismissing the popup.
                getPresenter()?.hangUp()
                freeFinishTipPopup?.dismiss()
            }
            if (close != null) {
                close.visibility = View.GONE
            }
        }
        // The popup is anchored to loadingHungOut, so it is shown only while the activity is
        // neither finishing nor destroyed.
        if (!isFinishing && !isDestroyed) {
            ThreadUtil.runOnMainThread {
                freeFinishTipPopup?.showAt(binding?.loadingHungOut!!,Gravity.CENTER,0,0)
            }
        }
    }

    /**
     * Shows the rating popup at most once per activity instance. When it is shown, the hang-out
     * steps wait for its dismiss callback. In every other case they run at once.
     */
    private fun showFreeMatchRankingPop(isHangOut: Boolean) {
        try {
            if (!isShowedFreeMatchRankingPop) {
                if (currentData?.showRateWindow == true) {
                    // The popup appears only after the asynchronous rating-list request returns.
                    ApiProvider.requestRatingList { list ->
                        val avatar =
                            currentData?.avatarList?.get(0)?.url ?: ""
                        val girlId = currentData?.girlId ?: ""
                        val locale = currentData?.locale ?: ""
                        val entryChannel = EntryChannelKeys.videoChat
                        val callId = currentData?.roomInfo?.callId ?: ""
                        val forceShowRateWindow = currentData?.forceShowRateWindow ?: false
                        ratingPop = PopuWindowsHint.showFreeMatchRatingPop(
                            this,
                            avatar,
                            girlId,
                            videoCallType,
                            locale,
                            entryChannel,
                            callId,
                            forceShowRateWindow,
                            list
                        ) { dismissPopup ->
                            ratingPop = null
                            // All three paths use the same order: cancel the blur timer, mark the
                            // call as hung out, then reload.
                            if (isHangOut) {
                                blurTimer?.cancel()
                                hasHungOut = true
                                initLoading()
                            }
                        }
                    }

                } else {
                    if (isHangOut) {
                        blurTimer?.cancel()
                        hasHungOut = true
                        initLoading()
                    }
                }
                // Set as soon as the request is issued, not when the popup appears. A second call
                // before the list arrives therefore skips straight to the hang-out steps.
                isShowedFreeMatchRankingPop = true
            } else {
                if (isHangOut) {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            CrashReport.postCatchedException(ex)
        }
    }



    /**
     * 按距上次展示的时间延迟展示游戏动画
     */
    private fun showGameAnimate() {
        // 距上次展示超过最小间隔时延迟5秒，否则按已过去的时长延迟
        val nowShowTm = System.currentTimeMillis()
        val delayTm = if (nowShowTm - gameAnimateLastShowTm > gameAnimateShowMinInterval) 5 * DateUtils.SECOND_IN_MILLIS else (nowShowTm - gameAnimateLastShowTm)

        ThreadUtil.runOnMainThreadDelayed(gameAnimatorRunnable, delayTm)
    }

    private var gameAnimatorRunnable : Runnable ? = null
    /**
     * Only "accept" with num > 0 shows the result panel. "accept" with num 0 hides it silently.
     * Any other resultType, including null, hides it and shows the skip toast.
     */
    private fun showGameReuslt(gameItem: GameOptionEntity, resultType: String?) {
        if ("accept" == resultType) {
            if (gameItem.num > 0) {
                binding?.clGameResult?.visibility = View.VISIBLE
                binding?.tvGameResultDesc?.text = resources.getString(string.game_sent_gift,gameItem.giftName,gameItem.title)
                val giftModel: GiftModel? = GiftImageLoader.findGiftByName(gameItem.giftName ?: "")
                if (giftModel != null) {
                    GiftImageLoader.loadGiftImage(giftModel, binding?.ivGameResultGiftIcon!!)
                }
                binding?.ivGameResultGiftIcon?.visibility = View.VISIBLE
            } else {
                binding?.clGameResult?.visibility = View.GONE
                binding?.ivGameResultGiftIcon?.visibility = View.GONE
            }
        } else {
            binding?.clGameResult?.visibility = View.GONE
            binding?.ivGameResultGiftIcon?.visibility = View.GONE
            ToastUtils.showToastRes(string.game_skip_gift)
        }
    }

    private fun startHuntOutTimerFor(activity: LiveActivity) {
        activity.startHuntOutTimer()
    }

    private fun onSendMessageClick(activity1: LiveActivity, view: ImageView) {
        // Null or empty input shows a toast and sends nothing.
        if ( activity1.binding?.liveInputMsg?.text == null ||  activity1.binding?.liveInputMsg?.text.toString().isEmpty()){
            ToastUtils.showToast("empty msg")
            return
        }

        // The lowercased copy is used only for the word check. The message itself keeps the
        // original text (see contentModel.text below).
        val inputRawStr = activity1.binding?.liveInputMsg?.text.toString().lowercase(Locale.getDefault())
        // 检查一遍文本中是否包含敏感词，如果包含，则禁止用户发出这条消息
        if (!TextHelper.isClean(inputRawStr)){
            ToastUtils.showToast("Contains illegal vocabulary.")
            return
        }

        val item = ChatItem()
        item.msgType =  "text"
        item.fromId = UserIdManager.getUserId()
        val contentModel = ChatContentModel()
        contentModel.type = "text"
        contentModel.text = activity1.binding?.liveInputMsg?.text?.toString()
        val content = CommonConfig.instance.gson?.toJson(contentModel)
        item.contentModel = contentModel
        item.content = content


        // 如果是免费通话，免费聊天，也允许聊天
        val isFreeChat = activity1.getPresenter().isFreeChat
        if (isFreeChat || activity1.getPresenter().isCoinChat || CommonConfig.instance.isFree) {
            if (isFreeChat) {
                activity1.getPresenter().addPendingMessage(item)
            } else {
                activity1.getPresenter().sendMessage(item)
            }
            activity1.binding?.liveInputMsg?.setText("")
            activity1.binding?.liveInputMsg?.requestFocus()
            activity1.binding?.send?.setImageResource(drawable.btn_send_nomsg)
            activity1.scrollList()
        } else {
            // 聊天免费和赠送，权益判定
            if (!CommonConfig.instance.isFree
                && !CommonConfig.instance.hasFlag("coinsPerChat")
                && CommonConfig.instance.chatTypes != null) {
                val chatTypes = CommonConfig.instance.chatTypes
                if (chatTypes?.contains("chat")!!) {
                    if (CommonConfig.instance.chatCount == 0) {
                        activity1.showNotEnough(activity1.BUY_TYPE_CHAT,activity1.binding?.liveInputMsg!!,3, {

                        },0,false,null)
                        return
                    }
                }
            }
            // 获取当前通话对象
            val girlId = activity1.currentData?.girlId ?: "0"
            val avatar = activity1.currentData?.avatar
            activity1.showNoCoinPopu(girlId,avatar,1)
        }
    }

    private fun playMatchVideo(activity: LiveActivity) {
        activity.initMockPlayer(activity.currentData?.video)
    }

    private fun replayMatchVideo(activity: LiveActivity) {
        activity.initMockPlayer(activity.currentData?.video)
    }

    private fun retryMatchVideo(activity: LiveActivity) {
        activity.initMockPlayer(activity.currentData?.video)
    }

    private fun closeMatchResult(activity: LiveActivity) {
        activity.finish()
    }

    private fun showRateGirlDialog(isHideCancel: Boolean) {
        val girl = Girl(
            currentData?.girlId ?: "",
            currentData?.nickname ?: ""
        )
        girl.locale = currentData?.locale
        girl.avatarList = currentData?.avatarList
        ApiProvider.requestRatingList { list ->
            PopuWindowsHint.startVideoCall(
                this,
                currentData?.girlId?:"",
                isHideCancel,
                "video_chat",
                videoCallType,
                girl,
                EntryChannelKeys.videoChat,
                logIfCharge,
                "video_chat",
                list,
                false,
                liveStartTime > 0 && System.currentTimeMillis() - liveStartTime >= 3 * DateUtils.MINUTE_IN_MILLIS
            ) {
                // For freeZego, the blur timer is cancelled and the call is marked as hung out
                // before reloading. Other play types only reload.
                if (currentPlayType == "freeZego") {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                } else {
                    initLoading()
                }
            }
        }
    }

    /**
     * Companion fields are shared by every LiveActivity instance, so the last game-animation time
     * carries over between calls.
     */
    companion object {
        var gameAnimateLastShowTm = 0L
        var gameAnimateShowMinInterval = 0L
        val TAG: String = LiveActivity::class.java.simpleName
    }
}
