package com.brasabex.video.live.live

import app.network.ApiProvider
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import app.analytics.UserSession
import app.constants.EntryChannelKeys
import app.constants.GiftTypeKeys
import app.constants.PrefKeys
import app.constants.VipPrivilegeKeys
import app.gift.AnimationUserInfo
import app.gift.GiftAnimQueue
import app.gift.GiftCommand
import app.gift.GiftInfo2
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtil
import com.example.config.UserIdManager
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.PopuWindows.HintPopup
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.brasabex.video.live.MatchConnectingView
import popup.CustomPopupWindow
import keyboard.KeyboardHeightListener

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {
    private var switchPayCustomPopupWindow: CustomPopupWindow? = null
    private var binding: ActivityLiveMatchxBinding? = null
    var closeWaitSec = 0
    private var startLeaveTimer: CountDownTimer? = null
    private var startBlurTimer: CountDownTimer? = null
    private var hungOutTimer: CountDownTimer? = null
    internal var currentData: VideoCallBean? = null

    private var isShowChildReportHint: Boolean = false
    private var isSwitchPayFlag: Boolean = false
    private var isShowedSpecialPop: Boolean = false
    private var hasHungOut: Boolean = false

    private var matchConnecting: MatchConnectingView? = null
    private var videoCallType: String? = null
    private var connectingAllowHangup = false
    private var updateConnectingAllowHangupRunnble: Runnable? = null

    private var ratingPop: HintPopup? = null
    private var liveStartTime: Long = 0L
    private var blurTimer: CountDownTimer? = null

    private var giftAnimator: GiftAnimQueue = GiftAnimQueue()

    private fun onFreeMatchRankingResult(isShowRatingPop: Boolean) {
        ratingPop = null
        // Continue to the next match when the balance covers at least one minute at the current
        // rate, or when no rating popup was shown. Otherwise send the user to buy coins instead of
        // reloading.
        if (CommonConfig.AccountManager.getInstance().getCoins() >= getCoinsPerMin() || !isShowRatingPop) {
            blurTimer?.cancel()
            hasHungOut = true
            initLoading()
        } else{
            buyCoins(true)
        }

    }

    private fun allowConnectingHangup() {
        connectingAllowHangup = true
        // The connecting view's hang-up button clicks liveHungOut, so both buttons take the same
        // hang-up path.
        matchConnecting?.setHangUpVisible(true) { binding?.liveHungOut?.performClick() }
        // Clearing the runnable marks the delayed unlock as already done.
        updateConnectingAllowHangupRunnble  = null
    }

    private fun onSendClick(av: ImageView) {
        binding?.liveInputMsg?.text ?: return ToastUtil.showToast("empty msg")

        // A non-null but empty input is rejected with the same toast as a missing one.
        if (binding?.liveInputMsg?.text.toString().length == 0) {
            return ToastUtil.showToast("empty msg")
        }

        // The lowercased copy is only used for the vocabulary check. The message itself is sent
        // with its original casing.
        val message = binding?.liveInputMsg?.text.toString().lowercase()
        if (!TextHelper.isClean(message)) {
            return ToastUtil.showToast("Contains illegal vocabulary.")
        }

        val chatItem = ChatItem()
        chatItem.msgType = "text"
        chatItem.fromId = UserIdManager.getUserId()
        val chatContentModel = ChatContentModel()
        chatContentModel.type = ("text")
        chatContentModel.text = binding?.liveInputMsg?.text?.toString()

        val content: String? = CommonConfig.AccountManager.getInstance().getGson()?.toJson(chatContentModel)
        chatItem.setContentModel(chatContentModel)
        chatItem.content = content

        // Read once so the gate below and the send call agree on local versus server delivery.
        val isLocalTime = getPresenter().isLocalTime()

        // Sending is allowed in local-time mode, when chat is enabled, or when free chat is on. On
        // success the input is cleared and the send icon reset.
        if ((isLocalTime
                        || getPresenter().isChatEnabled()
                        || CommonConfig.AccountManager.getInstance().isFreeChatEnabled())
        ) {
            if (isLocalTime) getPresenter().sendLocalMessage(chatItem)
            else getPresenter().sendMessage(chatItem)
            binding?.liveInputMsg?.text = Editable.Factory.getInstance().newEditable("")
            binding?.liveInputMsg?.requestFocus()
            binding?.send?.setImageResource(R.drawable.btn_send_nomsg)
            scrollList()
        }else  if (!CommonConfig.AccountManager.getInstance().isFreeChatEnabled() &&
                !CommonConfig.AccountManager.getInstance().hasConfig("coinsPerChat") &&
                CommonConfig.AccountManager.getInstance().getBuyTypeList() != null &&
                CommonConfig.AccountManager.getInstance().getBuyTypeList()!!.contains("chat") &&
                CommonConfig.AccountManager.getInstance().getRechargeCount() == 0
        ) {
            showNotEnough(BUY_TYPE_CHAT, binding?.liveInputMsg!!, 3,
                    NoCoinPopupCallback(this), 0, false, null)
        } else {
            // A missing girlId falls back to "0" for the popup.
            showNoCoinPopu(currentData?.girlId?:"0", currentData?.avatar, 1)
        }
    }

    private fun initMockPlayerFromCurrentData() {
        initMockPlayer(currentData?.video)
    }

    private fun initMockPlayerFromCurrentData2() {
        initMockPlayer(currentData?.video)
    }

    private fun initMockPlayerFromCurrentData3() {
        initMockPlayer(currentData?.video)
    }

    private fun finishFromMatchResult() {
        finish()
    }

    private fun showRateGirlDialog(isHideCancel: Boolean) {
        // No rating dialog while the child report hint is showing.
        if (isShowChildReportHint) return
        val reportSource = currentData?.girlId?:""
        val girl: Girl = Girl(reportSource, currentData?.nickname?:"")
        girl.locale = currentData?.locale
        girl.avatarList = currentData?.avatarList
        ApiProvider.fetchRateTags { _tags ->
            PopuWindowsHint.startVideoCall(this, currentData?.girlId?:"", isHideCancel, "video_chat", videoCallType, girl,
                    EntryChannelKeys.getVideoChat(), getLogIfCharge(), "video_chat", _tags,
                    false, (liveStartTime > 0) && (System.currentTimeMillis() - liveStartTime >= 3 * 60 * 1000),
                    {
                        // For freeZego the blur timer is stopped and the session marked hung out
                        // before reloading. Other play types just reload.
                        if (getCurrentPlayType() == "freeZego"){
                            blurTimer?.cancel()
                            hasHungOut = true
                            initLoading()
                        }else initLoading()})
        }
    }


    //////////////////////礼物//////////////////////
    internal fun showSmallGiftAnimation(giftModel: GiftModel) {
        if (isDestroyed) return
        var giftParcelable: GiftInfo2 = GiftInfo2("" + giftModel.id, giftModel.name, giftModel.imageUrl, giftModel.giftNum, giftModel.giftType == GiftTypeKeys.getNewLuckyType())
        giftParcelable.level = (GiftImageLoader.getDrawableResId(giftParcelable.avatar))

        val sender = AnimationUserInfo(UserIdManager.getUserId(), currentData?.girlId, CommonConfig.AccountManager.getInstance().getUserNickname(), currentData?.nickname, CommonConfig.AccountManager.getInstance().getUserAvatar()?:"", "", 0, 0, CommonConfig.AccountManager.getInstance().getRoomStatusData()?.avatarFrameOutfitId)

        val giftCommand = GiftCommand()
        giftCommand.info = (giftParcelable)
        giftCommand.sender = (sender)
        giftAnimator.enqueue(giftCommand)
    }

    //////////////////////Special Pop 购买相关按钮//////////////////////
    private fun showSpecialPop(dismissListener: ViewUtils.PopDismissListener? = null): Boolean {
        // The countdown offer or special promo is tried only once per activity. Later calls go
        // straight to the rebuy check. Returns true whenever something was shown.
        if (!isShowedSpecialPop) {
            isShowedSpecialPop = true
            if (CommonConfig.AccountManager.getInstance().getCountDownOffer() != null) {
                openBuyCountDown2(null, EntryChannelKeys.getMatchX(), UserSession.getSecondPageName())
                return true
            }
            // A stored value of 0L for the disable-promo key means the promo has not been
            // disabled.
            if (MmkvPreferences.getInstances().getLong(PrefKeys.getSpecialDisablePromoKey(), 0L) == 0L) {
                CommonConfig.AccountManager.getInstance().setShowSpecialOffer(true)
                return true
            }
        }
        //重新购买
        PayUtils.findRebuySku()?.let { skuModel: SkuModel? ->
            ViewUtils.showRebuyPop(this, skuModel, EntryChannelKeys.getMatchX(), videoCallType, currentData?.girlId?:"", CommonConfig.AccountManager.getInstance().getPaySource(), ViewUtils.PopDismissListener{
                dismissListener?.onDismiss()
            })
            return true
        }
        return false
    }


    private fun startAlertNoOp() {
    }

    private fun startAlertBuyCoins() {
        showBuyPop("coinsPerVideoCall", 1, true, true)
    }


    private fun showSwitchPayTip(surplusTimes: Long) {
        // At most one deduction popup at a time. Its dismiss callback clears the field so a later
        // call can show it again.
        if (switchPayCustomPopupWindow == null) {
            switchPayCustomPopupWindow =
                    PopuWindowsHint.createDeductionCoinsTipsPopu(this, surplusTimes, getCoinsPerMin().toString(),
                            { isSwitchPayFlag = true },
                            { isSwitchPayFlag = false },
                            { switchPayCustomPopupWindow = null }
                    )
            try {
                // Showing on a finishing or destroyed activity is skipped. Any exception from
                // showing is ignored.
                if (!isFinishing && !isDestroyed) switchPayCustomPopupWindow?.showAtLocation(window.decorView,
                        Gravity.CENTER, 0, 0, "showDeductionOfGoldCoinsTips")
            } catch (e: Throwable) {
            }
        }
    }

    private fun showVipBuyPop(privilegeType: String?) {
        SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
        SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
        val intent = Intent(this, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.getUnlimitedMatch())
        startActivity(intent)
    }

    // ================ timer部分 ================
    private fun startBlurTimer(ms: Long, onFinish: () -> Unit) {
        // The previous blur timer is cancelled so only one runs.
        startBlurTimer?.cancel()
        startBlurTimer = BlurCountDownTimer(ms, onFinish)
        startBlurTimer!!.start()
    }

    private fun startHuntOutTimer() {
        hungOutTimer?.cancel()
        // With a wait of 5 s the label starts at "5s", and the ticks show 5, 4, 3, ... as
        // closeWaitSec counts up. When the timer finishes, the hang-up button appears and the
        // label hides. A wait of 0 or less shows the button at once.
        if (CommonConfig.AccountManager.getInstance().getHangUpWaitSec() > 0) {
            closeWaitSec = 0
            binding?.tvCoutdownClose?.setText(CommonConfig.AccountManager.getInstance().getHangUpWaitSec().toString() + "s")
            binding?.tvCoutdownClose?.setVisibility(View.VISIBLE)
            hungOutTimer = object : CountDownTimer(CommonConfig.AccountManager.getInstance().getHangUpWaitSec() * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val s: Int = CommonConfig.AccountManager.getInstance().getHangUpWaitSec() - closeWaitSec
                    // Keeps the label from going below 0s if extra ticks arrive.
                    if (s >= 0) {
                        binding?.tvCoutdownClose?.setText(s.toString() + "s")
                        closeWaitSec++
                    }
                }

                override fun onFinish() {
                    ThreadUtil.runOnMainThread{
                        binding?.liveHungOut?.setVisibility(View.VISIBLE)
                        binding?.tvCoutdownClose?.visibility = View.GONE
                    }
                }
            }.also { it.start() }
            return
        } else {
            binding?.liveHungOut?.setVisibility(View.VISIBLE)
            binding?.tvCoutdownClose?.setVisibility(View.GONE)
        }
    }


    private fun startLeaveTimer() {
        startLeaveTimer?.cancel()
        // The leave countdown lasts 15 s, or 30 s for the Zego play types.
        var showCountdownTime = 15000L
        when (getCurrentPlayType()) {
            "freeZego",
            "payZego",
            "subZego" -> showCountdownTime = 30000L
        }
        startLeaveTimer = LeaveCountDownTimer(showCountdownTime, this).also { it.start() }
    }

    private fun startLoadReal() {
        AppLogger.debug(TAG, "startLoadReal")
        // Nothing happens when the presenter has no real data. Otherwise currentData is replaced
        // before the loading UI and the leave timer start.
        getPresenter()?.getRealData()?.let {
            currentData = it
            ThreadUtil.runOnMainThread {
                showLoading2(it)
            }
            startLeaveTimer()
        }
    }

    companion object {
        val TAG: String = "LiveActivityMatchX"
    }


}
