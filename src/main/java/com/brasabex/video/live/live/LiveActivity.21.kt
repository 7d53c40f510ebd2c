package com.brasabex.video.live.live

import android.app.Dialog
import android.content.Intent
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.R.drawable
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.PopuWindows.HintPopup
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.CenteredImageSpan
import com.example.config.onSingleClick
import com.example.other.R
import com.brasabex.video.live.databinding.ActivityLiveBinding
import app.analytics.UserSession
import app.constants.BuyTypes
import app.constants.EntryChannelKeys
import app.constants.VipPrivilegeKeys
import h2.KeyboardHeightListener
import h2.KeyboardHeightProvider
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * This is the live video call screen. It also receives keyboard height changes through
 * KeyboardHeightListener.
 */
class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    internal var binding: ActivityLiveBinding? = null

    lateinit var zegoVideoStreamType: ZegoVideoStreamType

    var mGiftPopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var languagePopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var meassageTimer: Disposable? = null
    var startLeaveTimer: CountDownTimer? = null

    var currentData: VideoCallBean? = null
    var isToAdd: Boolean = false
    var matchTimer: CountDownTimer? = null
    var matchTimeLong = 0
    var timeOutTimer: CountDownTimer? = null

    var zegoStartTime: Long = 0

    var hungOutTimer: CountDownTimer? = null

    var startMatchTime: Long = 0

    var hasStop = false
    var hasHungOut = false
    var isOppositeHungOut = false
    var isLeaveRoom = false
    var hasShowCoinsRunOut = false
    var tip: TextView? = null
    var zegoLoginRoomIdList = arrayListOf<String>()
    var nikeName: TextView? = null
    var inputMessageIsShow = true

    var notifyRootView: View? = null
    var ratingPop: HintPopup? = null
    var videoCallType = VideoCallType.SHORT_VIDEO
    override fun showBuy() {
        showBuyPop(
            "coinsBuyGift", 1, true, false
        )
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
        author_country: String
    ) {
        // Nothing is shown once the activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            // 特殊弹窗展示中，先保存购买弹窗参数
            if (showSpecialPop()) {
                // Only the type is set here. The rest of the arguments are kept by
                // saveShowBuyVipAndCoins.
                buyPopPendingType = BuyTypes.getDefaultBuyType()
                saveShowBuyVipAndCoins(
                    type,
                    index,
                    btnStr,
                    notEnoughStr,
                    notEnoughBtStr,
                    buyReason,
                    author_id,
                    girlIconUrl,
                    checkBoxStr,
                    buyLabelStr,
                    buyType,
                    clickCallBack,
                    buyCallBack,
                    author_country
                )
            } else {
                // Type 0 opens the VIP page instead of the coin popup. The page names are set
                // before startActivity so that page reads the current values.
                if (type == 0) {
                    SensorLogReporter.setSecondPageName(UserSession.secondPageName)
                    SensorLogReporter.setFirstPageName(UserSession.firstPageName)
                    val intent = Intent(this, AddVipActivity::class.java)
                    intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.unlimitedMatch)
                    intent.putExtra("PARAMS_ARG1", buyReason)
                    startActivity(intent)
                } else {
                    buyVipAndCoinPopup = ViewUtils.showBuyEasyPopup(
                        this,
                        "view_play",
                        type,
                        index,
                        buyType,
                        clickCallBack,
                        object : ViewUtils.PopDismissListener {
                            override fun onDismiss() {
                                // Clearing the field on dismiss keeps a closed popup from being
                                // reused, and the window is restored to its normal state.
                                buyVipAndCoinPopup = null
                                resetWindow()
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
                        sourceChannel = "video_chat",
                        entryChannel = EntryChannelKeys.videoChat,
                        videoCallType = videoCallType,
                        authorCountry = author_country,
                        isFromLive = true
                    )
                }
                // This runs after either branch with a 300 ms delay. A separate handler is used
                // while the keyboard is open. Any throwable here is swallowed.
                try {
                    if (!isFinishing && !isDestroyed && supportFragmentManager != null) {
                        if (!isFinishing && !isDestroyed) {
                            if (isKeyboardShow) {
                                ThreadUtil.runOnMainThreadDelayed(
                                    {
                                        showBuyVipAndCoinsAfterKeyboard(this)
                                    }, 300
                                )
                            } else {
                                ThreadUtil.runOnMainThreadDelayed(
                                    {
                                        showBuyVipAndCoinsDelayed(this)
                                    }, 300
                                )
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
            }
        }

    }


    /**
     * 展示金币不足对话框
     */
    fun showCoinsRunOutPopup() {
        showBuyPop(
            "coinsPerVideoCall", 1, true, false
        )
    }

    private var confirmPopupView: View? = null
    private var confirmPopupIcon: ImageView? = null
    private var confirmConsumePopup: PopupWindow? = null
    var showFreeHintPopupWindows: PopupWindow? = null
    var hasUnlockMock = false
    var hasClickConnectLike = false
    var hasClickBlurLike = false
    var isHistoryPop = false
    var hasClickOkExit = false
    var isShowedGiftGuide = false
    var hasPermission = false
    var subZegoStartTime: Long = 0

    var isShowedFreeMatchRankingPop = false
    fun showConfirmConsumePopup() {
        // The view and PopupWindow are built only once and reused. Later calls refresh only the
        // icon, the log and the tip text.
        if (confirmConsumePopup == null) {
            val rootView: View = LayoutInflater.from(this).inflate(R.layout.free_play_pop2, null)
            confirmPopupView = rootView
            confirmPopupView?.setOnKeyListener { v, keyCode, event ->
                return@setOnKeyListener onConfirmKey(v, keyCode, event)
            }
            val cancel = rootView.findViewById<TextView>(R.id.cancel)
            val ok = rootView.findViewById<TextView>(R.id.ok)
            tip = rootView.findViewById(R.id.tip)
            confirmPopupIcon = rootView.findViewById(R.id.free_popup_icon)
            cancel?.onSingleClick {
                onCancelClicked(this, it)
            }
            ok?.onSingleClick {
                onOkClicked(this, it)
            }

            // Passing true makes the popup focusable, so it takes touch and key input from the
            // activity while shown.
            confirmConsumePopup = PopupWindow(
                rootView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                true
            )
            confirmConsumePopup?.setOnDismissListener {
                onConfirmDismissed(this)
            }
            confirmConsumePopup?.setBackgroundDrawable(null)
        }
        confirmPopupIcon?.let {
            loadIcon(it)
        }
        // In mock play the video is cached while the user decides.
        if (currentPlayType == "mock") {
            cacheVideo()
        }
        //曝光记录
        val dlEventRecommend = JSONObject()
        try {
            dlEventRecommend.put(
                "page_url",
                "connecting"
            )
            dlEventRecommend.put("source_channel", "video_chat")
            // If currentData is null, the !! throws inside this try, so the exposure report is
            // skipped. The popup is still shown, and the tip text then reads "null" for the
            // nickname.
            dlEventRecommend.put("roomid", currentData!!.getRoomInfo()?.roomId)
            dlEventRecommend.put("author_id_str", currentData?.girlId)
            UiLogHandler.getInstance().reportTask(
                Tasks.ITS_A_MATCH_POP,
                dlEventRecommend
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        val drawable = resources.getDrawable(drawable.coins, null)
        // The coin image is sized to 15sp square so it scales with the user's font size, like the
        // text around it.
        drawable.setBounds(
            0, 0,
            me.jessyan.autosize.utils.AutoSizeUtils.sp2px(
                AppManager.getAppContext(),
                15f
            ),
            me.jessyan.autosize.utils.AutoSizeUtils.sp2px(
                AppManager.getAppContext(),
                15f
            )
        )
        val icon = CenteredImageSpan(drawable, 1)
        val ssb = SpannableString(
            "Video call with ${currentData?.nickname} will cost ${getCoinsPerMin()} icon/min"
        )
        // The span offsets count back from the fixed suffix " icon/min". With "...cost 10
        // icon/min", [length-9, length-4) covers " icon", so that word is drawn as the coin image.
        // Any edit to the suffix shifts which characters get replaced.
        ssb.setSpan(icon, ssb.length - 9, ssb.length - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tip?.text = ssb

        confirmPopupView?.isFocusable = false
        confirmPopupView?.isFocusableInTouchMode = false
        confirmConsumePopup?.showAtLocation(binding?.hackIcon, Gravity.CENTER, 0, 0)
        // The flag is set only after showAtLocation has been called.
        hasShowingConfirmPopup = true
    }

    var hasShowingConfirmPopup = false
    var lastCurrentChose: String? = ""
    private var buyPopPendingType: String? = null
    var stopPlayRunnable: Runnable? = null
    var stopPage: String = ""
    var timeCountLong = 0
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    var startBlurTimer: CountDownTimer? = null
    var mockVideoPosition = 0
    var isSendLogVideoCallEnd = false
    var liveStartTime: Long = 0

    var timeCountTimer: CountDownTimer? = null

    var xHeight = 0
    var price: TextView? = null
    var lottery_game_root_cl: View? = null

    var sendTipRunnable: Runnable? = null
    var sudGaming = false


    var loadingShowCount = 0
    var loading: Dialog? = null
    var isKeyboardShow = false
    var isKeyBoardShowed = false
    var hasConnected = false
    var hasUser = false
    var keyboardHeightProvider: KeyboardHeightProvider? = null
    var randomIcon = drawable.boy1
}
