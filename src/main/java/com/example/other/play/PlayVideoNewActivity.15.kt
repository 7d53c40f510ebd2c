package com.example.other.play

import app.network.ApiProvider
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.PopuWindows.HintPopup
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.view.BuyEasyPopupNew
import com.example.other.databinding.ActivityPlayNewBinding
import com.tencent.bugly.crashreport.CrashReport
import h2.KeyboardHeightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import app.constants.AnimTypeKeys
import app.constants.GiftTypeKeys
import app.constants.PurchaseSourceKeys
import app.analytics.LogKeys
import app.analytics.UserSession

class PlayVideoNewActivity : BasePayActivity(),
    ChatView, KeyboardHeightListener {
    private var girl: Girl? = null
    private var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    private var videoCallType: String? = null
    private var callRechargeBottomPopup: HintPopup? = null
    private var isCallRechargeCountdownTipShowing: Boolean = false

    internal var binding: ActivityPlayNewBinding? = null
    private var timeCountLong = 0
    private val callRechargeBottomPopupSpKey: String

    private fun sendMsg(content: String) {
        val msgModel = ChatItem()
        msgModel.msgType = "text"
        msgModel.fromId = UserIdManager.getUserId()

        // Create content model
        val chatContentModel = ChatContentModel()
        chatContentModel.type = "text"
        chatContentModel.text = content

        // Content carries the JSON form of the content model; it is null if no Gson instance is
        // returned.
        val msgContext = CommonConfig.getInstance().getGson()?.toJson(chatContentModel)

        msgModel.contentModel = chatContentModel
        msgModel.content = msgContext

        getPresenter()?.sendMessage(msgModel)
    }

    private fun onBlueTipClick(activity: PlayVideoNewActivity, view: ConstraintLayout) {
        activity.showBuyVipAndCoins(1, 0, "free_videoCall_window")
    }

    private fun shouldShowCallRechargeCountdownTip(countdownSeconds: Int): Boolean {
        if (!isPaidVideoCall()) return false
        if (timeCountLong <= 60) return false

        val videoCallPrice = getCoinsPerMin()
        if (videoCallPrice <= 0 || CommonConfig.getInstance().getCoinBalance() >= videoCallPrice) return false

        // The tip appears only in the last 30 seconds; 0 is excluded. It has the same balance and
        // price rules as the bottom popup, but no recharge-count limit.
        return countdownSeconds in 1..30
    }

    internal fun showBigGiftMp4Animation(gift: GiftModel?): Boolean {
        // Plays only when the gift has a name and its file is cached. Returns true even if show
        // throws.
        if (!gift?.name.isNullOrEmpty() && GiftImageLoader.isGiftCached(gift?.name ?: "")) {
            if (isFinishing || isDestroyed) return false
            try {
                GiftAnimDialog.newInstance(
                    gift?.name!!,
                    animeUrl = CommonConfig.getInstance().getGiftAnimUrl(),
                    receiverAvatar = getGirlAvatar(),
                    senderAvatar = CommonConfig.getInstance().getUserAvatar(),
                    receiverName = girl?.nickname,
                    isCp = gift?.giftType == GiftTypeKeys.getCpType()
                ).show(supportFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
            return true
        }
        return false
    }

    private fun showBigLuckyAnimation(gift: GiftModel?): Boolean {
        if (gift?.name.isNullOrEmpty()) return false

        // Only these three gift names get the lucky animation.
        if (gift?.name == AnimTypeKeys.getLuckyGiftName() || gift?.name == AnimTypeKeys.getLuckyGiftNameAlt() || gift?.name == AnimTypeKeys.getLuckyGiftNameExtra()) {
            if (isFinishing || isDestroyed) return false
            val dialog = GiftAnimDialog.newInstance(gift?.name!!)
            dialog.setListener(GiftReceiveCallback(gift, this))
            try {
                dialog.show(supportFragmentManager, "GiftAnimDialog showBigLuckyAnimation")
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
            return true
        }
        return false
    }

    /**
     * 隐藏倒计时提示弹窗
     */
    private fun hideCallRechargeTip() {
        isCallRechargeCountdownTipShowing = false
        // INVISIBLE keeps the tip's layout space, so surrounding views do not shift.
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
    }

    private fun onBlurBottomClicked(activity: PlayVideoNewActivity, view: LinearLayout) {

        // Known call types pass their own type; null or any other value falls back to
        // "coinsPerVideoCall".
        when (activity.videoCallType) {
            "subZego" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "freeZego" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "realZego" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "freeVideo" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            "payVideo" -> activity.showBuyPop(
                activity.videoCallType.orEmpty(),
                1,
                true,
                isInit = true
            )

            else -> {
                activity.showBuyPop("coinsPerVideoCall", 1, true, isInit = true)
            }
        }
    }

    private fun onBlurGiftPanClick(activity: PlayVideoNewActivity, view: ConstraintLayout) {
        activity.initGiftPan()
    }

    /**
     * 显示忙音提示弹窗：对方正忙，提供“预约”和“稍后”按钮
     */
    private fun showBusyNotifyPop(udid: String?) {
        if (isFinishing || isDestroyed) return
        // The popup is built and shown on the UI thread. The finishing check below runs again
        // because the activity may end before this runs.
        runOnUiThread {
            val popup = PopuWindowsHint.showBusyPopup(
                context = this@PlayVideoNewActivity,
                title = getString(R.string.busy_tip_title),
                message = getString(R.string.busy_tip_content),
                positiveText = getString(R.string.reserve_str),
                negativeText = getString(R.string.later_str),
                onPositive = {
                    ApiProvider.getApiService().busyCallNotify(udid ?: "")
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.code == 0) ToastUtils.showToast(getString(R.string.appointment_successful))
                            // Finishes after any successful response; the toast appears only for
                            // code 0. On error nothing happens, and dismissing the popup finishes
                            // the activity.
                            finish()
                        }, { }, {
                            onBusyNotifySubscribeComplete()
                        }, { d -> compositeDisposable?.add(d) })
                }, dismissOnOutside = true
            ) { finish() }

            if (!isFinishing && !isDestroyed) popup.show(
                window.decorView,
                this@PlayVideoNewActivity,
                "showBusyNotifyPop"
            )
        }
    }

    private fun anchorBuyVipPopup(activity: PlayVideoNewActivity) {
        try {
            // editFake!! throws when binding is null; any throwable is swallowed here.
            activity.buyVipAndCoinPopup?.showAt(activity.binding?.editFake!!, Gravity.BOTTOM, 0, 0)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun anchorBuyVipPopupSafe(activity: PlayVideoNewActivity) {
        // Unlike anchorBuyVipPopup, exceptions reach the caller.
        activity.buyVipAndCoinPopup?.showAt(activity.binding?.editFake!!, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 通话余额不足且充值次数 ≤2 时，在视频通话界面底部弹出充值提示窗。
     * 每天最多弹出一次（记录当天已展示日期）。
     */
    private fun showCallRechargeBottomPopupIfNeed() {
        if (isFinishing || isDestroyed) return
        val rechargeCount = CommonConfig.getInstance().getRoomStatusData()?.rechargeCount ?: 0
        // All of these must hold: at most 2 recharges (no room data counts as 0), a paid call,
        // more than 60 counted seconds, a positive per-minute price, and a balance below one
        // minute's price. For example, a price of 60 with a balance of 59 shows the popup, but a
        // balance of 60 does not.
        if (rechargeCount > 2) return
        if (!isPaidVideoCall()) return
        if (timeCountLong <= 60) return
        val videoCallPrice = getCoinsPerMin()
        if (videoCallPrice <= 0) return
        if (CommonConfig.getInstance().getCoinBalance() >= videoCallPrice) return

        val todayStr = getCallRechargeBottomPopupToday()
        val lastDate = MmkvPreferences.default.getString(callRechargeBottomPopupSpKey, "")
        if (lastDate == todayStr) return
        if (callRechargeBottomPopup != null) return

        // The date is stored before the popup is built, so it counts as shown for today even if
        // showing fails. The null check above stops a second popup in the same activity.
        MmkvPreferences.default.putString(callRechargeBottomPopupSpKey, todayStr)

        val coinSkus = PayUtils.getCoinSkus()
        // Prefer the default coin SKU, else the first coin SKU. If there is none, the price texts
        // are empty and recharging only reports the click.
        val entity =
            coinSkus.firstOrNull { it.ifDefault && it.type == PurchaseSourceKeys.getCoins() }
                ?: coinSkus.firstOrNull { it.type == PurchaseSourceKeys.getCoins() }

        val anchorName = girl?.nickname
        val avatarUrl = girl?.avatarList?.getOrNull(0)?.url ?: girl?.avatar
        val priceStr = entity?.title ?: ""
        val priceTv = entity?.let { PayUtils.getPriceLabel(it) } ?: ""

        val activity = this@PlayVideoNewActivity
        callRechargeBottomPopup = PopuWindowsHint.showCallRechargePopup(
            activity = activity,
            nickname = anchorName,
            avatarUrl = avatarUrl,
            priceStr = priceStr,
            priceTv = priceTv,
            onRecharge = {
                entity?.let { sku ->
                    if (PayUtils.hasPayChannel() && !sku.ifSubScribe) {
                        PopuWindowsHint.showPaySelectPop(
                            activity = activity,
                            sku = sku,
                            onTypeSelected = { type, onVipAgain ->
                                onRechargeTypeSelected(activity, sku, type, onVipAgain)
                            },
                            onPrimary = {
                                onRechargePopupPrimary()
                            },
                            onSecondary = {
                                onRechargePopupSecondary()
                            },
                            targetView = binding?.root
                        )
                        // This leaves only the let block, so googlePay is skipped but the click
                        // event below is still reported.
                        return@let
                    }

                    googlePay(sku)
                }
                val eventObj = JSONObject()
                try {
                    // Only the click event carries the session property.
                    eventObj.put(LogKeys.getPropertyKey(), UserSession.getPropertyValue())
                    UiLogHandler.getInstance()
                        .reportEvent(SensorsLogSender.Events.click_recharge_on_call_pop, eventObj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            onDismiss = { onCallRechargePopupDismissed(activity) }
        )
        callRechargeBottomPopup?.show(
            binding?.root,
            this@PlayVideoNewActivity,
            "showCallRechargeBottomPopup"
        )

        // Reported each time the popup is shown, so at most once a day.
        val eventObj = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.call_insufficient_coin_pop, eventObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
