package com.example.other.play

import app.analytics.AppInfoHolder
import app.analytics.GiftKeys
import app.analytics.ItemTypes
import app.analytics.LogKeys
import android.animation.AnimatorSet
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.PayUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ZegoEngineHolder
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AssistGirlInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.view.BuyEasyPopupNew
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import com.tencent.bugly.crashreport.CrashReport
import app.constants.CoinKeys
import app.constants.EventKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.RoomTypeConfig
import app.constants.UserSources
import app.constants.VipPrivilegeKeys
import app.game.LotteryController
import app.gift.GiftPanel
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import java.util.HashSet
import keyboard.KeyboardHeightListener
import app.notify.NoticeBar
import org.json.JSONException
import org.json.JSONObject
import popup.PopupBuilder

class PlayVideoNewActivity  : BasePayActivity(), ChatView, KeyboardHeightListener {
    private var isForward = false

    var timeCountLong = 0


    private var timeCountTimer: CountDownTimer? = null

    var girl: Girl? = null
    internal var binding: ActivityPlayNewBinding ?= null
    var discountCardWaitingBinding: DiscountCardWaitingBinding ?= null
    var discountCardCallingBinding: DiscountCardCallingBinding? = null
    var gameController: LotteryController?=null
    var giftMenuAdatper: GiftMenuAdapter? = null
    var followModule: FollowModule?=null
    var followStatus: String? = null


    lateinit var adapter: ChatTipAdapter
    var engine: ZegoExpressEngine? = null
    var eventHandler: IZegoEventHandler? = null
    private var showFreeHintPopupWindows: PopupWindow? = null
    var freeTime = -1

    var allStationNotifyController: NoticeBar? = null
    var freePopupIcon: ImageView? = null
    var freePlayPopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var exitDecreasePopup: HintPopup? = null

    var giftInviteControl: GiftPanel ?=null
    var giftPanDialog: GiftPanDialog2 ?= null
    var giftStartTimer: CountDownTimer? = null

    var buyVipAndCoinPopup: BuyEasyPopupNew? = null

    var exitDecreasePopupRootView: View?=null




    var gender: String? = null
    var partyType: String? = null
    private var udid: String = ""


    var chatId = 0
    var bannerImageLoader = BannerImageLoader()

    var hasHungOut: Boolean = false
    var hasConnected = false
    var hasClickBlurLike = false
    var hasClickConnectLike = false

    var currentBean: VideoCallBean? = null

    var blurTimer: CountDownTimer? = null
    var blurIndex = 0

    private var consumeTimer: CountDownTimer? = null

    var enterEffectRunnable: Runnable? = null


    /**
     * A message that fails to parse is logged and reported. The assist is still attempted with a
     * default ChatContentModel.
     */
    fun askAssit(msg: ChatItem) {
        var tmpModel = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                val gson = CommonConfig.AccountManager.getInstance().getGson()
                tmpModel = gson!!.fromJson(msg.content, ChatContentModel::class.java)
                // The translation is copied only when the message has none and the parsed content
                // has one, so an existing translation is never overwritten.
                if (msg.translateStr.isNullOrEmpty() && !tmpModel.translateStr.isNullOrEmpty())
                    msg.translateStr = tmpModel.translateStr
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                CrashReport.postCatchedException(Throwable("chat msg:${msg.content}"))
            }
        }

        // A null assistGirlInfo counts as zero remaining and shows the used-up toast.
        if ((assistGirlInfo?.assistLeftCount ?: 0) <= 0) {
            ToastUtils.showToast(getString(R.string.assist_use_up))
            return
        } else if ((assistGirlInfo?.assistExpireTime ?: 0L) >= System.currentTimeMillis()) {
            ToastUtils.showToast(getString(R.string.assist_msg))
            return
        }
        assistGirl(tmpModel.girlId, tmpModel.assistRatio, assistGirlInfo?.assistLeftCount ?: 0)
    }
    var getCoinsPerMinSC = 0
    /**
     * Returns true only when a send request was issued. Checks run in order: VIP privilege, CP
     * gift rules, then balance. The first failing check decides.
     */
    fun checkAvailableNumSendGift(gift: GiftModel, isGiftPop: Boolean):Boolean{
        // Only lucky gifts with a positive count are priced per unit. Example: 20 coins × 5 = 100.
        // Every other gift costs its base coins once.
        val totalPrice: Int = if (gift.giftType == GiftTypeKeys.newLuckyType && gift.giftNum > 0){
            gift.coins * gift.giftNum
        }else{
            gift.coins
        }
        // The spelling "sucess" must match the comparison in the return statement.
        var statusFlag = "sucess"

        if(gift.giftType == GiftTypeKeys.vipType && !PayUtils.hasPrivilege(VipPrivilegeKeys.vipGift)){
            showVipBuyPop(VipPrivilegeKeys.vipGift)
            statusFlag = "fail"
        }else if(gift.giftType == GiftTypeKeys.cpType && !PopuWindowsHint.checkCanSendCpGift(this, gift, girl?.loveInfo, binding?.giftBox){
                giftPanDialog?.dismiss()
            }){
            statusFlag = "fail"
        }else if(!(CommonConfig.AccountManager.getInstance().getCoinBalance() >= totalPrice || gift.costType != CoinKeys.coins)){
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop("coinsBuyGift", 1, true, false, false, isGiftPop)
            statusFlag = "fail"
        }else{
            getPresenter().sendGift(girl?.authorId?: udid, authorType, gift)
            AnalyticsEventLogger.logGiftSent(gift)
            val obj = JSONObject()
            try {
                obj.put(LogKeys.authorIdKey(), girl?.authorId?:udid)
                obj.put(LogKeys.countryKey(), girl?.locale)
                obj.put(LogKeys.giftNameKey(), gift.name)
                // getCoinsPerMinSC is reported as-is and defaults to 0.
                obj.put(LogKeys.coinsPerMinKey(), getCoinsPerMinSC)
                obj.put(LogKeys.cardIdKey(), cardId)
                obj.put(LogKeys.cardTypeKey(), cardType)
                obj.put(LogKeys.triggerPageKey(), SensorLogReporter.resolveTriggerPage(EventKeys.liveChatGirl))
                obj.put(LogKeys.previousPageKey(), SensorLogReporter.resolvePreviousPage(EventKeys.liveChatGirl))
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.send_gift_during_call, obj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            statusFlag = "sucess"
        }

        // The click event is reported for every attempt, success or failure, with the outcome in
        // "library".
        val clickLogObj = JSONObject()
        try {
            clickLogObj.put(LogKeys.elementContentKey(), gift.name)
            clickLogObj.put(LogKeys.elementTypeKey(), "CARD")
            clickLogObj.put(LogKeys.clickTypeKey(), "OPEN")
            clickLogObj.put(LogKeys.authorIdKey(), girl?.authorId)
            clickLogObj.put(LogKeys.countryKey(), girl?.locale)
            clickLogObj.put("page_url", AppInfoHolder.pageUrl)
            clickLogObj.put("library", statusFlag)
            clickLogObj.put("project_type", gift.id)
            clickLogObj.put("if_charge", if (gift.costType == CoinKeys.coins) 1 else 0)
            clickLogObj.put(LogKeys.giftCategoryKey(), if (gift.giftSource == GiftSource.getValue()) GiftKeys.skillGift else GiftKeys.commonGift)
            UiLogHandler.getInstance().reportClick(clickLogObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return statusFlag == "sucess"
    }

    /**
     * The camera is closed and the game hidden before super.finish(). The jump to the message
     * screen happens after it, and only when isForward is set and girl is non-null.
     */
    override fun finish() {
        closeUserCamera()
        binding?.includeGame?.lotteryGameRootCl?.visibility = View.GONE
        gameController?.resetStartFlags()
        super.finish()
        DebugLogger.error("live_log", "isForward->$isForward")
        girl?.let {
            if (isForward) {
                toMsg(it)
            }
        }
        // -1 clears the current call state once the screen is closing.
        CommonConfig.AccountManager.getInstance().setCurrentCallState(-1)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        threesomeRejectedTimeoutRunnableRemvoe()
    }

    var currentSudMgId: Long?=null

    var consumePerVideoCall = false
    val callDurationSet = HashSet<String>()
    var consumeTimeNode = 0
    var consumeTime = 0
    var consumeCount = 0


    var cardId: Int?=null


    override fun getConsumeLogModel(): ConsumeLogModel{
        var model = ConsumeLogModel()
        model.girlUdid = girl?.authorId?:""
        model.girlCountry = girl?.locale?:""
        model.function = getLogFunctionValue()
        model.cgLibrary = currentBean?.cgLibrary?:""
        model.party_type = partyType
        return model
    }



    fun closeUserCamera(){
        ZegoEngineHolder.setCameraEnabled(false)
    }

    fun consumeCoin() {
        consumeTimer?.cancel()
        consumeTime = 0
        // The timer is given Integer.MAX_VALUE ms, so it ticks once a second until cancelled
        // (about 24.8 days). Any earlier timer is cancelled first so two never charge at once.
        consumeTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            override fun onTick(l: Long) {
                // Ticks that arrive while the activity is finishing or destroyed are ignored, so
                // nothing is charged or shown after teardown.
                if (this@PlayVideoNewActivity.isFinishing()) {
                    return
                }
                if (this@PlayVideoNewActivity.isDestroyed) {
                    return
                }

                // Nothing is charged until timeCountLong passes playSec. A missing bean counts as
                // 0.
                if (timeCountLong > (currentBean?.playSec ?: 0)) {
                    // Pre-call window: applies only when preCallMinutes and preReduceCoins are
                    // both positive and the call is still within preCallMinutes * 60 seconds. The
                    // return at the end skips the regular per-node charge below.
                    if (((currentBean?.preCallMinutes ?: 0) * 60) > 0 && timeCountLong <= ((currentBean?.preCallMinutes ?: 0) * 60) && (currentBean?.preReduceCoins ?: 0) > 0) {

                        // Inside the window a charge happens only while consumeTime is 0 and fewer
                        // than 50 seconds have elapsed. That in practice means once, at the start.
                        if (consumeTime == 0 && timeCountLong < 50) {
                            if (CommonConfig.AccountManager.getInstance().getCoinBalance() >= getCoinsPerMin()) {
                                calculateCoin(UserSources.auto)
                                showCallRechargeBottomPopupIfNeed()
                            } else {
                                pauseStream()
                                consumeTimer?.cancel()
                                timeCountTimer?.cancel()
                                consumeTime = 0
                                showBlur()
                                logOutRoom(RoomTypeConfig.getTimeoutType())
                                stopVideoCall()
                                logVideoCallEnd(ItemTypes.typeThree)
                                showCoinsRunOutPopup()
                            }
                        }
                        // consumeTime cycles through 0..59, so each 60 ticks make one billing
                        // minute.
                        consumeTime++
                        if (consumeTime == 60) {
                            consumeTime = 0
                        }
                        updateCallRechargeCountdownTip()
                        return
                    }

                    // Incremented before the node check, so with consumeTimeNode = 5 the charges
                    // fall on the 5th, 65th, 125th tick after billing starts.
                    consumeTime = consumeTime + 1
                    if (consumeTime == 60) {
                        consumeTime = 0
                    }
                    updateCallRechargeCountdownTip()

                    if (consumeTime == consumeTimeNode) {
                        if (CommonConfig.AccountManager.getInstance().getCoinBalance() >= getCoinsPerMin()) {
                            calculateCoin(UserSources.auto)
                            showCallRechargeBottomPopupIfNeed()
                        } else {
                            // Out of coins: both timers are cancelled and consumeTime reset before
                            // the room is left, so no further tick charges or counts. The stream
                            // is paused and blurred before the call is stopped and logged.
                            pauseStream()
                            consumeTimer?.cancel()
                            timeCountTimer?.cancel()
                            consumeTime = 0
                            showBlur()
                            logOutRoom(RoomTypeConfig.getTimeoutType())
                            stopVideoCall()
                            logVideoCallEnd(ItemTypes.typeThree)
                            showCoinsRunOutPopup()
                        }
                    }
                }

            }

            override fun onFinish() {

            }
        }
        consumeTimer?.start()

    }

    var fromId = 0

    fun dismissFreeHintPopup() {
        if (this@PlayVideoNewActivity.isFinishing) {
            return
        }
        if (this@PlayVideoNewActivity.isDestroyed) {
            return
        }
        showFreeHintPopupWindows?.dismiss()
    }

    override fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        getPresenter().loadMessages(anotherId, chatId, hideMsgWindow)
    }

    var authorType: String? = null

    var freeFinishTipPopup: PopupBuilder? = null

    var from: String? = null

    var cardType: String? = ""
    var fromSource: String? = ""


    fun connectedHangOutConfirm() {
        // The pre-ten-minute paid case shows the bean's banHungUpDesc. Other "payZego" calls get a
        // generic confirmation. All remaining call types hang up without asking.
        if (isPayZegoTenBefore()) {
            showExitDecreasePopu(currentBean?.banHungUpDesc.toString(),
                    { hungOutFinish() },
                    {}, true, false)
        } else if ("payZego" == videoCallType) {
            showExitDecreasePopu("Are you sure to stop call now?",
                    { hungOutFinish() },
                    {}, false, true)
        } else {
            hungOutFinish()
        }
    }


    val animator = AnimatorSet()


    var videoCallType: String? = null
    var commonTimer: CountDownTimer? = null

    var connectingPayDialogRunnalbe: Runnable?=null

    var connectStartTime: Long = 0
    var connectingStartTime: Long = 0
    var connectUsedTime : Long = 0
    var assistGirlInfo: AssistGirlInfo?=null

}
