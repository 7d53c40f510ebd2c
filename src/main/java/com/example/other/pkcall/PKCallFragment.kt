package com.example.other.pkcall

import app.analytics.ItemTypes
import app.analytics.UserSession
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CameraStateHolder
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.GiftSendTracker
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.VipPrivilegeChecker
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CommonResponseT
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.UserInfo
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.example.other.databinding.FragmentPkCallBinding
import com.example.other.pkcall.adapter.PKCallChatAdapter
import com.example.other.pkcall.adapter.PkGiftAdapter
import app.constants.BackgroundModes
import app.constants.CoinKeys
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import constants.GiftTipAnimStatus
import app.constants.GiftTypeKeys
import app.constants.PageKeys
import app.constants.UserSources
import app.constants.VipPrivilegeKeys
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import network.ApiLocator

class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    private var followModule: FollowModule? = null

    private var invitingGirl1: Girl? = null
    private var invitingGirl2: Girl? = null
    private var pageUrl = PageKeys.threesome
    private var startTime: Long? = null

    private val TAG = "PKCallFragment"
    private var _binding: FragmentPkCallBinding? = null
    private val binding: FragmentPkCallBinding?
        get() = _binding
    private var threesomeJoinedResult: ThreesomeJoinedResult? = null
    private var roomId: String? = null
    private var streamId: String? = null
    private var userUdid: String? = null
    private var tCallId: String? = null
    private var avatar1: String? = null
    private var avatar2: String? = null

    private var engine: ZegoExpressEngine? = null
    private var hasPermission = false

    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    private var isRelease: Boolean = false

    private var firstGiftAdapter: PkGiftAdapter? = null
    private var secondGiftAdapter: PkGiftAdapter? = null
    private var eventHandler: IZegoEventHandler? = null
    private var giftList = arrayListOf<GiftModel>()

    private var consumeTimer: CountDownTimer? = null
    var consumeTime = 0
    private var inputMsgSelectIndex: Int = -1
    private var giftPanDialog: GiftPanDialog2? = null
    private var consumeCount = 0
    private var consumeTimeNode = 1
    private var showGiftTipCountDownTimer: CountDownTimer? = null
    private var showGiftTipAnimStatus: String = GiftTipAnimStatus.initial
    private var zegoVideoStreamType = ZegoVideoStreamType.SMALL
    private var currentToGiftUserInfo: UserInfo? = null
    private var selectedGirl: UserInfo? = null
    private var xHeight = 0
    private var isKeyboardShow = false
    private var threesomeRejectedTimeoutRunnable1: Runnable? = null
    private var threesomeRejectedHideRunnable1: Runnable? = null
    private var threesomeRejectedTimeoutRunnable2: Runnable? = null
    private var threesomeRejectedHideRunnable2: Runnable? = null
    private var roomInfoTimer: CountDownTimer? = null

    private fun cancelGiftTipTimer() {
        showGiftTipCountDownTimer?.cancel()
        showGiftTipCountDownTimer = null
    }

    private fun checkAvailableNumSendGift(gift: GiftModel, sourceChannel: String, isGiftPop: Boolean = false) {
        // VIP gifts need the VIP gift privilege
        if (gift.giftType == GiftTypeKeys.vip) {
            if (!VipPrivilegeChecker.hasPrivilege(VipPrivilegeKeys.vipGift)) {
                showVipBuyPop(VipPrivilegeKeys.vipGift)
                return
            }
        }
        // The balance is only checked for gifts paid in coins, so other cost types go straight to
        // sending.
        if (CommonConfig.AccountManager.getInstance().coinBalance() < gift.coins && gift.costType == CoinKeys.coins) {
            ToastUtils.showToast("coins not enough to send gift~")
            showBuyPop(
                "coinsBuyGift",
                1,
                true,
                false,
                currentToGiftUserInfo?.udid ?: "",
                currentToGiftUserInfo?.avatar ?: "",
                isGiftPop
            )
            return
        }
        sendGift(gift, sourceChannel)
        // The tracker is only notified once sendGift has been called, never for gifts blocked
        // above.
        GiftSendTracker.onGiftSent(gift)
    }

    private fun checkOrRequestPermission(): Boolean {
        // With no context attached, this reports the permission as granted.
        return context?.let { SystemUtil.hasCallPermission(it) } ?: true
    }

    private fun closeUserCamera() {
        CameraStateHolder.setCameraOpen(false)
    }

    // Charges the per-minute price each time the running second counter hits consumeTimeNode
    private fun consumeCoin() {
        // Cancel any running timer first so that two timers never charge in parallel, and restart
        // the counter from zero.
        consumeTimer?.cancel()
        consumeTime = 0
        // The counter runs 1..60 and then resets to 0, so a charge falls on the first tick and
        // again every 61 ticks while consumeTimeNode is 1. The Int.MAX_VALUE ms duration (about
        // 24.8 days) keeps the timer running until it is cancelled, which is why onFinish does
        // nothing.
        consumeTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                consumeTime ++
                if (consumeTime == 61) {
                    consumeTime = 0
                }
                if (consumeTime == consumeTimeNode) {
                    // With neither girl in the call there is nobody to pay, so charging stops
                    // instead of ending the call.
                    if (null == threesomeJoinedResult?.g1Info && null == threesomeJoinedResult?.g2Info) {
                        consumeCoinStop()
                        return
                    }
                    // The balance must cover the full per-minute price. If it does not, the call
                    // is released and the buy popup opens in its place.
                    if (CommonConfig.AccountManager.getInstance().coinBalance() >= getCoinsPerMin()) {
                        calculateCoin(UserSources.auto)
                    } else {
                        release(BackgroundModes.manually, ItemTypes.typeThree)
                        showBuyPop("", 1, isVideoCall = true, isInit = false, "", "")
                    }
                }
            }
            override fun onFinish() {
            }
        }
        consumeTimer?.start()
    }

    private fun consumeCoinStop() {
        consumeTimer?.cancel()
        consumeTimer = null
    }

    private fun calculateCoin(reason: String) {
        // Builds the recipient id from the girls present, e.g. "a" and "b" give "a_b", and with g1
        // missing it is just "b".
        var toId = threesomeJoinedResult?.g1Info?.udid ?: ""
        if (!threesomeJoinedResult?.g2Info?.udid.isNullOrEmpty()) {
            if (toId.isEmpty()) {
                toId = "${threesomeJoinedResult?.g2Info?.udid ?: ""}"
            } else {
                toId = "${toId}_${threesomeJoinedResult?.g2Info?.udid ?: ""}"
            }
        }
        val getCoinsPerMin = getCoinsPerMin()
        CommonConfig.AccountManager.getInstance().consumeCoins(getCoinsPerMin, EventKeys.threesomeCallCoins, toId, reason, "", getConsumeLogModel(), toId)
        context?.let {
            PopuWindowsHint.showConsumeAnimation(it, getCoinsPerMin.toString(), false)
        }
    }
    /**
     * Falls back to 200 coins when there is no joined result yet or it carries no price.
     */
    private fun getCoinsPerMin() = threesomeJoinedResult?.tcallPrice ?: 200
    private fun getConsumeLogModel(): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.trigger_page = UserSession.triggerPage
        consumeLogModel.library = "ThreesomeZego"
        return consumeLogModel
    }

    private fun initData() {
        followModule = FollowModule("${pageUrl}", EntryChannelKeys.other)
        val observable = ApiLocator.api.joinedThreesome(tCallId ?: "", userUdid ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable
            .subscribe({ commonResponseT: CommonResponseT<ThreesomeJoinedResult?> ->
                if (commonResponseT.code == 0) {
                    // Only the first successful join sets startTime and starts the gift tip timer,
                    // so a repeated join keeps the original start.
                    if (startTime == null || startTime==0L) {
                        startTime = System.currentTimeMillis()
                        showGiftTipCountDownTimer?.cancel()
                        showGiftTipCountDownTimer = ShowGiftTipTimer(this).start()
                    }
                    threesomeJoinedResult = commonResponseT.data
                    binding?.chatList?.let { rv ->
                        rv.adapter?.let {
                            // This assumes the chat list adapter is a PKCallChatAdapter. Any other
                            // adapter type throws ClassCastException here.
                            val roomAdapter = rv.adapter as PKCallChatAdapter
                            roomAdapter.addGirlData(threesomeJoinedResult?.g1Info)
                        }
                    }
                    binding?.tvTitle?.run {
                        text = threesomeJoinedResult?.callTopic ?: ""
                    }
                    // A marquee only scrolls on a single-line TextView that is selected and holds
                    // focus.
                    binding?.tvTitle?.apply {
                        ellipsize = TextUtils.TruncateAt.MARQUEE
                        setSingleLine()
                        isSelected = true
                        isFocusable = true
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                    binding?.clLoading?.visibility = View.GONE
                    DebugLogger.e(TAG, "joinedThreesome updateGirlData")
                    updateGirlData(threesomeJoinedResult?.g1Info, "g1")
                    updateGirlData(threesomeJoinedResult?.g2Info, "g2")
                    // Avatars are only replaced by non-empty values, so the ones set earlier
                    // survive a response without them.
                    if (!threesomeJoinedResult?.g1Info?.avatar.isNullOrEmpty()) {
                        avatar1 = threesomeJoinedResult?.g1Info?.avatar
                    }
                    if (!threesomeJoinedResult?.g2Info?.avatar.isNullOrEmpty()) {
                        avatar2 = threesomeJoinedResult?.g2Info?.avatar
                    }
                    updateLoadingHead()
                    startThreesomeRoomInfo()
                    getGiftById(commonResponseT.data?.outerShowGiftIdList)

                    val secondId = threesomeJoinedResult?.g1Info?.udid ?: ""
                    val secondPovider = threesomeJoinedResult?.g1Info?.country ?: ""
                    val secondId1 = threesomeJoinedResult?.g2Info?.udid ?: ""
                    val secondPovider1 = threesomeJoinedResult?.g2Info?.country ?: ""
                    SensorLogReporter.logThreesomeCallStart(secondId, secondPovider, secondId1, secondPovider1)
                } else {
                    commonResponseT.msg?.let {
                        ToastUtils.showToast(it)
                    }
                }
            }, {
            })
    }
    private fun getGiftById(giftIdList: List<Long>?) {
        // The list is rebuilt from scratch, and ids that findGiftById cannot resolve are skipped.
        giftList.clear()
        giftIdList?.forEach { id ->
            GiftImageLoader.findGiftById(id)?.let { giftList.add(it) }
        }
        if (giftList.isNotEmpty()) {
            firstGiftAdapter?.notifyDataSetChanged()
            secondGiftAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        val ARG_TCALLID = "ARG_TCALLID"
        val ARG_USERUDID = "ARG_USERUDID"
        val ARG_ROOMID = "ARG_ROOMID"
        val ARG_STREAMID = "ARG_STREAMID"
        val ARG_AVATAR1 = "ARG_AVATAR1"
        val ARG_AVATAR2 = "ARG_AVATAR2"
        val ARG_1V1_REMAIN_TIME = "ARG_1V1_REMAIN_TIME"

        /**
         * The bundle becomes the fragment arguments, keyed by the ARG_ constants above.
         */
        fun newInstance(bundle: Bundle?): PKCallFragment {
            val fragment = PKCallFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
