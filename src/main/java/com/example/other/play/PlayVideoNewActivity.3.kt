package com.example.other.play

import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.UserSession
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.PageKeys
import app.constants.VideoChatKeys
import com.bumptech.glide.request.RequestListener
import com.example.coin.ui.add.GpBuyController
import com.example.config.AppContextHolder
import com.example.config.AppExecutor
import com.example.config.CommonConfig
import com.example.config.TimeUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.model.VideoCallBean
import com.example.config.singleClick
import com.example.config.view.CenteredImageSpan
import com.example.config.R as ConfigR
import com.example.other.R
import com.example.other.databinding.ActivityPlayNewBinding
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import insets.DimenHelper
import keyboard.KeyboardHeightListener
import me.jessyan.autosize.utils.AutoSizeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PlayVideoNewActivity : BasePayActivity(), KeyboardHeightListener, ChatView {
    var binding: ActivityPlayNewBinding? = null
    private var videoCallType: String? = null
    private var gpBuyController: GpBuyController? = null
    var currentBean: VideoCallBean? = null
    var girl: Girl? = null
    private var consumeTime = 0
    private var consumeTimeNode = 0
    private var consumeCount = 0

    private var consumePerVideoCall = false
    private var cardId: Int? = null

    private var pageUrl: String? = null
    private var authorType: String? = null
    private var from: String? = null
    private var sourceChannel: String? = null
    private var hasLoadHistory = false

    private var freePlayPopup: QMUINormalPopup<*>? = null

    private var freePopupIcon: ImageView? = null

    private fun freePlay() {
        if (CommonConfig.instance.loadHistoryAuthorTypes
                ?.contains(authorType ?: "") == true && !hasLoadHistory
        ) {
            //先加载聊天数据
            presenter?.loadHistory(authorType)
            // History loads at most once per activity instance, and only for the configured author
            // types.
            hasLoadHistory = true
        }
        binding?.freeTipTv?.text = AppContextHolder.appContext.getString(ConfigR.string.activity_play_new_tv8)
        binding?.freeTipLayout?.visibility = View.VISIBLE
        binding?.freeTipLayout?.singleClick {
            showBuyVipAndCoins(1, 0, "free_videoCall_window")
        }
        // 如果弹窗为空，则创建弹窗
        if (freePlayPopup == null) {
            val contentView = LayoutInflater.from(this@PlayVideoNewActivity)
                .inflate(R.layout.free_play_pop, null)
            val tip: AppCompatTextView? = contentView.findViewById<AppCompatTextView>(R.id.tip)
            val ok: Button? = contentView.findViewById<Button>(R.id.ok)
            val close: ImageView? = contentView.findViewById<ImageView>(R.id.close)

            val drawable = resources.getDrawable(ConfigR.drawable.coins, null)
            drawable.setBounds(
                0,
                0,
                AutoSizeUtils.sp2px(AppContextHolder.appContext, 15f),
                AutoSizeUtils.sp2px(AppContextHolder.appContext, 15f)
            )
            freePopupIcon = contentView.findViewById(R.id.free_popup_icon)
            val centeredSpan = CenteredImageSpan(drawable, 1)
            val tempStr = AppContextHolder.appContext.getString(ConfigR.string.free_play_pop_tv2)
            val str = String.format(tempStr, CommonConfig.instance.defaultCoinsPerMin)

            val e = SpannableString(str)
            // The icon span is placed by counting from the end of the formatted text, replacing
            // characters length-9 until length-4. Every translation of the string must keep that
            // tail layout, and text shorter than 9 characters makes setSpan throw.
            e.setSpan(centeredSpan, e.length - 9, e.length - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tip?.text = e
            ok?.singleClick {
                freePlayPopup?.dismiss()
            }
            close?.singleClick {
                freePlayPopup?.dismiss()
            }

            // 创建弹窗
            freePlayPopup = QMUIPopups.popup(this@PlayVideoNewActivity, -2, -2)
                .preferredDirection(2)
                .edgeProtection(DimenHelper.dp2px(this@PlayVideoNewActivity, 30))
                .view(contentView)
                .dismissIfOutsideTouch(false)
                .dimAmount(0.6f)
                .arrow(false) // 显示/隐藏箭头
                .animStyle(4)
                .onDismiss {
                    // Dismissal drives the next step. Outside touches are ignored, so only the ok
                    // or close buttons get here: free video starts playing, and the free Zego type
                    // logs in.
                    if (videoCallType == "freeVideo") {
                        //视频的时候直接播放视频
                        play()
                    } else if (videoCallType == "freeZego") {
                        //视频弹框展示，退出要执行of 的接口
                        login()
                    }
                }
        }
        //这里需要判断页面没有销毁才展示popup
        if (isFinishing || this.isDestroyed) return
        loadPopupIcon()
        // This throws if the binding has already been cleared.
        freePlayPopup?.show(binding?.icon!!)
        if (videoCallType == "freeVideo") {
            //缓存视频
            cacheVideo()
        }
    }

    private var gameStartTimer: CountDownTimer? = null

    private fun gameAnimatorRunnable(activity: PlayVideoNewActivity) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // The timer runs for 20 ticks of gameAnimateMaxInterval.
        gameStartTimer = GameStartTimer(
            activity,
            Companion.gameAnimateMaxInterval * 20,
            Companion.gameAnimateMaxInterval
        )
        gameStartTimer?.start()
    }
    private fun getCallRechargeBottomPopupToday(): String {
        val todayDate = Date()
        // With Locale.US the date digits stay ASCII whatever the device locale.
        val dateFormat = SimpleDateFormat(TimeUtils.localizeFormat("yyyy-MM-dd"), Locale.US)
        return dateFormat.format(todayDate)
    }

    private fun getGlideListener(
        message: String,
        imageView: ImageView,
        msg: ChatItem
    ): RequestListener<Drawable> {
        return GlideRequestListener(message, imageView, msg, this@PlayVideoNewActivity)
    }

    private fun getLogFunctionValue():String {
        val inputEntranceValue = EntryChannelKeys.videoCall//这里给个默认值
        if (this.sourceChannel == PageKeys.videomatch) {
            return EntryChannelKeys.videoMatch
        } else if (this.sourceChannel == PageKeys.momentMy) {
            return EntryChannelKeys.swipeCard
        } else if (this.sourceChannel == PageKeys.messageDetail) {
            return EntryChannelKeys.swipeNew
        } else if (this.sourceChannel == PageKeys.liveRoom) {
            return EntryChannelKeys.liveBoardcast
        } else if (this.sourceChannel == PageKeys.party) {
            return EntryChannelKeys.party
        }
        // A null or unmatched source channel reports the video call entrance.
        return inputEntranceValue
    }
    private fun getCoinsPerMin():Int {
        var coinsPerMin: Int? = currentBean?.coinsPerMin
        // A missing, zero or negative per-call price falls back to the configured default.
        if (coinsPerMin == null || coinsPerMin <= 0) {
            coinsPerMin = CommonConfig.instance.defaultCoinsPerMin
        }
        if (!consumePerVideoCall) {
            if ((currentBean?.preCallMinutes ?: 0) > 0 && (currentBean?.preReduceCoins
                    ?: 0) > 0
            ) {
                // A pre-reduce price wins only while consumePerVideoCall is false and both
                // preCallMinutes and preReduceCoins are above zero.
                currentBean?.let { return it.preReduceCoins }
            }
        }
        if (cardId != null && cardId!! >= 0) {
            val discountMins = currentBean?.discountMins ?: 0
            // With a card, the original price returns once the charged count reaches discountMins.
            // With discountMins 3, counts 0 to 2 keep the discounted price and count 3 switches to
            // oriCoinsPerMin.
            if (discountMins > 0 && consumeCount >= discountMins) {
                currentBean?.let { return it.oriCoinsPerMin }
            }
        }
        return coinsPerMin
    }
    private fun getGirlAvatar():String? {
        var avatar: String? = currentBean?.avatar
        if (avatar.isNullOrEmpty()) {
            avatar = if (currentBean?.avatarList?.isNotEmpty() == true && !currentBean?.avatarList?.get(
                    0
                )?.url.isNullOrEmpty()
            ) {
                currentBean?.avatarList?.get(0)?.url
            } else if (girl?.avatarList?.isNotEmpty() == true && girl?.authorId ==
                currentBean?.girlId
            ) {
                // The passed-in girl's avatar is used only when she is the same author as the
                // current call.
                girl?.avatarList?.get(0)?.url
            } else {
                avatar
            }
        }
        return avatar
    }
    private fun getSourceChannelModify():String? {
        var sourceChannelModify = sourceChannel
        val lastChatDay = SensorLogReporter.getLastValue(EventKeys.liveChatGirl)
        if (lastChatDay == UserSession.chatSourcePrimary
            || lastChatDay == UserSession.chatSourceSecondary
            || lastChatDay == UserSession.chatSourceTertiary
        ) {
            // The last chat source replaces sourceChannel only when it is one of the three session
            // chat sources.
            sourceChannelModify = lastChatDay
        }
        return sourceChannelModify
    }
    private fun getFreeTimeRemainText(freeRemain: Int):String {
        return "${"After "}$freeRemain ${"seconds, you will be charged"} ${getCoinsPerMin()} ${"coins per minute."}"
    }
    private fun getSecondsUntilNextConsume(): Int {
        return if (consumeTime < consumeTimeNode) {
            consumeTimeNode - consumeTime
        } else if (consumeTime == consumeTimeNode) {
            0
        } else {
            // Past the charge point the count wraps over the minute: consumeTime 50 with node 10
            // gives 60 - 50 + 10 = 20 seconds; consumeTime 5 with node 10 gives 5.
            60 - consumeTime + consumeTimeNode
        }
    }
    private fun getLogIfCharge():Int {
        return if (videoCallType == "payZego" || videoCallType == "payVideo") 1 else 0
    }

    private fun googlePay(product: SkuModel) {
        // The controller is created and attached once, and later purchases reuse it.
        if (gpBuyController == null) {
            gpBuyController = GpBuyController()
            gpBuyController?.attach(this, pageUrl)
        }
        CommonConfig.instance.paySource = VideoChatKeys.videoCallKey
        // With no girl, an empty author id is loaded.
        gpBuyController?.loadAuthor(girl?.authorId ?: "")
        gpBuyController?.billingRepository?.userLevel = videoCallType
        gpBuyController?.billingRepository?.buyReason = "coins_run_out"
        gpBuyController?.billingRepository?.entryChannel = EntryChannelKeys.videoCall
        gpBuyController?.billingRepository?.sessionSource = UserSession.sessionSource
        // 稍后发起购买
        AppExecutor.runDelayed({
            gpBuyController?.startPurchase(product)
        }, 100L)
    }


}
