package com.brasabex.video.live.live

import android.app.Dialog
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.game.LotteryController
import app.analytics.UserSession
import app.gift.GiftPanel
import com.example.coin.ui.add.AddVipActivity
import com.example.config.BillingRepository
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.view.BuyEasyPopupNew
import com.brasabex.video.live.MatchConnectingView
import com.brasabex.video.live.MatchSearchingView
import com.qmuiteam.qmui.widget.popup.b_2
import popup.CustomPopupWindow
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.disposables.Disposable
import medal.AIEntryKeys
import app.constants.EntryChannelKeys
import app.constants.VideoChatKeys

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    var matchTimeLong = 0

    var gameController: LotteryController? = null
    var lottery_game_root_cl: View? = null
    var sudGaming = false
    var timeCountLong = 0
    var getCoinsPerMinSC = 0
    var isFreePlay = false
    var giftInviteControl: GiftPanel? = null
    var notifyRootView: View? = null
    var mGiftPopup: b_2? = null
    var meassageTimer: Disposable? = null
    var price: TextView? = null
    var sendTipRunnable: Runnable? = null
    var likeMsgRunnable: Runnable? = null
    var stopPlayRunnable: Runnable? = null
    var updateConnectingAllowHangupRunnble: Runnable? = null
    var keyboardHeightProvider: KeyboardHeightProvider? = null
    var isKeyboardShow = false
    var isKeyBoardShowed = false
    var isToAdd = false
    var showFreeHintPopupWindows: PopupWindow? = null
    var startMatchTime = 0L
    var startBlurTimer: CountDownTimer? = null
    var matchTimer: CountDownTimer? = null
    var startLeaveTimer: CountDownTimer? = null
    var skillTimer: CountDownTimer? = null
    var hungOutTimer: CountDownTimer? = null
    var timeOutTimer: CountDownTimer? = null
    var timeCountTimer: CountDownTimer? = null
    var giftStartTimer: CountDownTimer? = null
    // 是否显示输入框
    var inputMessageIsShow = true

    //自身是否主播聊天点击喜欢操作
    var hasClickBlurLike = false
    var hasClickConnectLike = false

    var randomIcon = R.drawable.boy1
    var switchPayCustomPopupWindow: CustomPopupWindow? = null
    var languagePopup: b_2? = null
    var isShowedFreeMatchRankingPop = false
    var tip: TextView? = null
    var freePopupIcon: ImageView? = null
    var xHeight = 0
    var isLeaveRoom = false //在connecting状态下用户是否离开房间了
    var hasStop = false//阻止同时收到远端的掉线和自己点击了离开房间
    var hasShowingConfirmPopup = false//阻止多次点击leave
    var hasConnected = false
    var isOppositeHungOut = false
    var hasHungOut = false
    var isFreeTimesPop = false
    var isHistoryPop = false
    var hasClickOkExit = false
    var lastCurrentChose: String? = "unlimited"
    var isSendLogVideoCallEnd = false
    var stopPage = ""
    var loading: Dialog? = null

    var nikeName: TextView? = null

    var matchSearching: MatchSearchingView? = null
    var matchConnecting: MatchConnectingView? = null
    var hasShowCoinsRunOut = false

    var ratingPop: HintPopup? = null
    var matchNum = 0L
    var isShowedRateGirlPop: Boolean = false
    var isShowedGiftGuide: Boolean = false
    var giftPanDialog: GiftPanDialog2? = null
    var giftMenuAdatper: GiftMenuAdapter? = null
    var HISTORY_RESULT = 22223

    lateinit var videoCallType: String       //进入聊天控制类型

    lateinit var followStatus: String
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    var zegoStartTime = 0L
    var subZegoStartTime = 0L

    lateinit var  zegoLoginRoomIdList:ArrayList<String>
    var loadingShowCount = 0
    var freeTime = -1     //免费聊天时间
    var liveStartTime: Long = 0
    // 弹窗提示是否解锁假原因文案
    var hasUnlockMock = false

    lateinit var rechargeTriggerPage: String
    lateinit var rechargePreviousPage: String
    lateinit var stopVideoCall_CallId: String

    // 本地配置的播放大小流
    lateinit var zegoVideoStreamType: ZegoVideoStreamType
    var mockVideoPosition = 0  // 0 代表订阅远端视频，1 代表假视频
    var hasUser = false
    var isSwitchPayFlag = false


    /**
     * Both buy entry points differ only in the source key passed first: "coinsBuyGift" here and
     * "coinsPerVideoCall" for the run-out case.
     */
    override fun showBuy() {
        showBuyPop("coinsBuyGift", 1, true, false)
    }

    fun showBuyVipAndCoins(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        clickCallBack: ViewUtils.ClickCallBack,
        buyCallBack: BillingRepository.BuyCallBack,
        author_country: String,
        dismissListener: ViewUtils.PopDismissListener?,
    ) {
        // Returns before any page names are set or popups built, so nothing is created for an
        // activity that is finishing or destroyed.
        if(isFinishing || isDestroyed){
            return
        }
        if (type == 0) {
            /* VIP */
            SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
            SensorLogReporter.setFirstPageName(UserSession.getCurrentPage())
            val intent = Intent(this, AddVipActivity::class.java)
            /* 显示通过视频匹配进入*/
            intent.putExtra("PARAMS_ARG2", AIEntryKeys.getMatchX())
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        } else {
            /* Coin */
            SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
            SensorLogReporter.setFirstPageName(UserSession.getCoinsPage())
            // Any type other than 0 builds the bottom-aligned coin popup; it is only stored here
            // and shown after the delay below.
            buyVipAndCoinPopup  = ViewUtils.createBuyPopup(
                this,
                getPAGE(),
                type,
                index,
                buyType,
                clickCallBack,
                object : ViewUtils.PopDismissListener {
                    // Clears the field first so a delayed show that has not fired yet finds null
                    // and does nothing, then restores the window and forwards to the caller's
                    // listener.
                    override fun onDismiss() {
                        buyVipAndCoinPopup = null
                        resetWindow()
                        dismissListener?.onDismiss()
                    }
                },
                buyCallBack,
                btnStr,
                notEnoughStr,
                notEnoughBtStr,
                buyReason,
                author_id,
                girlIconUrl,
                checkBoxStr,
                buyLabelStr,
                -1,
                entryChannel = EntryChannelKeys.getMatchX(),
                videoChatKey = VideoChatKeys.getMatchX(),
                videoCallType = videoCallType,
                author_country = author_country,
                isLayoutBottom = true,
            )
        }

        // The finishing checks are repeated here because this block also runs after the VIP
        // branch, which may have started another activity.
        try {
            if (!isFinishing && !isDestroyed) {
                supportFragmentManager?.let {
                    if (!isFinishing && !isDestroyed) {
                        //键盘在显示
                        if (isKeyboardShow) {
                            // The popup field is read when the 300 ms delay ends, not now, so
                            // whatever the field holds at that moment is shown with the given
                            // type.
                            ThreadUtil.runOnMainThreadDelayed({
                                buyVipAndCoinPopup?.show(type)
                            }, 300)
                        }
                        //键盘没显示
                        else {
                            ThreadUtil.runOnMainThreadDelayed({
                                buyVipAndCoinPopup?.show(type)
                            }, 300)
                        }
                    }

                }

            }
        } catch (e: Throwable) {
        }
    }

    fun showCoinsRunOutPopup() {
        showBuyPop("coinsPerVideoCall", 1, true, false)
    }

    companion object{
        /**
         * Uses the fully qualified class name, so it stays unique across packages.
         */
        val TAG: String = LiveActivityMatchX::class.java.name
    }
}
