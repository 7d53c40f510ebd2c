/*
 * Runs a paid three-party video call in which the user talks with up to two hosts, held in slots
 * g1 and g2, and shares one text and gift chat with them. onViewCreated checks permissions, sets
 * up the Zego engine and its event handler, requests the joined call from the server, builds the
 * views, logs into the room, previews the camera and publishes the user's stream. Server replies,
 * room broadcasts, peer commands and a 10-second room-info poll all end in updateGirlData or
 * removeGirlUpdate, which keep threesomeJoinedResult, the pulled streams and each slot's buttons
 * in step. A one-second timer charges coins once per cycle after the first host video frame, and
 * release tears everything down once before the screen finishes.
 */
package com.example.other.pkcall

import com.example.other.author.ShowBuyPopBuyCallback
import com.example.other.chat.detail.GiftAnimListener
import app.analytics.ItemTypes
import app.analytics.UserSession
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.PayUtils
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
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.model.CommandModel
import com.example.config.model.IMCommonModel
import com.example.config.model.liveroom.GiftMessage
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.LiveMessage
import com.google.gson.reflect.TypeToken
import app.constants.CommandTypes
import app.constants.LiveMessageKeys
import app.constants.LiveRoomMessageKeys
import im.zego.zegoexpress.constants.ZegoRoomMode
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoUser
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.KeyboardHelper
import com.example.config.R
import com.example.config.singleClick
import com.example.config.view.RoundOutlineProvider
import com.opensource.svgaplayer.SVGAImageView
import app.analytics.FeatureKeys
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.constants.SwitchActions
import com.example.config.model.threesome.ThreesomeInviteGirlData
import com.example.other.pkcall.dialog.SelectPkGirlBottomSheetDialog
import android.graphics.Color
import com.example.config.ZegoEngineHolder
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.runOnMainThreadDelayed
import com.tbruyelle.rxpermissions2.RxPermissions
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoRoomConfig
import app.network.ApiProvider
import org.json.JSONObject
import com.example.config.ChannelInfo
import com.example.config.model.liveroom.TextMessage
import app.constants.AnimTypeKeys
import app.constants.ContextProvider
import com.example.config.TextHelper
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.CommonResponse
import com.tencent.bugly.crashreport.CrashReport
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.coin.ui.add.AddVipActivity
import com.example.config.ThreadUtil
import com.example.config.net.api.Api
import com.example.config.view.CircleCropTransform
import io.reactivex.functions.Consumer
import medal.GiftTipStatus
import org.jetbrains.anko.textResource
import com.example.config.ViewClickUtils
import com.example.other.play.PlayVideoNewActivity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.example.config.CacheKeyGlideUrl
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import constants.Type
import kotlin.math.abs
import com.example.config.BillingRepository
import com.example.config.ViewUtils
import com.example.config.view.BuyEasyPopupNew
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig

/**
 * Implements KeyboardHeightListener so onKeyboardHeightChanged can lift the chat input above the
 * soft keyboard; the listener is attached in onResume and detached in onPause.
 */
class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    /**
     * Created in initData with the page key and released in onDestroyView; the follow buttons only
     * reach it after initData has run.
     */
    private var followModule: FollowModule? = null

    /**
     * Host whose invite to slot g1 is still pending. While it is non-null a second g1 invite is
     * refused with a toast; updateGirlData clears it when someone joins g1, and
     * threesomeRejectedShow1 clears it on rejection or timeout.
     */
    private var invitingGirl1: Girl? = null
    /**
     * Pending-invite marker for slot g2, cleared by updateGirlData for g2 or by
     * threesomeRejectedShow2.
     */
    private var invitingGirl2: Girl? = null
    /**
     * Page key given to FollowModule and, as page url and source channel, to the video page opened
     * by the go-back buttons.
     */
    private var pageUrl = PageKeys.threesome
    /**
     * Set on the first successful joinedThreesome reply and never reset; quitThreesome measures
     * the call length from it and does nothing while it is still null.
     */
    private var startTime: Long? = null

    private val TAG = "PKCallFragment"
    /**
     * Holds the binding inflated in onCreateView; view access goes through the nullable getter, so
     * ?.-chained view calls do nothing while it is null.
     */
    private var _binding: FragmentPkCallBinding? = null
    internal val binding: FragmentPkCallBinding?
        get() = _binding
    /**
     * Starts as an all-null result so the many ?. chains read null before the server replies.
     * initData replaces it with the server data; broadcasts, the room poll and removeGirlUpdate
     * then edit its g1Info and g2Info in place.
     */
    private var threesomeJoinedResult: ThreesomeJoinedResult?= // 三人通话信息
        ThreesomeJoinedResult(null,null,null,null,null,null,null)
    /**
     * Room, caller, call and stream ids come from the fragment arguments read in onCreate.
     */
    private var roomId: String? = null
    private var streamId: String? = null
    private var userUdid: String? = null
    private var tCallId: String? = null
    /**
     * avatar1 and avatar2 feed updateLoadingHead; initData overwrites them only with non-empty
     * avatars from the server.
     */
    private var avatar1: String? = null
    private var avatar2: String? = null

    /**
     * Taken from ZegoExpressEngine.getEngine() when an engine already exists, otherwise created in
     * initSDK; pulling, play type, mute and logout calls all go through this reference.
     */
    private var engine: ZegoExpressEngine? = null
    /**
     * Set by permissionCheck; previewUserCamera shows the local camera only when it is already
     * true at the moment it runs.
     */
    private var hasPermission = false

    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    /**
     * Guards release so teardown happens once. It also tells the buy popup's dismiss handler that
     * the call has already ended and the screen should close.
     */
    private var isRelease: Boolean = false

    /**
     * Both gift adapters wrap the same giftList instance, so getGiftById refills one list and
     * notifies both rows; they differ only in which host receives the gift.
     */
    private var firstGiftAdapter: PkGiftAdapter? = null
    private var secondGiftAdapter: PkGiftAdapter? = null
    private var eventHandler: IZegoEventHandler? = null
    private var giftList = arrayListOf<GiftModel>()

    /**
     * One-second ticker made by consumeCoin; consumeTime counts its ticks within the current 0..60
     * cycle.
     */
    private var consumeTimer: CountDownTimer? = null
    var consumeTime = 0

    // Caret position of the message input, recorded on each delete key press
    private var inputMsgSelectIndex: Int = -1
    /**
     * A new panel is built on each showGiftPanDialog call; the reference lets its gift listener
     * dismiss it after a pick.
     */
    private var giftPanDialog: GiftPanDialog2? = null
    private var consumeCount = 0
    /**
     * Tick within each cycle at which one minute is charged; read from ARG_1V1_REMAIN_TIME in
     * onCreate.
     */
    private var consumeTimeNode = 1
    /**
     * Started together with startTime in initData and cancelled in onDestroyView through
     * cancelGiftTipTimer.
     */
    private var showGiftTipCountDownTimer: CountDownTimer? = null

    /**
     * Moves from IDLE to SHOWING on the first showGiftTipAnim call and to DONE once the tip has
     * been played, so the tip plays at most once per fragment instance.
     */
    private var showGiftTipAnimStatus: String? = GiftTipStatus.IDLE
    /**
     * Applied to every pulled host stream in pullStream, selecting the small video layer.
     */
    private var zegoVideoStreamType = ZegoVideoStreamType.SMALL
    /**
     * Host who receives the next gift. Set by the gift rows, the chat invite-gift item or
     * showGiftPanDialog, and reset to null at the end of every sendGift.
     */
    private var currentToGiftUserInfo: UserInfo? = null

    // 发送文字消息时@的女郎
    private var selectedGirl: UserInfo? = null
    /**
     * Absolute value of the last non-positive keyboard height report; added to the shown keyboard
     * height when the chat bar is lifted.
     */
    private var xHeight = 0
    private var isKeyboardShow = false

    /**
     * 女孩超时15秒未处理邀请时显示拒绝状态的任务
     */
    private var threesomeRejectedTimeoutRunnable1: Runnable? = null

    /**
     * 被女孩拒绝的2秒隐藏移除任务
     */
    private var threesomeRejectedHideRunnable1: Runnable? = null
    /**
     * Slot g2 counterpart of the 15-second no-answer task; set in threesomeCallingShow2 and
     * cancelled by threesomeRejectedTimeoutRunnableRemvoe2.
     */
    private var threesomeRejectedTimeoutRunnable2: Runnable? = null
    /**
     * Slot g2 counterpart of the 2-second task that hides the rejected badge.
     */
    private var threesomeRejectedHideRunnable2: Runnable? = null
    /**
     * Ten-second room-info poll. startThreesomeRoomInfo creates it only while it is null, and
     * onDestroyView cancels and nulls it.
     */
    private var roomInfoTimer: CountDownTimer? = null

    private fun cancelGiftTipTimer() {
        showGiftTipCountDownTimer?.cancel()
        showGiftTipCountDownTimer = null
    }

    /**
     * Gate in front of sendGift. A VIP-type gift without the VIP gift privilege opens the VIP
     * page; a coin-priced gift above the balance shows a toast and the coin buy popup for the
     * current recipient; otherwise the gift is sent. Example: balance 150 and a 200-coin gift with
     * costType coins gives the popup and no request, while the same price with another costType
     * skips the balance check. isGiftPop is passed on to the popup's click callback.
     */
    private fun checkAvailableNumSendGift(gift: GiftModel, sourceChannel: String, isGiftPop: Boolean = false) {
        // VIP gifts need the VIP gift privilege
        if (gift.giftType == GiftTypeKeys.vipType) {
            if (!PayUtils.hasPrivilege(VipPrivilegeKeys.vipGift)) {
                showVipBuyPop(VipPrivilegeKeys.vipGift)
                return
            }
        }
        if (CommonConfig.AccountManager.getInstance().getCoins() < gift.coins && gift.costType == CoinKeys.coins) {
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
    }

    /**
     * Reports true when there is no context, so permissionCheck then treats permission as granted
     * and shows no prompt.
     */
    private fun checkOrRequestPermission(): Boolean {
        return context?.let { SystemUtil.hasCallPermission(it) } ?: true
    }

    private fun closeUserCamera() {
        ZegoEngineHolder.enableCamera(false)
    }

    // Charges the per-minute price each time the running second counter hits consumeTimeNode
    private fun consumeCoin() {
        // Cancelling any earlier timer and zeroing the counter makes a restart begin a fresh cycle
        // instead of running two tickers at once.
        consumeTimer?.cancel()
        consumeTime = 0
        // Int.MAX_VALUE milliseconds is about 24.8 days at a one-second interval, so the timer
        // effectively never reaches onFinish, which is empty.
        consumeTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                consumeTime ++
                if (consumeTime == 61) {
                    consumeTime = 0
                }
                if (consumeTime == consumeTimeNode) {
                    // With both slots empty the charge is skipped and the timer is stopped;
                    // consumeTimer becomes null, so the next first video frame restarts charging.
                    if (null == threesomeJoinedResult?.g1Info && null == threesomeJoinedResult?.g2Info) {
                        consumeCoinStop()
                        return
                    }
                    // Enough coins for one minute charges it. Otherwise the call is released with
                    // the manual reason and the video buy popup is shown; its dismiss handler then
                    // finishes the screen because isRelease is already true.
                    if (CommonConfig.AccountManager.getInstance().getCoins() >= getCoinsPerMin()) {
                        calculateCoin(UserSources.auto)
                    } else {
                        release(BackgroundModes.manually, ItemTypes.getTypeThree())
                        showBuyPop("", 1, isVideoCall = true, isInit = false, "", "")
                    }
                }
            }
            override fun onFinish() {
            }
        }
        consumeTimer?.start()
    }

    /**
     * Nulling the timer is what lets onPlayerRenderVideoFirstFrame start charging again later.
     */
    private fun consumeCoinStop() {
        consumeTimer?.cancel()
        consumeTimer = null
    }

    /**
     * Charges one minute's price for the hosts currently in the call. The recipient id joins the
     * slot udids with an underscore: g1 "a" and g2 "b" give "a_b", only g1 gives "a", only g2
     * gives "b", and neither gives an empty id. The consume animation with the amount shows only
     * when a context exists.
     */
    private fun calculateCoin(reason: String) {
        var toId = threesomeJoinedResult?.g1Info?.udid ?: ""
        if (!threesomeJoinedResult?.g2Info?.udid.isNullOrEmpty()) {
            if (toId.isEmpty()) {
                toId = "${threesomeJoinedResult?.g2Info?.udid ?: ""}"
            } else {
                toId = "${toId}_${threesomeJoinedResult?.g2Info?.udid ?: ""}"
            }
        }
        val getCoinsPerMin = getCoinsPerMin()
        // The account manager gets the price, the threesome event key, the recipient ids, the
        // reason and the log record; the timer in consumeCoin is the only shown caller and passes
        // the auto reason.
        CommonConfig.AccountManager.getInstance().consumeCoins(getCoinsPerMin, EventKeys.threesomeCallCoins, toId, reason, "", getConsumeLogModel())
        context?.let {
            PopuWindowsHint.showConsumeAnimation(it, getCoinsPerMin.toString(), false)
        }
    }
    /**
     * Falls back to 200 coins when the server sent no tcallPrice or no result is loaded.
     */
    private fun getCoinsPerMin() = threesomeJoinedResult?.tcallPrice ?: 200
    /**
     * Base consume-log record carrying the trigger page and library tag; sendGift adds source
     * channel and amount to it before reporting.
     */
    private fun getConsumeLogModel(): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.trigger_page = UserSession.getTriggerPage()
        consumeLogModel.library = "ThreesomeZego"
        return consumeLogModel
    }

    /**
     * Fetches the joined call for tCallId and userUdid on the io scheduler and handles the reply
     * on the main thread. On code 0 it stores the result, fills the chat adapter, title and both
     * slots, redraws the loading avatars, starts the room poll and loads the gift rows; any other
     * code toasts the server message, and a transport error toasts the network-unavailable string.
     */
    private fun initData() {
        followModule = FollowModule("${pageUrl}", EntryChannelKeys.other)
        val observable = ApiLocator.getApi().joinedThreesome(tCallId ?: "", userUdid ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable
            .subscribe({ commonResponseT: CommonResponseT<ThreesomeJoinedResult?> ->
                if (commonResponseT.code == 0) {
                    // Only the first successful reply stamps the call start and starts the
                    // gift-tip timer, so a repeated reply keeps the original start time.
                    if (startTime == null || startTime==0L) {
                        startTime = System.currentTimeMillis()
                        showGiftTipCountDownTimer?.cancel()
                        showGiftTipCountDownTimer = ShowGiftTipTimer(this).start()
                    }
                    threesomeJoinedResult = commonResponseT.data
                    // The chat adapter exists by now because the reply is delivered on the main
                    // thread after onViewCreated, and with it initView, has finished.
                    binding?.chatList?.let { rv ->
                        rv.adapter?.let {
                            val roomAdapter = rv.adapter as PKCallChatAdapter
                            roomAdapter.addGirlData(threesomeJoinedResult?.g1Info)
                        }
                    }
                    binding?.tvTitle?.run {
                        text = threesomeJoinedResult?.callTopic ?: ""
                    }
                    // A marquee only scrolls when the TextView is single-line, selected and
                    // focused together; leaving any of these out keeps the title static.
                    binding?.tvTitle?.apply {
                        ellipsize = TextUtils.TruncateAt.MARQUEE
                        setSingleLine()
                        isSelected = true
                        isFocusable = true
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                    binding?.clLoading?.visibility = View.GONE
                    DebugLogger.error(TAG, "joinedThreesome updateGirlData")
                    // Each slot goes through updateGirlData, which also pulls the slot's stream
                    // when its info has a streamerId.
                    updateGirlData(threesomeJoinedResult?.g1Info, "g1")
                    updateGirlData(threesomeJoinedResult?.g2Info, "g2")
                    // Server avatars replace the argument avatars only when non-empty, so
                    // otherwise the loading screen keeps the images passed in.
                    if (!threesomeJoinedResult?.g1Info?.avatar.isNullOrEmpty()) {
                        avatar1 = threesomeJoinedResult?.g1Info?.avatar
                    }
                    if (!threesomeJoinedResult?.g2Info?.avatar.isNullOrEmpty()) {
                        avatar2 = threesomeJoinedResult?.g2Info?.avatar
                    }
                    updateLoadingHead()
                    startThreesomeRoomInfo()
                    getGiftById(commonResponseT.data?.outerShowGiftIdList)

                    // A missing slot is logged in the call-start event with an empty udid and
                    // country.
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
                ToastUtils.showToastRes(R.string.net_unavailable)
            })
    }
    /**
     * Rebuilds giftList from the server's id list, skipping ids GiftImageLoader cannot find; the
     * adapters are notified only when at least one gift was found.
     */
    private fun getGiftById(giftIdList: List<Long>?) {
        giftList.clear()
        giftIdList?.forEach { id ->
            GiftImageLoader.findGiftById(id)?.let { giftList.add(it) }
        }
        if (giftList.isNotEmpty()) {
            firstGiftAdapter?.notifyDataSetChanged()
            secondGiftAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Holds the argument keys, two factories and the click handlers initView wires to the slot
     * buttons; each handler takes the fragment as an explicit parameter.
     */
    companion object {
        val ARG_TCALLID = "ARG_TCALLID"
        val ARG_USERUDID = "ARG_USERUDID"
        val ARG_ROOMID = "ARG_ROOMID"
        val ARG_STREAMID = "ARG_STREAMID"
        val ARG_AVATAR1 = "ARG_AVATAR1"
        val ARG_AVATAR2 = "ARG_AVATAR2"
        /**
         * Read with getInt in onCreate into consumeTimeNode.
         */
        val ARG_1V1_REMAIN_TIME = "ARG_1V1_REMAIN_TIME"

        /**
         * The bundle is expected to carry values under the ARG_ keys above; onCreate reads them.
         */
        fun newInstance(bundle: Bundle?): PKCallFragment {
            val fragment = PKCallFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Property aliases that return the same key strings as the constants.
         */
        val argTCallId: String
            get() = ARG_TCALLID
        val argUserUdid: String
            get() = ARG_USERUDID
        val argRoomId: String
            get() = ARG_ROOMID
        val argStreamId: String
            get() = ARG_STREAMID
        val argAvatar1: String
            get() = ARG_AVATAR1
        val argAvatar2: String
            get() = ARG_AVATAR2
        val arg1v1RemainTime: String
            get() = ARG_1V1_REMAIN_TIME

        /**
         * Builds the fragment the same way as newInstance.
         */
        fun newInstance9(arg1: Bundle?): PKCallFragment {
            val pkCallFragment = PKCallFragment()
            pkCallFragment.arguments = arg1

            return pkCallFragment
        }

        /**
         * Makes the input focusable on touch and returns false so the touch still reaches the
         * EditText's own handling.
         */
        private fun onInputTouch(pkCallFragment: PKCallFragment, view: View, motionEvent: MotionEvent): Boolean {
            pkCallFragment.binding?.inputMsg?.isFocusable = true
            pkCallFragment.binding?.inputMsg?.isFocusableInTouchMode = true
            pkCallFragment.binding?.inputMsg?.requestFocus()
            return false
        }

        private fun onSendMsgClick(pkCallFragment: PKCallFragment, imageViewIt: ImageView) {
            pkCallFragment.sendMsg()
        }

        /**
         * Follows the g1 host through followModule, hides her follow icon at once and posts a
         * follow notice to the room through sendFollowMsg.
         */
        private fun onFollowGirl1Click(pkCallFragment: PKCallFragment, view: ImageView) {
            pkCallFragment.followModule?.follow(FollowModule.FollowType.FOLLOW, pkCallFragment.threesomeJoinedResult?.g1Info?.udid.toString(),
                    pkCallFragment.threesomeJoinedResult?.g1Info?.country.toString(),
                    pkCallFragment.threesomeJoinedResult?.g1Info?.nickname.toString())
            pkCallFragment.binding?.ivFollowGirl1?.visibility = View.GONE
            pkCallFragment.sendFollowMsg(pkCallFragment.threesomeJoinedResult?.g1Info)
        }

        private fun onFollowGirl2Click(pkCallFragment: PKCallFragment, view: ImageView) {
            pkCallFragment.followModule?.follow(FollowModule.FollowType.FOLLOW, pkCallFragment.threesomeJoinedResult?.g2Info?.udid.toString(),
                    pkCallFragment.threesomeJoinedResult?.g2Info?.country.toString(),
                    pkCallFragment.threesomeJoinedResult?.g2Info?.nickname.toString())
            pkCallFragment.binding?.ivFollowGirl2?.visibility = View.GONE
            pkCallFragment.sendFollowMsg(pkCallFragment.threesomeJoinedResult?.g2Info)
        }

        /**
         * Opens the host picker for slot g1 unless a g1 invite is already pending. The picker gets
         * the g2 host's udid and the pending g2 invite's udid besides the call id, slot name and
         * topic, and its success callback goes to onGirl1Invited. It is shown only while the
         * activity is neither finishing nor destroyed.
         */
        private fun onInviteGirl1Click(pkCallFragment: PKCallFragment, view: View) {
            if (pkCallFragment.invitingGirl1 != null) {
                ToastUtils.showToastRes(R.string.threesome_inviting)
                return
            }
            val fragment = SelectPkGirlBottomSheetDialog.create(pkCallFragment.threesomeJoinedResult?.g2Info?.udid ?: "", pkCallFragment.tCallId, "g1", pkCallFragment.threesomeJoinedResult?.callTopic ?: "", pkCallFragment.invitingGirl2?.udid)
            fragment?.inviteResultSuccess = { value: String?, resumeCallId: ThreesomeInviteGirlData?, girl: Girl? ->
                Companion.onGirl1Invited(pkCallFragment, value, resumeCallId, girl)
            }
            if (pkCallFragment.activity != null && pkCallFragment.activity?.isFinishing == false &&
                    pkCallFragment.activity?.isDestroyed == false) {
                fragment?.show(pkCallFragment.childFragmentManager, "SelectPkGirlBottomSheetDialog")
            }
        }

        /**
         * Marks the invite pending, kicks whoever holds g1 now and shows the calling status with
         * the invited host's avatar. Join, invite and both go-back buttons are hidden and the g1
         * connecting label shown until the host joins or the invite fails.
         */
        private fun onGirl1Invited(
            pkCallFragment: PKCallFragment,
            value: String?,
            resumeCallId: ThreesomeInviteGirlData?,
            girl: Girl?,
        ) {
            pkCallFragment.invitingGirl1 = girl
            pkCallFragment.threesomeJoinedResult?.g1Info?.let {
                pkCallFragment.kickThreesome(it, "g1")
            }
            girl?.let {
                pkCallFragment.threesomeCallingShow1(it)
            }
            pkCallFragment.binding?.ivJoinGirl1?.visibility = View.GONE
            pkCallFragment.binding?.tvInviteGirl1?.visibility = View.GONE
            pkCallFragment.binding?.tvGoBackGirl1?.visibility = View.GONE
            pkCallFragment.binding?.tvGoBackGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvConnectStatusGirl1?.visibility = View.VISIBLE
        }

        private fun onJoinGirl1Click(pkCallFragment: PKCallFragment, view: View) {
            pkCallFragment.binding?.ivJoinGirl1?.performClick()
        }

        /**
         * Turns the group call into a one-to-one with the g1 host. release first stops charging,
         * streams and the room, then the host's video page opens and the activity finishes; if the
         * g1 info cannot be turned into a Girl, the screen still closes without opening a page.
         */
        private fun onGoBackGirl1Click(pkCallFragment: PKCallFragment, textViewIt: TextView) {
            AppLogger.info(pkCallFragment.TAG, "tv_go_back_girl1")
            pkCallFragment.release(BackgroundModes.getBack1v1(), ItemTypes.getTypeSix())
            pkCallFragment.threesomeJoinedResult?.g1Info?.let {
                Girl.transformGirl(it)?.let { girl1 ->
                    pkCallFragment.toPlayVideoActivity(girl1)
                }
            }
            pkCallFragment.activity?.finish()
        }

        /**
         * Slot g2 mirror of onInviteGirl1Click, passing the g1 host and the pending g1 invite to
         * the picker.
         */
        private fun onInviteGirl2Click(pkCallFragment: PKCallFragment, view: View) {
            if (pkCallFragment.invitingGirl2 != null) {
                ToastUtils.showToastRes(R.string.threesome_inviting)
                return
            }
            val fragment = SelectPkGirlBottomSheetDialog.create(pkCallFragment.threesomeJoinedResult?.g1Info?.udid ?: "", pkCallFragment.tCallId, "g2", pkCallFragment.threesomeJoinedResult?.callTopic ?: "", pkCallFragment.invitingGirl1?.udid)
            fragment?.inviteResultSuccess = { value: String?, resumeCallId: ThreesomeInviteGirlData?, girl: Girl? ->
                Companion.onGirl2Invited(pkCallFragment, value, resumeCallId, girl)
            }
            if (pkCallFragment.activity != null && pkCallFragment.activity?.isFinishing == false &&
                    pkCallFragment.activity?.isDestroyed == false) {
                fragment?.show(pkCallFragment.childFragmentManager, "SelectPkGirlBottomSheetDialog")
            }
        }

        /**
         * Slot g2 mirror of onGirl1Invited.
         */
        private fun onGirl2Invited(
            pkCallFragment: PKCallFragment,
            value: String?,
            resumeCallId: ThreesomeInviteGirlData?,
            girl: Girl?,
        ) {
            pkCallFragment.invitingGirl2 = girl
            pkCallFragment.threesomeJoinedResult?.g2Info?.let {
                pkCallFragment.kickThreesome(it, "g2")
            }
            girl?.let {
                pkCallFragment.threesomeCallingShow2(it)
            }
            pkCallFragment.binding?.ivJoinGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvInviteGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvGoBackGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvGoBackGirl1?.visibility = View.GONE
            pkCallFragment.binding?.tvConnectStatusGirl2?.visibility = View.VISIBLE
        }

        private fun onJoinGirl2Click(pkCallFragment: PKCallFragment, view: View) {
            pkCallFragment.binding?.ivJoinGirl2?.performClick()
        }

        /**
         * Slot g2 mirror of onGoBackGirl1Click.
         */
        private fun onGoBackGirl2Click(pkCallFragment: PKCallFragment, textViewIt: TextView) {
            AppLogger.info(pkCallFragment.TAG, "tv_go_back_girl2")
            pkCallFragment.release(BackgroundModes.getBack1v1(), ItemTypes.getTypeSix())
            pkCallFragment.threesomeJoinedResult?.g2Info?.let {
                Girl.transformGirl(it)?.let { girl2 ->
                    pkCallFragment.toPlayVideoActivity(girl2)
                }
            }
            pkCallFragment.activity?.finish()
        }

        /**
         * The chosen action key is handed to onMoreItemSelected together with the anchor icon.
         */
        private fun onMoreGirl1Click(pkCallFragment: PKCallFragment, imageViewIt: ImageView) {
            pkCallFragment.activity?.let { context ->
                // The menu's first item removes the host, the second switches to her.
                PopuWindowsHint.showMorePopup(context,imageViewIt) { index ->
                    val type = if (index == 0) SwitchActions.getRemove() else SwitchActions.getSwitch()
                    onMoreItemSelected(pkCallFragment, context, imageViewIt, type)
                }
            }
        }

        /**
         * Remove asks for confirmation in a popup anchored at the menu icon and kicks g1 only on
         * OK; switch replays a click on the g1 join button.
         */
        private fun onMoreItemSelected(pkCallFragment: PKCallFragment, activityIt: FragmentActivity, imageViewIt: ImageView, type: String) {
            AppLogger.info(pkCallFragment.TAG, "type:$type")
            if(type == SwitchActions.getRemove()) {
                val title = pkCallFragment.resources.getString(R.string.threesome_remove_host_title);
                val description = pkCallFragment.resources.getString(R.string.threesome_remove_host_desc);
                val ok = pkCallFragment.resources.getString(R.string.threesome_remove_host_ok);
                val cancel = pkCallFragment.resources.getString(R.string.threesome_remove_host_cancel);
                PopuWindowsHint.showConfirmPopup(activityIt, title, description, ok, cancel) { onRemoveHostConfirmed(pkCallFragment) }?.show(imageViewIt, activityIt, "PKCallFragment ivTopMoreGirl1")
            }else if(type == SwitchActions.getSwitch()){
                pkCallFragment.binding?.ivJoinGirl1?.performClick()
            }
        }

        /**
         * Does nothing when slot g1 is already empty.
         */
        private fun onRemoveHostConfirmed(pkCallFragment: PKCallFragment) {
            // 确认，踢掉主播
            pkCallFragment.threesomeJoinedResult?.g1Info?.let {
                pkCallFragment.kickThreesome(it, "g1")
            }
        }
    }


    /**
     * Uses the engine that already exists when there is one; otherwise it sets multi-room mode and
     * creates the engine with the account's app id and sign, so the room mode is set only when the
     * engine is created here. The handler built below is handed to the account manager and
     * unregistered in onDestroyView.
     */
    private fun initSDK(){
        engine = ZegoExpressEngine.getEngine()
        if(engine == null){
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            engine = ZegoExpressEngine.createEngine(CommonConfig.AccountManager.getInstance().getAppId(),
                CommonConfig.AccountManager.getInstance().getAppSign(), false,
                ZegoScenario.GENERAL,activity?.application,null)
        }
        eventHandler = object : IZegoEventHandler() {
            // Handles room broadcasts. Each message is parsed as an IM model and dispatched: joins
            // put a host into a slot, quits empty a slot, room messages are role-tagged and added
            // to the chat, and gift requests become invite-gift chat items. A parse or cast
            // failure is caught per message, so only that message is skipped.
            override fun onIMRecvBroadcastMessage(
                roomID: String?,
                messageList: java.util.ArrayList<ZegoBroadcastMessageInfo>?
            ) {
                super.onIMRecvBroadcastMessage(roomID, messageList)
                // Broadcasts for other rooms are dropped, since the engine runs in multi-room
                // mode.
                if (roomID == null || messageList == null || roomID != roomId) {
                    return
                }
                messageList?.forEach lit@{ item ->
                    AppLogger.info(TAG, "onIMRecvBroadcastMessage roomID = $roomID,item.message${item.message}")
                    try{
                        val imCommonModel:IMCommonModel<IMLiveRoomData>? = AppManager.gson?.fromJson(item.message,object: TypeToken<IMCommonModel<IMLiveRoomData>>() {}.type) as IMCommonModel<IMLiveRoomData>?

                        when(imCommonModel?.type){
                            LiveRoomMessageKeys.getJoinedThreesome() -> {
                               // The role type picks which slot the joining host takes; any other
                               // role is ignored.
                               val roleType= (imCommonModel?.data as IMLiveRoomData).getRoleInfo()?.getRoleType()
                                when(roleType){
                                    "g1" ->{
                                        // A join is ignored when it has no udid, no call is
                                        // loaded, or the same host already holds g1, so a repeated
                                        // broadcast does not restart her stream.
                                        if((imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()==null || threesomeJoinedResult == null || threesomeJoinedResult?.getG1Info()?.getUdid() == (imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()){
                                             return@lit
                                        }
                                        // The old g1 stream is stopped before the info is swapped,
                                        // because stopPullStream matches the stream id against the
                                        // current g1Info to hide its connecting label.
                                        threesomeJoinedResult?.getG1Info()?.streamerId?.let {
                                            stopPullStream(it);
                                        }
                                        threesomeJoinedResult?.g1Info = (imCommonModel?.data as IMLiveRoomData).getRoleInfo()
                                        AppLogger.info(TAG,"im joinedThreesome updateGirlData g1");
                                        updateGirlData((imCommonModel?.data as IMLiveRoomData).getRoleInfo() ,roleType)
                                    }
                                    "g2" ->{
                                        // The same missing-data and duplicate checks apply for g2.
                                        if((imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()==null || threesomeJoinedResult == null || threesomeJoinedResult?.getG2Info()?.getUdid() == (imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()){
                                            return@lit
                                        }
                                        threesomeJoinedResult?.getG2Info()?.streamerId?.let {
                                            stopPullStream(it);
                                        }
                                        threesomeJoinedResult?.g2Info =   (imCommonModel?.data as IMLiveRoomData).getRoleInfo()
                                        AppLogger.info(TAG,"im joinedThreesome updateGirlData g2");
                                        updateGirlData((imCommonModel?.data as IMLiveRoomData).getRoleInfo() ,roleType)
                                    }
                                    else ->{
                                        return@lit
                                    }
                                }
                            }
                            LiveRoomMessageKeys.getQuitThreesome() -> { //身份角色退出房间
                                // A quit from someone holding neither slot changes nothing.
                                val udid = (imCommonModel?.data as IMLiveRoomData).getRoleInfo()?.getUdid()
                                when {
                                    udid == null -> {
                                        return@lit
                                    }
                                    (udid == threesomeJoinedResult?.getG1Info()?.getUdid()) -> {
                                        removeGirlUpdate("g1")
                                    }
                                    (udid == threesomeJoinedResult?.getG2Info()?.getUdid()) -> {
                                        removeGirlUpdate("g2")
                                    }
                                }
                            }
                            else -> {
                                // Kick notices take no action here.
                                if( imCommonModel?.type == LiveRoomMessageKeys.getKickThreesome()){ //用户被踢出，不做处理

                                } else if ((imCommonModel?.type == LiveRoomMessageKeys.getThreesomeMessage())) {//三人房间的消息
                                    // Copies the broadcast into a LiveMessage for the chat
                                    // adapter.
                                    val liveData = imCommonModel?.data as IMLiveRoomData
                                    var message = LiveMessage()
                                    message.messageType = liveData.messageType
                                    message.textMessage = liveData.textMessage
                                    message.giftMessage = liveData.giftMessage
                                    //发送人信息修改角色身份
                                    if(liveData.getSenderInfo()?.getUdid()!=null && liveData.getSenderInfo()?.getUdid() == threesomeJoinedResult?.getG1Info()?.getUdid()){
                                        liveData.getSenderInfo()?.setRoleType("g1")
                                    }else if(liveData.getSenderInfo()?.getUdid()!=null && liveData.getSenderInfo()?.getUdid() == threesomeJoinedResult?.getG2Info()?.getUdid()){
                                        liveData.getSenderInfo()?.setRoleType("g2")
                                    }

                                    message.senderInfo = liveData.getSenderInfo()

                                    //被@人信息修改角色身份
                                    if(liveData.getAtUserInfo()?.getUdid()!=null && liveData.getAtUserInfo()?.getUdid() == threesomeJoinedResult?.getG1Info()?.getUdid()){
                                        liveData.getAtUserInfo()?.setRoleType("g1")
                                    }else if (liveData.getAtUserInfo()?.getUdid()!=null && liveData.getAtUserInfo()?.getUdid() == threesomeJoinedResult?.getG2Info()?.getUdid()) {
                                        liveData.getAtUserInfo()?.setRoleType("g2")
                                    }else if(liveData.getAtUserInfo()?.getUdid()!=null && liveData.getAtUserInfo()?.getUdid() == threesomeJoinedResult?.getUserInfo()?.getUdid()){
                                        liveData.getAtUserInfo()?.setRoleType("user")
                                    }
                                    message.atUserInfo = liveData.getAtUserInfo()
                                    message.actionUdid = liveData.actionUdid
                                    message.actionNickname = liveData.actionNickname
                                    message.followUdid = liveData.followUdid
                                    message.followNickname = liveData.followNickname

                                    if(message.messageType == LiveMessageKeys.getGift()){
                                        //接收人信息修改角色身份
                                        if(liveData.getReceiverInfo()?.getUdid()!=null && liveData.getReceiverInfo()?.getUdid() == threesomeJoinedResult?.getG1Info()?.getUdid()){
                                            liveData.getReceiverInfo()?.setRoleType("g1")
                                        }else if (liveData.getReceiverInfo()?.getUdid()!=null && liveData.getReceiverInfo()?.getUdid() == threesomeJoinedResult?.getG2Info()?.getUdid()) {
                                            liveData.getReceiverInfo()?.setRoleType("g2")
                                        }else if(liveData.getReceiverInfo()?.getUdid()!=null && liveData.getReceiverInfo()?.getUdid() == threesomeJoinedResult?.getUserInfo()?.getUdid()){
                                            liveData.getReceiverInfo()?.setRoleType("user")
                                        }
                                        message.receiverInfo = liveData.getReceiverInfo()
                                        // 获取礼物信息
                                        if (message.giftMessage?.giftTypePack == GiftTypeKeys.getLuckyType()) {
                                            //处理幸运礼物
                                            val clonedGift: GiftModel? = message.giftMessage?.giftName?.let {
                                                GiftImageLoader.getInstance().copyGiftByName(
                                                    name = it
                                                )
                                            }
                                            clonedGift?.realLuckyGiftIds =
                                                message.giftMessage?.realLuckyGiftIds
                                            clonedGift?.giftSource =
                                                message.giftMessage?.giftSource
                                            clonedGift?.let {
                                                showBigLuckyAnimation(
                                                    message,
                                                    it
                                                )
                                            }
                                        } else {
                                            showGiftAnimation(message)
                                        }
                                    }
                                    // Every room message, gift or not, is appended to the chat
                                    // without forcing a scroll.
                                    insertMsg(message, false)
                                }  else if((imCommonModel?.type== LiveRoomMessageKeys.getAskForGift())){
                                    // A host's gift request becomes an invite-gift chat item whose
                                    // sender is the host in the matching slot; tapping it sends
                                    // that gift through initView's item listener. A missing giftId
                                    // becomes 0.
                                    var message = LiveMessage()
                                    message.messageType =LiveMessageKeys.getInviteGifts()
                                    //发送人信息
                                    if(threesomeJoinedResult?.getG1Info()?.getUdid() == (imCommonModel?.data as IMLiveRoomData?)?.girlId){
                                        message.senderInfo = threesomeJoinedResult?.getG1Info()
                                    }else if(threesomeJoinedResult?.getG2Info()?.getUdid() == (imCommonModel?.data as IMLiveRoomData?)?.girlId){
                                        message.senderInfo = threesomeJoinedResult?.getG2Info()
                                    }

                                    message.giftMessage = GiftMessage()
                                    message.giftMessage?.giftId = (imCommonModel?.data as IMLiveRoomData?)?.giftId?:0
                                    insertMsg(message, false)
                                }
                            }
                        }
                    }catch(e: Exception){
                        e.printStackTrace()
                    }
                }
            }

            override fun onIMRecvCustomCommand(
                roomID: String?,
                fromUser: ZegoUser?,
                commandText: String?
            ) {
                super.onIMRecvCustomCommand(roomID, fromUser, commandText)
                AppLogger.debug(TAG,"onIMRecvCustomCommand: roomID = " + roomID + ",fromUser:" + fromUser + ",command:" + commandText)
                commandText?.let {command->
                    try {
                        val cMsg = AppManager.gson?.fromJson(
                            command,
                            CommandModel::class.java
                        )
                        cMsg?.getType().let {
                            if ((it == CommandTypes.getCommandStart() ||
                                        it == CommandTypes.getCommandEnd() ||
                                        it == CommandTypes.getCommandUpdate() ||
                                        it == CommandTypes.getCommandJoin() ||
                                        it == CommandTypes.getCommandLeave() ||
                                        it == CommandTypes.getCommandRefresh() ||
                                        it == CommandTypes.getCommandKick() ||
                                        it == CommandTypes.getCommandMute() ||
                                        it == CommandTypes.getCommandInvite() ||
                                        it == CommandTypes.getCommandAccept() ||
                                        it == CommandTypes.getCommandCancel() ||
                                        it == CommandTypes.getCommandSync() ||
                                        it == CommandTypes.getCommandSwitch()
                                        )
                            ) {
                                // 忽略这些命令
                            } else {
                                CommonConfig.AccountManager.getInstance().recordCommand(command)
                            }
                        }
                        cMsg?.let { msg ->
                            if (msg.getType() == CommandTypes.getCommandThreesomeRejected()) {
                                // Rejections for another call, or for a host pending in neither
                                // slot, are ignored.
                                if (tCallId == msg.getData().tcallId) {
                                    if (invitingGirl1?.udid == msg.data.inviteGirlUdid) {
                                        threesomeRejectedShow1()
                                    } else if (invitingGirl2?.udid == msg.data.inviteGirlUdid) {
                                        threesomeRejectedShow2()
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // A host's video is shown and her connecting label hidden only once her first frame
            // renders, matched against the current slot stream ids.
            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                super.onPlayerRenderVideoFirstFrame(streamID)
                AppLogger.info(TAG, "streamID:" + streamID)
                if (streamID != null && streamID == threesomeJoinedResult?.getG1Info()?.streamerId) {
                    binding?.textureGirl1?.visibility = View.VISIBLE
                    binding?.tvConnectStatusGirl1?.visibility = View.GONE
                }
                if (streamID != null && streamID == threesomeJoinedResult?.getG2Info()?.streamerId) {
                    binding?.textureGirl2?.visibility = View.VISIBLE
                    binding?.tvConnectStatusGirl2?.visibility = View.GONE
                }

                // consumeTimer is null before the first frame and after consumeCoinStop, so
                // charging starts with the first host video that appears.
                if (consumeTimer == null) {
                    consumeCoin()
                }
            }
        }

        CommonConfig.AccountManager.getInstance().setZegoEventHandler(eventHandler)

    }

    /**
     * Builds the view wiring: loading overlay, hang-up, chat list and input, the per-slot buttons,
     * gift rows, @ selectors and the loading animation. It runs after initSDK and initData are
     * called but before the join reply can arrive.
     */
    private fun initView() {
        binding?.clLoading?.visibility = View.VISIBLE
        binding?.ivHangOut?.singleClick { view -> goHangOut(view) }

        val pkCallChatAdapter = PKCallChatAdapter(null).apply {
            addGirlData(threesomeJoinedResult?.g1Info)
        }

        pkCallChatAdapter.setOnItemChildClickListener { _, view, position ->
            val message = pkCallChatAdapter.data[position] as LiveMessage
            if (message.messageType == LiveMessageKeys.inviteGifts) {
                val gift = GiftImageLoader
                    .findGiftById((message.giftMessage?.giftId ?: 0).toLong())
                if (gift != null) {
                    currentToGiftUserInfo = message.senderInfo
                    checkAvailableNumSendGift(gift, FeatureKeys.getInviteGift())
                }
            }
        }

        binding?.chatList?.run {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = pkCallChatAdapter
        }

        binding?.etFake?.singleClick {
            KeyboardHelper.hideKeyboard()
        }

        binding?.inputMsg?.setOnTouchListener { view, event ->
            onInputTouch(this, view, event)
        }

        // Two delete presses in a row with the caret at the start clear the @ target. The first
        // press records selectionStart 0; the second sees the recorded 0 and selectionEnd 0, drops
        // selectedGirl and resets the index to -1. Returning false lets the EditText still delete
        // text.
        binding?.inputMsg?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return false
                } else if (inputMsgSelectIndex == 0 && binding?.inputMsg?.selectionEnd == 0) {
                    selectedGirl = null
                    binding?.tvGirlSelect?.visibility = View.GONE
                    inputMsgSelectIndex = -1
                    return false
                }
                inputMsgSelectIndex = binding?.inputMsg?.selectionStart ?: -1
                return false
            }
        })

        binding?.inputMsg?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
                // Switches the send icon between its active and inactive images as the input
                // becomes non-empty or empty.
                if ((charSequence?.length ?: 0) > 0) {
                    binding?.send?.setImageResource(R.drawable.btn_send_msg)
                } else {
                    binding?.send?.setImageResource(R.drawable.btn_send_nomsg)
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        binding?.send?.singleClick { view: ImageView ->
            onSendMsgClick(
                this,
                view
            )
        }

        binding?.let { bindingNonNullVal ->
            bindingNonNullVal.ivFollowGirl1.singleClick { onFollowGirl1Click(this, it) }
            bindingNonNullVal.ivFollowGirl2.singleClick {
                onFollowGirl2Click(
                    this,
                    it
                )
            }

            // Join, invite and go-back buttons start hidden; removeGirlUpdate shows them for an
            // empty slot and updateGirlData hides them again.
            bindingNonNullVal.ivJoinGirl1.visibility = View.GONE
            bindingNonNullVal.ivJoinGirl1.singleClick { onJoinGirl1Click(this, it) }
            bindingNonNullVal.tvInviteGirl1.visibility = View.GONE
            bindingNonNullVal.tvInviteGirl1.singleClick { onInviteGirl1Click(this, it) }
            bindingNonNullVal.tvGoBackGirl1.visibility = View.GONE
            bindingNonNullVal.tvGoBackGirl1.singleClick { onGoBackGirl1Click(this, it) }

            bindingNonNullVal.ivJoinGirl2.visibility = View.GONE
            bindingNonNullVal.ivJoinGirl2.singleClick { onJoinGirl2Click(this, it) }
            bindingNonNullVal.tvInviteGirl2.visibility = View.GONE
            bindingNonNullVal.tvInviteGirl2.singleClick { onInviteGirl2Click(this, it) }
            bindingNonNullVal.tvGoBackGirl2.visibility = View.GONE
            bindingNonNullVal.tvGoBackGirl2.singleClick { onGoBackGirl2Click(this, it) }

            // Slot g1's more icon uses the companion handler while slot g2 uses the instance
            // method onGirl2MoreClick; both offer remove and switch.
            bindingNonNullVal.ivTopMoreGirl1.singleClick { onMoreGirl1Click(this, it) }
            bindingNonNullVal.ivTopMoreGirl2.singleClick { onGirl2MoreClick(it) }
        }

        // A row tap reads the slot's host at tap time, so the recipient follows later changes of
        // that slot.
        firstGiftAdapter = PkGiftAdapter(
            giftList,
            object : PkGiftAdapter.GiftClickListener {
                override fun onGiftClick(gift: GiftModel) {
                    currentToGiftUserInfo = threesomeJoinedResult?.g1Info
                    checkAvailableNumSendGift(gift, FeatureKeys.getExternalGift())
                }
            }
        )

        binding?.firstGiftRv?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding?.firstGiftRv?.adapter = firstGiftAdapter

        secondGiftAdapter = PkGiftAdapter(
            giftList,
            object : PkGiftAdapter.GiftClickListener {
                override fun onGiftClick(gift: GiftModel) {
                    currentToGiftUserInfo = threesomeJoinedResult?.g2Info
                    checkAvailableNumSendGift(gift, FeatureKeys.getExternalGift())
                }
            }
        )

        binding?.secondGiftRv?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding?.secondGiftRv?.adapter = secondGiftAdapter

        // Tapping a girl's gift row opens the full gift panel for that girl.
        binding?.firstGiftLayout?.singleClick { girlContainer1Click() }
        binding?.secondGiftLayout?.singleClick { girlContainer2Click() }

        // Tapping a host's @ label makes her the @ target of the next text message.
        binding?.tvGirlFirst?.singleClick { selectGirl1() }
        binding?.tvGirlSecond?.singleClick { selectGirl2() }

        // Loads the loading animation from assets with loops 0, and starts it only if the overlay
        // is still visible when decoding completes.
        SVGAParser(context).decodeFromAssets(
            "pk_call_loading.svga",
            object :
                SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    binding?.svgaThreesomeLoading?.setVideoItem(videoItem)
                    binding?.svgaThreesomeLoading?.loops = 0
                    if (binding?.clLoading?.visibility == View.VISIBLE) {
                        binding?.svgaThreesomeLoading?.stepToFrame(0, true)
                    }
                }

                override fun onError() {

                }
            }
        )

        // Draws the argument avatars now; initData redraws them if the server sends new ones.
        updateLoadingHead()

        // The loading overlay is hidden 1000 ms after setup, on the main thread.
        ThreadUtil.runOnMainThreadDelayed(
            { hideLoading() },
            1000L
        )

        // Rounds the local preview's corners with a 30f outline; clipToOutline makes the clip take
        // effect.
        binding?.textureUser?.outlineProvider = RoundOutlineProvider(
            30f
        )
        binding?.textureUser?.clipToOutline = true
    }

    /**
     * Menu for slot g2's more icon. Remove confirms in a popup and then kicks the current g2 host,
     * doing nothing if g2 is empty by then; switch replays a click on the g2 join button.
     */
    private fun onGirl2MoreClick(imageViewIt: ImageView) {
        activity?.let { activityIt ->
            PopuWindowsHint.showAnchoredMenu(activityIt, imageViewIt, { index ->
                // The menu's first item removes the host, the second switches to her.
                val menuItem = if (index == 0) SwitchActions.getRemove() else SwitchActions.getSwitch()
                when (menuItem) {
                    SwitchActions.remove -> {
                        val title =
                            resources.getString(R.string.threesome_remove_host_title)
                        val message =
                            resources.getString(R.string.threesome_remove_host_desc)
                        val okButton =
                            resources.getString(R.string.threesome_remove_host_ok)
                        val cancelButton =
                            resources.getString(R.string.threesome_remove_host_cancel)
                        val dialog = PopuWindowsHint.createPopu(activityIt, title, message,
                            okButton, cancelButton, {
                                val gInfo = threesomeJoinedResult?.g2Info ?: return@createPopu
                                kickThreesome(gInfo, "g2")
                            })
                        dialog?.showOn(imageViewIt, activityIt, "PKCallFragment ivTopMoreGirl2")
                    }

                    SwitchActions.getSwitch() -> {
                        binding?.ivJoinGirl2?.performClick()
                    }
                }
            })
        }
    }

    /**
     * Opens the full gift panel for the current g1 host; with g1 empty the panel gets no named
     * recipient and shows the generic text.
     */
    private fun girlContainer1Click() {
        showGiftPanDialog(threesomeJoinedResult?.g1Info)
    }

    private fun girlContainer2Click() {
        showGiftPanDialog(threesomeJoinedResult?.g2Info)
    }

    /**
     * Makes the g1 host the @ target shown in the input's label in her own color. The target is
     * cleared after sending, by the double delete at the start of the input, or when she leaves
     * the slot.
     */
    private fun selectGirl1() {
        binding?.tvGirlSelect?.text = threesomeJoinedResult?.g1Info?.nickname ?: ""
        binding?.tvGirlSelect?.setTextColor(Color.parseColor("#ffff3ef5"))
        binding?.tvGirlSelect?.visibility = View.VISIBLE
        selectedGirl = threesomeJoinedResult?.g1Info
    }

    private fun selectGirl2() {
        binding?.tvGirlSelect?.text = threesomeJoinedResult?.g2Info?.nickname ?: ""
        binding?.tvGirlSelect?.setTextColor(Color.parseColor("#ff64faff"))
        binding?.tvGirlSelect?.visibility = View.VISIBLE
        selectedGirl = threesomeJoinedResult?.g2Info
    }

    /**
     * Runs 1 s after initView; the join reply in initData also hides the overlay directly, without
     * stopping the animation.
     */
    private fun hideLoading() {
        binding?.svgaThreesomeLoading?.stopAnimation(true)
        binding?.clLoading?.visibility = View.GONE
    }

    /**
     * Asks for confirmation in a popup anchored at the hang-up icon; only OK ends the call through
     * goFinishHangOut.
     */
    private fun goHangOut(imageViewIt: ImageView) {
        activity?.let { activityIt ->
            val desc = resources.getString(R.string.threesome_verify_close__desc)
            val okButton = resources.getString(R.string.ok)
            val cancelButton = resources.getString(R.string.cancel)
            val dialog = PopuWindowsHint.createPopu(activityIt, "", desc, okButton, cancelButton, {
                goFinishHangOut()
            })
            dialog?.showOn(imageViewIt, activityIt, "PKCallFragment ivHangOut")
        }
    }

    private fun goFinishHangOut() {
        finish(quitReason = BackgroundModes.manually, quitReasonLog = ItemTypes.getTypeOne())
    }

    /**
     * Appends only when the chat adapter exists, then scrolls if the user is already near the end.
     */
    private fun insertMsg(msg: LiveMessage, isSend: Boolean) {
        if (binding?.chatList?.adapter != null) {
            val adapter = binding?.chatList?.adapter as PKCallChatAdapter
            adapter.insertMsg(msg, isSend)
            msgListScrollToBottom()
        }
    }

    /**
     * Asks the server to remove a host from the call and needs both tCallId and her udid. The slot
     * is cleared locally only after code 0; another code toasts the server message and a transport
     * error is ignored.
     */
    private fun kickThreesome(gUserInfo: UserInfo, gType: String) {
        DebugLogger.info(TAG, "kickThreesome")
        val tcallId = tCallId ?: return
        val gUdid = gUserInfo.udid ?: return
        ApiProvider.getApi().kickThreesome(tcallId, gUdid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0) {
                    removeGirlUpdate(gType)
                } else {
                    it.msg?.let { msgIt -> ToastUtils.showToast(msgIt) }
                }
            }, {})
    }

    /**
     * User status notifications are turned on for this login; without a roomId there is no login.
     */
    private fun loginRoom() {
        val config = ZegoRoomConfig()
        config.isUserStatusNotify = true
        roomId?.let { idIt->
            ZegoEngineHolder.loginRoom(idIt, config)
        }
    }

    /**
     * Leaves the room unless it equals the host room id recorded in CommonConfig, which stays
     * joined after this call ends.
     */
    private fun logoutRoom() {
        val curRoomId = roomId ?: return
        if (CommonConfig.getInstance().hostRoomId == curRoomId) {
            DebugLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:$curRoomId")
            return
        }
        engine?.logoutRoom(curRoomId)
    }

    /**
     * Posts the scroll so it runs after the insert is laid out. An unforced scroll follows only
     * when the last visible row is within the last three positions: with 20 rows, row 17 visible
     * scrolls to 19, row 16 does not.
     */
    private fun msgListScrollToBottom(isForceSrcoll: Boolean = false) {
        DebugLogger.info(TAG, "isForceSrcoll:$isForceSrcoll")
        binding?.chatList?.post {
            val recyclerView = binding?.chatList ?: return@post
            val adapter = recyclerView.adapter as PKCallChatAdapter
            if (isForceSrcoll) {
                recyclerView.scrollToPosition(adapter.itemCount - 1)
            } else {
                // Only follow new messages when the list is already near its end
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val isBottom = lastVisibleItemPosition >= adapter.itemCount - 3
                if (isBottom) {
                    recyclerView.scrollToPosition(adapter.itemCount - 1)
                }
            }
        }
    }

    /**
     * With permission granted, hasPermission becomes true at once. Otherwise a hint popup appears
     * after 500 ms: accepting runs the system request and reports its result, a denied request
     * opens app settings and finishes the call, and declining the hint finishes it too. Because
     * the prompt is delayed, previewUserCamera in onViewCreated sees hasPermission false in this
     * case.
     */
    private fun permissionCheck() {
        if (checkOrRequestPermission().not()) {
            runOnMainThreadDelayed({
                activity?.let { activityIt->
                    PopuWindowsHint.showPermissionHint(
                        activityIt,
                        {
                            val ss = SystemUtil.requiredPermissions()
                            // The spread passes the required permission array as varargs; the
                            // emitted result is true only when all of them are granted.
                            RxPermissions(this).request(*ss).subscribe { b1 ->
                                val jsonObject = JSONObject()
                                try {
                                    jsonObject.put("task_result", b1)
                                    UiLogHandler.getInstance().reportTask(Tasks.REQUEST_PERMISSION, jsonObject)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (!b1) {
                                    context?.let { SystemUtil.openAppSettings(it) }
                                    hasPermission = false
                                    finish(BackgroundModes.manually, ItemTypes.getTypeFive())
                                } else {
                                    hasPermission = true
                                }
                            }
                        }, {
                            hasPermission = false
                            finish(BackgroundModes.manually, ItemTypes.getTypeFive())
                        }
                    )
                }
            }, 500L)
        } else {
            hasPermission = true
        }
    }

    /**
     * Previews the local camera into textureUser in aspect-fill mode, only when hasPermission is
     * already true.
     */
    private fun previewUserCamera() {
        if (hasPermission) {
            val canvas =
                ZegoCanvas(binding?.textureUser!!)
            canvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreviewMain(canvas)
        }
    }

    /**
     * Reports the call end. callTime is whole seconds since startTime, so 125,400 ms elapsed gives
     * 125; without startTime, meaning no successful join, it returns before both the quit request
     * and the end event.
     */
    private fun quitThreesome(quitReason: String, quitReasonLog: Int) {
        // Call duration in seconds
        val callTime = (System.currentTimeMillis() - (startTime ?: return)) / 1000
        // The quit request needs tCallId and only toasts a server message on failure; the end
        // event below is logged either way.
        tCallId?.let { tCallId ->
            val userId = ChannelInfo.userId
            ApiProvider.getApi()
                .quitThreesome(tCallId, userId, callTime, quitReason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.code != 0) {
                            response.msg?.let { ToastUtils.showToast(it) }
                        }
                    },
                    { }
                )
        }

        var g1Udid = ""
        var g1Country = ""
        var g2Udid = ""
        var g2Country = ""
        threesomeJoinedResult?.let {
            g1Udid = it.g1Info?.udid ?: ""
            g1Country = it.g1Info?.country ?: ""
            g2Udid = it.g2Info?.udid ?: ""
            g2Country = it.g2Info?.country ?: ""
        }
        
        // The end event names whichever hosts hold the slots at release time, with empty strings
        // for an empty slot.
        SensorLogReporter.logThreesomeCallEnd(
            g1Udid, g1Country, g2Udid, g2Country, callTime, quitReasonLog
        )
    }

    /**
     * Single teardown path for hang-up, go-back, background, low coins and permission denial. The
     * order is: stop charging, the camera and the published stream; stop both host streams while
     * their infos still exist; leave the room; report the quit; stop polling. isRelease is set
     * last and checked first, so a second call returns at once.
     */
    private fun release(quitReason: String, quitReasonLog: Int) {
        DebugLogger.info(TAG, "release quitReason:$quitReason")
        if (isRelease) return

        consumeCoinStop()
        closeUserCamera()

        stopPushStream()

        threesomeJoinedResult?.g1Info?.streamerId?.let { stopPullStream(it) }
        threesomeJoinedResult?.g2Info?.streamerId?.let { stopPullStream(it) }

        logoutRoom()

        quitThreesome(quitReason, quitReasonLog)
        
        stopThreesomeRoomInfo()

        isRelease = true
    }

    /**
     * Clears one slot: hides her video and labels, shows the join and invite buttons, and shows
     * the other slot's go-back button only when the other slot is occupied. An @ target pointing
     * at her is dropped. Her stream is stopped before the info is nulled, because stopPullStream
     * needs the current info to match the stream id.
     */
    private fun removeGirlUpdate(roleType: String) {
        DebugLogger.info(TAG, "removeGirlUpdate roleType:$roleType")
        if (roleType == "g1") {
            binding?.textureGirl1?.visibility = View.GONE
            binding?.ivJoinGirl1?.visibility = View.VISIBLE
            binding?.tvInviteGirl1?.visibility = View.VISIBLE
            if (threesomeJoinedResult?.g2Info != null) {
                binding?.tvGoBackGirl2?.visibility = View.VISIBLE
            } else {
                binding?.tvGoBackGirl2?.visibility = View.GONE
            }
            
            binding?.tvConnectStatusGirl1?.visibility = View.GONE
            binding?.tvNicknameGirl1?.visibility = View.GONE
            binding?.ivFollowGirl1?.visibility = View.GONE
            binding?.ivTopMoreGirl1?.visibility = View.GONE
            
            binding?.firstGiftLayout?.visibility = View.GONE
            binding?.tvGirlFirst?.text = ""

            if (selectedGirl != null && threesomeJoinedResult?.g1Info?.udid == selectedGirl?.udid) {
                selectedGirl = null
                binding?.tvGirlSelect?.visibility = View.GONE
            }

            threesomeJoinedResult?.g1Info?.streamerId?.let { stopPullStream(it) }
            // Once g1Info is null, charging treats the slot as empty and the gift tip cannot start
            // until both slots are filled again.
            threesomeJoinedResult?.g1Info = null
        } else if (roleType == "g2") {
            binding?.textureGirl2?.visibility = View.GONE
            binding?.ivJoinGirl2?.visibility = View.VISIBLE
            binding?.tvInviteGirl2?.visibility = View.VISIBLE
            if (threesomeJoinedResult?.g1Info != null) {
                binding?.tvGoBackGirl1?.visibility = View.VISIBLE
            } else {
                binding?.tvGoBackGirl1?.visibility = View.GONE
            }

            binding?.tvConnectStatusGirl2?.visibility = View.GONE
            binding?.tvNicknameGirl2?.visibility = View.GONE
            binding?.ivFollowGirl2?.visibility = View.GONE
            binding?.ivTopMoreGirl2?.visibility = View.GONE

            binding?.secondGiftLayout?.visibility = View.GONE
            binding?.tvGirlSecond?.text = ""

            if (selectedGirl != null && threesomeJoinedResult?.g2Info?.udid == selectedGirl?.udid) {
                selectedGirl = null
                binding?.tvGirlSelect?.visibility = View.GONE
            }

            threesomeJoinedResult?.g2Info?.streamerId?.let { stopPullStream(it) }
            threesomeJoinedResult?.g2Info = null
        }
    }

    /**
     * Posts a follow notice for a host and inserts it locally only after code 0. The notice's
     * sender is threesomeJoinedResult.userInfo itself, whose nickname is overwritten with the
     * account nickname. Nothing is sent without both roomId and tCallId.
     */
    private fun sendFollowMsg(girlInfo: UserInfo?) {
        if (girlInfo == null) return
        val textMsg = girlInfo.nickname?.let { TextMessage(0, it) }
        val msg = LiveMessage().apply {
            messageType = LiveMessageKeys.follow
            senderInfo = threesomeJoinedResult?.userInfo
            senderInfo?.nickname = CommonConfig.AccountManager.getInstance().userNickname
            followUdid = girlInfo.udid
            followNickname = girlInfo.nickname
            textMessage = textMsg
        }

        roomId?.let { roomId ->
            tCallId?.let { tCallId ->
                ApiProvider.getApi()
                    .threesomeSendMsg(
                        tCallId, roomId,
                        CommonConfig.AccountManager.getInstance().userNickname,
                        girlInfo.udid ?: "",
                        LiveMessageKeys.follow,
                        msg.followNickname ?: ""
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            if (response.code == 0) {
                                insertMsg(msg, true)
                            } else {
                                response.msg?.let { ToastUtils.showToast(it) }
                            }
                        },
                        { }
                    )
            }
        }
    }

    /**
     * Sends the typed text with the current @ target. The lowercased copy is used only for the
     * vocabulary check, while the trimmed original is what is sent; a failed check returns and
     * keeps the input.
     */
    private fun sendMsg() {
        var msg = binding?.inputMsg?.text.toString().trim()
        msg = msg.lowercase()
        if (!TextHelper.isClean(msg)) {
            ToastUtils.showToast("Contains illegal vocabulary.")
            return
        }
        val textMessage = binding?.inputMsg?.text?.toString()?.let { TextMessage(0, it.trim()) }
        // 发送消息流程：1.组装消息对象 2.调用发送消息接口 3.成功后展示本地消息
        //第1步 组装消息对象
        val textMessageTemp = CommonConfig.AccountManager.getInstance().getGson()?.toJson(textMessage)
        val message = LiveMessage()
        message.messageType = LiveMessageKeys.text
        // Uses the call's own user info when present; otherwise builds sender info from the
        // account's id, nickname and avatar.
        if (threesomeJoinedResult?.userInfo != null) {
            message.senderInfo = threesomeJoinedResult?.userInfo
            message.senderInfo?.nickname =
                CommonConfig.AccountManager.getInstance().getUserNickname()
        } else {
            message.senderInfo = UserInfo()
            message.senderInfo?.udid =
                ChannelInfo.userId
            message.senderInfo?.nickname =
                CommonConfig.AccountManager.getInstance().getUserNickname()
            message.senderInfo?.avatar =
                CommonConfig.AccountManager.getInstance().getUserAvatar()
        }
        message.atUserInfo = selectedGirl
        message.textMessage = textMessage
        //第2步 调用发送消息接口
        if (textMessageTemp != null) {
            val roomId = this.roomId
            val tCallId = this.tCallId
            if (roomId != null && tCallId != null) {
                ApiProvider.getApi().threesomeSendMsg(
                    tCallId, roomId,
                    CommonConfig.AccountManager.getInstance().getUserNickname(), selectedGirl?.udid ?: "",
                    LiveMessageKeys.text, textMessageTemp
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: CommonResponse ->
                        if (result.code == 0) {
                            insertMsg(message, true)
                        } else {
                            result.msg?.let { ToastUtils.showToast(it) }
                        }
                    }) { throwable: Throwable? ->

                    }
            }
        } else {
            ToastUtils.showToast("empty msg")
        }
        // 清空输入框
        binding?.inputMsg?.setText("")
        // The input and @ target are cleared once the vocabulary check passes, whether or not the
        // request succeeds; the local message appears only on code 0.
        binding?.tvGirlSelect?.visibility = View.GONE
        selectedGirl = null
    }

    /**
     * Sends a single gift (giftNum 1, so totalCoins equals the unit price) to
     * currentToGiftUserInfo as a room message. On code 0 it reports the spend, plays the animation
     * and inserts the message; another code toasts the server message.
     */
    @SuppressWarnings("CheckResult")
    private fun sendGift(gift: GiftModel, sourceChannel: String) {
        val giftMessage = GiftMessage()
        giftMessage.giftId = gift.id.toInt()
        giftMessage.giftName = gift.name
        giftMessage.coins = gift.coins
        giftMessage.giftNum = 1
        giftMessage.costType = gift.costType
        giftMessage.totalCoins = giftMessage.coins * giftMessage.giftNum
        // 礼物消息转 json
        val giftMessageTemp =
            CommonConfig.AccountManager.getInstance().getGson()?.toJson(giftMessage)
        // 构建消息对象
        val message = LiveMessage()
        message.messageType = LiveMessageKeys.gift
        if (threesomeJoinedResult?.userInfo != null) {
            message.senderInfo = threesomeJoinedResult?.userInfo
        } else {
            message.senderInfo = UserInfo()
            message.senderInfo?.udid = ChannelInfo.userId
            message.senderInfo?.nickname =
                CommonConfig.AccountManager.getInstance().getUserNickname()
            message.senderInfo?.avatar =
                CommonConfig.AccountManager.getInstance().getUserAvatar()
        }
        message.giftMessage = giftMessage
        message.receiverInfo = currentToGiftUserInfo

        val roomId = this.roomId
        val tCallId = this.tCallId
        // No request is made without the serialized gift, roomId or tCallId.
        if (giftMessageTemp != null && roomId != null && tCallId != null) {
            ApiProvider.getApi().threesomeSendMsg(
                tCallId, roomId,
                CommonConfig.AccountManager.getInstance().getUserNickname(), currentToGiftUserInfo?.udid ?: "",
                LiveMessageKeys.gift, giftMessageTemp
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commonResponse: CommonResponse ->
                    if (commonResponse.code == 0) {
                        val consumeLogModel = getConsumeLogModel()
                        consumeLogModel.source_channel = EventKeys.threesomeCallGift
                        consumeLogModel.num = gift.coins

                        SensorLogReporter.reportConsume(consumeLogModel)

                        // 展示礼物动画
                        showGiftAnimation(message)
                        // 展示礼物消息
                        insertMsg(message, true)
                    } else {
                        commonResponse.msg?.let { ToastUtils.showToast(it) }
                    }
                })
                { }
        }

        // 埋点 发送礼物
        val receiver = currentToGiftUserInfo
        // The gift analytics event is logged before any reply and even when no request was made.
        SensorLogReporter.logGiftDuringThreesome(
            receiver?.udid ?: "",
            receiver?.country ?: "",
            gift.name ?: "",
            sourceChannel
        )

        // Cleared so the next row tap, chat item or panel has to set the recipient again.
        currentToGiftUserInfo = null
    }

    /**
     * Opens a new gift panel for a recipient or for none. The keyboard is hidden first; the header
     * shows her name and avatar, and the send-to text names her or falls back to a generic line
     * when userInfo is null. A pick goes through the usual checks with isGiftPop true and then
     * closes the panel.
     */
    fun showGiftPanDialog(userInfo: UserInfo? = null) {
        currentToGiftUserInfo = userInfo
        activity?.let {
            KeyboardHelper.hideKeyboard(it)
        }
        // 初始化礼物面板
        giftPanDialog = GiftPanDialog2.newInstance(
            ContextProvider.giftPanelType()
        )

        giftPanDialog?.setCgName(userInfo?.nickname)
        giftPanDialog?.setCgAvatar(userInfo?.avatar)

        giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
            /**
             * 礼物点击处理逻辑
             */
            override fun onGiftSelected(gift: GiftModel) {
                checkAvailableNumSendGift(gift, FeatureKeys.getGiftPanel(), true)
                giftPanDialog?.dismissAllowingStateLoss()
            }
        })

        if (userInfo != null) {
            giftPanDialog?.setSendToGirlText(
                String.format(
                    resources.getString(R.string.popu_gift_pan_tv3),
                    userInfo.nickname
                ))
        } else {
            giftPanDialog?.setSendToGirlText(
                resources.getString(R.string.popu_gift_pan_tv1))
        }

        giftPanDialog?.updateCoins("")
        giftPanDialog?.show(
            childFragmentManager,
            "GiftPanDialog2 PKCallFragment"
        )
    }

    /**
     * 展示礼物动画
     */
    private fun showGiftAnimation(message: LiveMessage) {
        // Only gift messages with a gift name animate: the gift is looked up by name, given the
        // message's lucky ids and count (1 when absent), and passed to the big animation.
        if (message.messageType == LiveMessageKeys.gift) {
            val giftMessage =
                message.giftMessage
            if (giftMessage != null) {
                val giftModel: GiftModel? =
                    giftMessage.giftName?.let {
                        GiftImageLoader.copyGiftByName(it)
                    }

                giftModel?.realLuckyGiftIds = giftMessage.realLuckyGiftIds
                giftModel?.giftNum = message.giftMessage?.giftNum ?: 1
                giftModel?.let {
                    showBigGiftMp4Animation(it)
                }
            }
        }
    }

    /**
     * 播放大礼物 mp4 动画
     */
    internal fun showBigGiftMp4Animation(giftModel: GiftModel?): Boolean {
        // Plays only for a named gift that GiftImageLoader reports as cached, and only while the
        // activity is alive. Returns true once a show was attempted, even if showing threw and was
        // reported; false means nothing played.
        if (giftModel?.name?.isNotEmpty() == true && GiftImageLoader.isGiftCached(giftModel.name ?: "")) {
            if (this.activity?.isFinishing == false && this.activity?.isDestroyed == false) {
                try {
                    val giftAnimDialog = GiftAnimDialog.newInstance(
                        giftModel.name!!
                    )
                    giftAnimDialog.show(childFragmentManager, "GiftAnimDialog showBigGiftMp4Animation")
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(e)
                }
                return true
            }
        }
        return false
    }

    /**
     * 播放大 Lucky 礼物动画
     */
    private fun showBigLuckyAnimation(message: LiveMessage, giftModel: GiftModel?): Boolean {
        // Plays only for the three big lucky gift names, with a listener that gets the gift, the
        // message and this fragment. Same alive check and return rule as showBigGiftMp4Animation,
        // but no cache check.
        if (giftModel?.name?.isNotEmpty() == true &&
            (giftModel.name == AnimTypeKeys.firstBigLuckyGiftName() || giftModel.name == AnimTypeKeys.secondBigLuckyGiftName() ||
                    giftModel.name == AnimTypeKeys.thirdBigLuckyGiftName())
        ) {
            // Lucky 礼物气泡，大lucky礼物
            if (this.activity?.isFinishing == false && this.activity?.isDestroyed == false) {
                val giftAnimDialog = GiftAnimDialog.newInstance(
                    giftModel.name!!
                )
                giftAnimDialog.setListener(GiftAnimListener(
                    giftModel,
                    message, this
                ))
                try {
                    giftAnimDialog.show(childFragmentManager, "GiftAnimDialog showBigLuckyAnimation")
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(e)
                }
                return true
            }
        }
        return false
    }

    /**
     * Plays the gift tip once both slots are filled. The first call moves IDLE to SHOWING; with a
     * slot empty it returns, and updateGirlData calls it again on each later slot update while the
     * status stays SHOWING. When it runs it fades in the tip for 1000 ms, then bounces both picks.
     */
    fun showGiftTipAnim() {
        if (showGiftTipAnimStatus == GiftTipStatus.IDLE) {
            showGiftTipAnimStatus = GiftTipStatus.SHOWING
        }

        if (threesomeJoinedResult?.g1Info == null || threesomeJoinedResult?.g2Info == null || showGiftTipAnimStatus == GiftTipStatus.DONE) {
            return
        }

        binding?.giftAnimLayout?.visibility = View.VISIBLE
        binding?.giftAnimLayout?.bringToFront()

        binding?.animPick1?.alpha = 0f
        binding?.animTip?.alpha = 0f
        binding?.animPick2?.alpha = 0f
        binding?.animPick1?.animate()?.alpha(1.0f)?.setDuration(1000)
        binding?.animTip?.animate()?.alpha(1.0f)?.setDuration(1000)
        binding?.animPick2?.animate()?.alpha(1.0f)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // 创建一个上下往返移动的动画
                val animation =
                    TranslateAnimation(
                        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.2f
                    )
                // Seven repeats in reverse mode give eight 500 ms passes: four down-and-back trips
                // of 20% of the view's height, 4 s in all, ending where they started.
                animation.repeatCount = 7
                animation.repeatMode = Animation.REVERSE
                animation.duration = 500 // 动画持续时间为0.5秒

                // 确保动画在执行结束后保持其最终状态
                animation.fillAfter = true

                // 设置动画监听器
                animation.setAnimationListener(PKCallAnimationListener(this@PKCallFragment, animation))

                binding?.animPick1?.startAnimation(animation)
                binding?.animPick2?.startAnimation(animation)
            }
        })?.setDuration(1000)
        // DONE is set as soon as the animations are queued, not when they finish.
        showGiftTipAnimStatus = GiftTipStatus.DONE
    }

    /**
     * Hides the keyboard, records page names for analytics and opens the VIP page with the
     * privilege type and buy reason as extras.
     */
    private fun showVipBuyPop(
        privilegeType: String,
        buyReason: String = "",
        authorId: String = "",
        authorCountry: String = ""
    ) {
        activity?.let {
            KeyboardHelper.hideKeyboard(it)

            SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
            SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())

            val intent = Intent(context, AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG2", privilegeType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        }
    }

    /**
     * Polls room info every 10 s while the timer lives. callId "-1" ends the call; a reply for
     * this call updates each slot whose udid differs from the local one, clearing it when the
     * server has none or stopping the old stream and swapping in the new host otherwise; other
     * call ids and errors are ignored. Example: local g2 "x", server g2 null gives
     * removeGirlUpdate("g2").
     */
    private fun startThreesomeRoomInfo() {
        // A cancelled but non-null timer also blocks a restart; onDestroyView nulls it.
        if (roomInfoTimer != null) {
            return
        }

        roomInfoTimer = object : CountDownTimer(Long.MAX_VALUE, 10 * 1000L) {
            override fun onFinish() {}

            override fun onTick(l: Long) {
                val api: Api = ApiProvider.getApi()
                api.roomInfoThreesome(tCallId ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { newRoomInfo ->
                        when (newRoomInfo.callId) {
                            "-1" -> {
                                finish(
                                    BackgroundModes.manually,
                                    ItemTypes.getTypeOne()
                                )
                            }
                            tCallId -> {
                                if (threesomeJoinedResult?.g1Info?.udid != newRoomInfo.g1Info?.udid) {
                                    if (newRoomInfo.g1Info == null) {
                                        DebugLogger.error(TAG, "roomInfo g1Info==null")
                                        removeGirlUpdate("g1")
                                    } else {
                                        threesomeJoinedResult?.g1Info?.streamerId?.let { stopPullStream(it) }
                                        threesomeJoinedResult?.g1Info = newRoomInfo.g1Info

                                        DebugLogger.error(TAG, "roomInfoThreesome updateGirlData g1")
                                        updateGirlData(newRoomInfo.g1Info, "g1")
                                    }

                                }

                                if (threesomeJoinedResult?.g2Info?.udid != newRoomInfo.g2Info?.udid) {
                                    if (newRoomInfo.g2Info == null) {
                                        DebugLogger.error(TAG, "roomInfo g2Info==null")
                                        removeGirlUpdate("g2")
                                    } else {
                                        threesomeJoinedResult?.g2Info?.streamerId?.let { stopPullStream(it) }
                                        threesomeJoinedResult?.g2Info = newRoomInfo.g2Info

                                        DebugLogger.error(TAG, "roomInfoThreesome updateGirlData g2")
                                        updateGirlData(newRoomInfo.g2Info, "g2")
                                    }
                                }

                            }
                        }
                    }, Consumer {})
            }
        }
        roomInfoTimer?.start()
    }

    /**
     * Stops playing a stream and hides the connecting label of whichever slot currently owns it;
     * callers stop the stream before changing the slot's info so the label match still works.
     */
    private fun stopPullStream(streamId: String) {
        engine?.stopPlayingStream(streamId)

        if (streamId == threesomeJoinedResult?.g1Info?.streamerId) {
            binding?.tvConnectStatusGirl1?.visibility = View.GONE
        }

        if (streamId == threesomeJoinedResult?.g2Info?.streamerId) {
            binding?.tvConnectStatusGirl2?.visibility = View.GONE
        }
    }

    /**
     * Cancels without nulling the timer, so startThreesomeRoomInfo does not create a new one
     * afterwards.
     */
    private fun stopThreesomeRoomInfo() {
        roomInfoTimer?.cancel()
    }
    /**
     * Shows the calling state for a g1 invite. Earlier hide and timeout tasks are cancelled, a new
     * 15 s task shows the rejected state if nobody joins, and the invited host's first avatar
     * loads beside a looping wave animation. The timeout task nulls its own field after running.
     */
    private fun threesomeCallingShow1(girl: Girl?) {

        threesomeRejectedHideRunnableRemove1()
        threesomeRejectedTimeoutRunnableRemvoe1()

        threesomeRejectedTimeoutRunnable1 = Runnable {
            threesomeRejectedShow1()
            threesomeRejectedTimeoutRunnable1 = null
        }
        // Runs on the main thread, where it touches the status views.
        ThreadUtil.runOnMainThreadDelayed(threesomeRejectedTimeoutRunnable1!!, 15 * 1000L)

        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl?.avatarList?.get(0)?.url,
            girl?.authorId,
            girl?.avatarList,
            binding?.ivThreesomeInviteHead1!!,
            RequestOptions().transform(CircleCropTransform(AppManager.appContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round),
            DrawableTransitionOptions.withCrossFade()
        )

        binding?.clThreesomeStatus1?.visibility = View.VISIBLE
        binding?.tvThreesomeStatus1?.textResource = R.string.threesome_status_calling

        SVGAParser(context).decodeFromAssets(
            "sound_wave.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    binding?.svgaThreesomeStatusWaiting1?.setVideoItem(videoItem)
                    binding?.svgaThreesomeStatusWaiting1?.loops = 0
                    if (binding?.svgaThreesomeStatusWaiting1?.visibility == View.VISIBLE) {
                        binding?.svgaThreesomeStatusWaiting1?.stepToFrame(0, true)
                    }
                }

                override fun onError() {

                }
            }
        )
        binding?.svgaThreesomeStatusWaiting1?.visibility = View.VISIBLE
        binding?.ivThreesomeRejected1?.visibility = View.GONE
    }

    /**
     * 移除女孩超时未处理邀请的任务
     */
    private fun threesomeRejectedTimeoutRunnableRemvoe1() {
        // Cancels the pending no-answer task; called when the host joins, on rejection, before a
        // new invite and when the screen ends.
        threesomeRejectedTimeoutRunnable1?.let {
            ThreadUtil.cancelMainTask(it)
            threesomeRejectedTimeoutRunnable1 = null
        }
    }

    private fun threesomeRejectedTimeoutRunnableRemvoe2() {
        threesomeRejectedTimeoutRunnable2?.let {
            ThreadUtil.cancelMainTask(it)
            threesomeRejectedTimeoutRunnable2 = null
        }
    }

    /**
     * 显示正在呼叫女孩的状态
     */
    private fun threesomeCallingShow2(girl: Girl?) {
        // Slot g2 mirror of threesomeCallingShow1 with the same 15 s timeout.
        threesomeRejectedHideRunnableRemove2()
        threesomeRejectedTimeoutRunnableRemvoe2()
        threesomeRejectedTimeoutRunnable2 = Runnable {
            threesomeRejectedShow2()
            threesomeRejectedTimeoutRunnable2 = null
        }
        ThreadUtil.runOnMainThreadDelayed(threesomeRejectedTimeoutRunnable2!!, 15000L)
        //加载女孩头像
        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl?.avatarList?.get(0)?.url,
            girl?.authorId,
            girl?.avatarList,
            binding!!.ivThreesomeInviteHead2,
            com.bumptech.glide.request.RequestOptions()
                .transform(CircleCropTransform(AppManager.appContext))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round),
            com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()
        )

        binding?.clThreesomeStatus2?.visibility = View.VISIBLE
        binding?.tvThreesomeStatus2?.textResource = R.string.threesome_status_calling
        SVGAParser(context).decodeFromAssets("sound_wave.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                binding?.svgaThreesomeStatusWaiting2?.setVideoItem(videoItem)
                binding?.svgaThreesomeStatusWaiting2?.loops = 0
                if (binding?.svgaThreesomeStatusWaiting2?.visibility == View.VISIBLE) {
                    binding?.svgaThreesomeStatusWaiting2?.stepToFrame(0, true)
                }
            }
            override fun onError() {}
        })
        binding?.svgaThreesomeStatusWaiting2?.visibility = View.VISIBLE
        binding?.ivThreesomeRejected2?.visibility = View.GONE
    }

    private fun threesomeRejectedHideRunnableRemove1() {
        threesomeRejectedHideRunnable1?.let {
            ThreadUtil.cancelMainTask(it)
            threesomeRejectedHideRunnable1 = null
        }
    }

    /**
     * 移除女孩拒绝邀请隐藏任务
     */
    private fun threesomeRejectedHideRunnableRemove2() {
        threesomeRejectedHideRunnable2?.let {
            ThreadUtil.cancelMainTask(it)
            threesomeRejectedHideRunnable2 = null
        }
    }

    /**
     * 显示女孩拒绝邀请状态
     */
    private fun threesomeRejectedShow1() {
        // Shows rejection in slot g1, from the peer command or the 15 s timeout. The badge hides
        // after 2 s or on tap, the slot is reset through removeGirlUpdate, and the pending invite
        // and its timeout are cleared so a new invite can be made.
        AppLogger.info(TAG, "threesomeRejectedShow1")
        binding?.tvThreesomeStatus1?.textResource = R.string.threesome_status_rejected
        binding?.svgaThreesomeStatusWaiting1?.stopAnimation()
        binding?.svgaThreesomeStatusWaiting1?.visibility = View.GONE
        binding?.ivThreesomeRejected1?.visibility = View.VISIBLE
        if (threesomeRejectedHideRunnable1 != null) {
            threesomeRejectedHideRunnableRemove1()
        }
        threesomeRejectedHideRunnable1 = Runnable {
            binding?.clThreesomeStatus1?.visibility = View.GONE
            threesomeRejectedHideRunnable1 = null
        }
        ThreadUtil.runOnMainThreadDelayed(threesomeRejectedHideRunnable1!!, 2000)
        binding?.ivThreesomeRejected1?.let { v ->
            ViewClickUtils.singleClick(v) {
                binding?.clThreesomeStatus1?.visibility = View.GONE
            }
        }
        binding?.tvConnectStatusGirl1?.visibility = View.GONE
        removeGirlUpdate("g1")
        invitingGirl1 = null
        threesomeRejectedTimeoutRunnableRemvoe1()
    }

    /**
     * 显示女孩拒绝邀请状态
     */
    private fun threesomeRejectedShow2() {
        // Slot g2 mirror of threesomeRejectedShow1.
        AppLogger.info(TAG, "threesomeRejectedShow2")
        binding?.tvThreesomeStatus2?.textResource = R.string.threesome_status_rejected
        binding?.svgaThreesomeStatusWaiting2?.stopAnimation()
        binding?.svgaThreesomeStatusWaiting2?.visibility = View.GONE
        binding?.ivThreesomeRejected2?.visibility = View.VISIBLE
        if (threesomeRejectedHideRunnable2 != null) {
            threesomeRejectedHideRunnableRemove2()
        }
        threesomeRejectedHideRunnable2 = Runnable {
            binding?.clThreesomeStatus2?.visibility = View.GONE
            threesomeRejectedHideRunnable2 = null
        }
        ThreadUtil.runOnMainThreadDelayed(threesomeRejectedHideRunnable2!!, 2000)
        binding?.ivThreesomeRejected2?.let { v ->
            ViewClickUtils.singleClick(v) {
                binding?.clThreesomeStatus2?.visibility = View.GONE
            }
        }
        binding?.tvConnectStatusGirl2?.visibility = View.GONE
        removeGirlUpdate("g2")
        invitingGirl2 = null
        threesomeRejectedTimeoutRunnableRemvoe2()
    }

    /**
     * app进入后台
     */
    private fun toAppBackground() {
        finish(BackgroundModes.appBackground, ItemTypes.getTypeZero())
    }

    /**
     * 跳转至播放界面
     */
    private fun toPlayVideoActivity(
        curGirl: Girl?
    ) {
        // Opens the host's video page with no video index. The author id falls back to her udid
        // when blank, and the udid falls back to her author id when blank.
        AppLogger.info(TAG, "toPlayVideoActivity")
        val intent = Intent(context, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, curGirl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, pageUrl)
        intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "chatGirl")
        if (curGirl?.authorId?.isNotBlank() == true) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, curGirl?.authorId)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, curGirl!!.udid)
        }
        if (curGirl?.udid?.isNotBlank() == true) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, curGirl?.udid)
        } else {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, curGirl?.authorId)
        }
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, pageUrl)
        startActivity(intent)
    }

    /**
     * RxBus handler: the background notice ends the call only if the app is still not in the
     * foreground when it arrives.
     */
    @Subscribe(tags = [Tag("NOTIFY_APP_BACKGROUND")], thread = EventThread.MAIN_THREAD)
    fun AppBackground(homeKeyEvent: String) {
        if (!AppManager.isAppInForeground()) {
            toAppBackground()
        }
    }

    /**
     * Public end of the call: releases, finishes the activity, then cancels the four pending
     * invite tasks so none fires after the screen is gone.
     */
    fun finish(quitReason: String, quitReasonLog: Int) {
        release(quitReason, quitReasonLog)

        activity?.finish()

        threesomeRejectedHideRunnableRemove1()
        threesomeRejectedHideRunnableRemove2()
        threesomeRejectedTimeoutRunnableRemvoe1()
        threesomeRejectedTimeoutRunnableRemvoe2()
    }

    /**
     * Keeps the screen on for the call, cleared in onDestroyView, and reads the arguments.
     * Bundle.getInt gives 0 for a missing key, so the fallback 1 for consumeTimeNode applies only
     * when there are no arguments at all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        keyboardHeightProvider = KeyboardHeightProvider(activity)
        tCallId = arguments?.getString(ARG_TCALLID)
        roomId = arguments?.getString(ARG_ROOMID)
        userUdid = arguments?.getString(ARG_USERUDID)
        streamId = arguments?.getString(ARG_STREAMID)
        avatar1 = arguments?.getString(ARG_AVATAR1)
        avatar2 = arguments?.getString(ARG_AVATAR2)
        consumeTimeNode = arguments?.getInt(ARG_1V1_REMAIN_TIME) ?: 1

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPkCallBinding.inflate(inflater, container, false)
        val binding = this.binding ?: return null
        return binding.root
    }

    /**
     * Cleans up the follow module, gift-tip and poll timers, keyboard provider, event handler,
     * camera, charging, keep-screen-on flag and invite tasks. Streams and room login are handled
     * by release.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        followModule?.release()

        cancelGiftTipTimer()
        stopThreesomeRoomInfo()
        roomInfoTimer = null
        keyboardHeightProvider?.close()
        CommonConfig.getInstance().unregisterEventHandler(eventHandler)

        closeUserCamera()

        consumeCoinStop()

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        threesomeRejectedHideRunnableRemove1()
        threesomeRejectedHideRunnableRemove2()
        threesomeRejectedTimeoutRunnableRemvoe1()
        threesomeRejectedTimeoutRunnableRemvoe2()
    }

    /**
     * Draws both loading avatars as circles with a colored ring of width 2 and a blurred
     * placeholder; skips when not attached to an activity.
     */
    private fun updateLoadingHead() {
        val ctx = activity ?: return
        Glide.with(ctx).load(CacheKeyGlideUrl(avatar1))
            .placeholder(R.drawable.girl_blur_round)
            .transform(CircleCropTransform(AppManager.appContext, 2, Color.parseColor("#A89AFF")))
            .into(binding?.ivLoadingGirl1!!)
        Glide.with(ctx).load(CacheKeyGlideUrl(avatar2))
            .placeholder(R.drawable.girl_blur_round)
            .transform(CircleCropTransform(AppManager.appContext, 2, Color.parseColor("#FABBFF")))
            .into(binding?.ivLoadingGirl2!!)
    }

    /**
     * A positive height lifts the chat bar and list by the keyboard height plus xHeight and
     * focuses the input; zero or negative drops them back and stores the absolute value in
     * xHeight. Example: a hide report of -48 followed by a show of 800 moves both up by 848.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        val binding = this.binding
        if (height > 0) {

            isKeyboardShow = true
            binding?.etFake?.visibility = View.GONE
            binding?.chatLayout?.visibility = View.VISIBLE
            binding?.chatLayout?.animate()?.translationY(-(height + xHeight + 0f))
                ?.setDuration(0)?.start()
            binding?.chatList?.animate()?.translationY(-(height + xHeight + 0f))?.setDuration(0)?.start()
            binding?.inputMsg?.requestFocus()
        } else {
            isKeyboardShow = false
            binding?.etFake?.visibility = View.VISIBLE
            xHeight = abs(height)
            binding?.chatLayout?.visibility = View.GONE
            binding?.chatLayout?.animate()?.translationY(0f)?.start()
            binding?.chatList?.animate()?.translationY(0f)?.start()
        }
    }
    override fun onPause() {
        keyboardHeightProvider?.setListener(null)
        super.onPause()
    }
    /**
     * Fills one slot with a host. The slot's pending invite and timeout are cleared, the calling
     * overlay is hidden, name, more icon and gift row are shown, and the follow icon appears only
     * if she is not followed. Her stream is pulled when she has a streamerId and a roomId exists;
     * the join, invite and other slot's go-back buttons are then hidden.
     */
    private fun updateGirlData(girlInfo: UserInfo?, roleType: String) {
        if (roleType == "g1") {
            invitingGirl1 = null;
            /** Remove callback */
            threesomeRejectedTimeoutRunnableRemvoe1()

            val binding = this.binding
            binding?.svgaThreesomeStatusWaiting1?.stopAnimation()
            binding?.svgaThreesomeStatusWaiting1?.visibility = View.GONE
            binding?.clThreesomeStatus1?.visibility = View.GONE
            binding?.tvNicknameGirl1?.text = girlInfo?.nickname
            binding?.tvNicknameGirl1?.visibility = View.VISIBLE
            binding?.ivTopMoreGirl1?.visibility = View.VISIBLE
            binding?.firstGiftLayout?.visibility = View.VISIBLE
            if (girlInfo?.followed == true) {
                binding?.ivFollowGirl1?.visibility = View.GONE
            } else {
                binding?.ivFollowGirl1?.visibility = View.VISIBLE
            }
            // 拉流
            val streamId = girlInfo?.streamerId
            val roomId = this.roomId
            if (streamId != null && roomId != null) {
                pullStream(streamId, roomId, roleType)
            }
            binding?.tvGirlFirst?.text = "@" + girlInfo?.nickname
            binding?.ivJoinGirl1?.visibility = View.GONE
            binding?.tvInviteGirl1?.visibility = View.GONE
            // The other slot's go-back button is offered only while this slot is empty, so filling
            // this slot hides it.
            binding?.tvGoBackGirl2?.visibility = View.GONE
        } else if (roleType == "g2") {
            invitingGirl2 = null;
            /** Remove callback */
            threesomeRejectedTimeoutRunnableRemvoe2()

            val binding = this.binding
            binding?.svgaThreesomeStatusWaiting2?.stopAnimation()
            binding?.svgaThreesomeStatusWaiting2?.visibility = View.GONE
            binding?.clThreesomeStatus2?.visibility = View.GONE
            binding?.tvNicknameGirl2?.text = girlInfo?.nickname
            binding?.tvNicknameGirl2?.visibility = View.VISIBLE
            binding?.ivTopMoreGirl2?.visibility = View.VISIBLE
            binding?.secondGiftLayout?.visibility = View.VISIBLE
            if (girlInfo?.followed == true) {
                binding?.ivFollowGirl2?.visibility = View.GONE
            } else {
                binding?.ivFollowGirl2?.visibility = View.VISIBLE
            }
            // 拉流
            val streamId = girlInfo?.streamerId
            val roomId = this.roomId
            if (streamId != null && roomId != null) {
                pullStream(streamId, roomId, roleType)
            }
            binding?.tvGirlSecond?.text = "@" + girlInfo?.nickname
            binding?.ivJoinGirl2?.visibility = View.GONE
            binding?.tvInviteGirl2?.visibility = View.GONE
            binding?.tvGoBackGirl1?.visibility = View.GONE
        }

        // The tip runs after either slot updates, but only while the status equals
        // SHOWING.
        if (showGiftTipAnimStatus == GiftTipStatus.SHOWING) {
            showGiftTipAnim()
        }
    }

  /**
   * Refreshes the coin count and reattaches the keyboard listener removed in onPause.
   */
  override fun onResume() {
    super.onResume()
    binding?.tvCoinNum?.text = "${CommonConfig.AccountManager.getInstance().getCoins()}"
    keyboardHeightProvider?.setListener(this)
  }

  /**
   * Order: permission check, engine and handler, join request, views, room login, camera preview,
   * then publishing the user's stream when an id was passed. The join reply arrives later on the
   * main thread, after the views exist.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    permissionCheck()
    initSDK()
    initData()
    initView()

    loginRoom()
    previewUserCamera()
    streamId?.let { pushStream(it) }
  }

  /**
   * Not an override; the host activity has to forward focus changes so the keyboard provider
   * starts once the window has focus.
   */
  fun onWindowFocusChanged(hasFocus: Boolean) {
    if (hasFocus) {
      keyboardHeightProvider?.start()
    }
  }

  /**
   * Plays a host's stream into her slot's texture with aspect fill in the given room, showing the
   * connecting label until onPlayerRenderVideoFirstFrame hides it. Any roleType other than "g1"
   * goes to slot g2; the small video layer is selected and speaker and microphone are unmuted.
   */
  fun pullStream(streamId: String, roomId: String, roleType: String) {
    DebugLogger.info(TAG, "pull StreamId:$streamId")
    val playView: ZegoCanvas
    if (roleType == "g1") {
      playView = ZegoCanvas(binding?.textureGirl1!!)
      binding?.tvConnectStatusGirl1?.visibility = View.VISIBLE
    } else {
      playView = ZegoCanvas(binding?.textureGirl2!!)
      binding?.tvConnectStatusGirl2?.visibility = View.VISIBLE
    }
    playView.viewMode = ZegoViewMode.ASPECT_FILL
    val config = ZegoPlayerConfig()
    config.roomID = roomId
    engine?.startPlayingStream(streamId, playView, config)
    // Important: Choose whether to play the first level bitrate or the second level bitrate
    engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType)
    engine?.muteSpeaker(false)
    engine?.muteMicrophone(false)
  }

  /**
   * Publishes the user's stream on the main channel into the account manager's room id rather than
   * this fragment's roomId; an empty id only shows a debug toast.
   */
  fun pushStream(streamId: String) {
    if (streamId.isEmpty()) {
      ToastUtils.showIfDebug("push StreamId is empty")
      return
    }
    val config = ZegoPublisherConfig()
    config.roomID = CommonConfig.AccountManager.getInstance().getRoomId()
    engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
    ToastUtils.showIfDebug("push StreamId:$streamId")
    DebugLogger.info(TAG, "push StreamId:$streamId")
  }

  /**
   * Maps the buy type to popup texts: "coinsBuyGift" picks the gift strings and reason
   * buy_live_gift, anything else the video-call strings and unlock_live_video. isGiftPop reaches
   * the click callback.
   */
  fun showBuyPop(
    myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean,
    author_id: String, girlIconUrl: String, isGiftPop: Boolean = false
  ) {

    showBuyVipAndCoins(
      productType, 0,
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv21) else resources.getString(
        R.string.Buy_Vip_And_Coins_tv22
      ),
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv23) else resources.getString(
        R.string.Buy_Vip_And_Coins_tv24
      ),
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv25) else "",
      if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video",
      author_id, girlIconUrl, "",
      if (myBuyType == "coinsBuyGift") resources.getString(R.string.Buy_Vip_And_Coins_tv27) else resources.getString(
        R.string.Buy_Vip_And_Coins_tv28
      ),
      myBuyType,
      ShowBuyPopClickCallBack(isGiftPop, this@PKCallFragment),
      ShowBuyPopBuyCallback()
    )
  }

  override fun showError() {
  }

  /**
   * Shows the purchase popup at the bottom of the screen through ivTopBg's window, where 80 is
   * Gravity.BOTTOM, and does nothing while the activity is finishing or destroyed. On dismiss the
   * window is reset, and if the call was already released, as after running out of coins, the
   * screen finishes. A failure to show is swallowed.
   */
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
    buyCallBack: BillingRepository.BuyCallBack
  ) {
    if (activity?.isFinishing!! || activity?.isDestroyed!!) return

    val popup: BuyEasyPopupNew? = ViewUtils.showBuyEasyPopup(
      activity!!,
      "view_play",
      type,
      index,
      buyType,
      clickCallBack,
      object : ViewUtils.PopDismissListener {
        override fun onDismiss() {
          resetWindow()
          if (isRelease) {
            finish(BackgroundModes.manually, ItemTypes.getTypeThree())
          }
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
      extraInfo = ""
    )
    popup?.let {
      try {
        it.showAtLocation(binding?.ivTopBg!!, 80, 0, 0)
      } catch (e: Throwable) {
      }
    }
  }


  @Subscribe(tags = [Tag("LIVE_ROOM_SPECIFIES_SEND_GIRL_GIFT")], thread = EventThread.MAIN_THREAD)
  fun showSpecifyGiftPanAction(info: Girl?) {
    info?.let {
      showGiftPanDialog(
        UserInfo().apply {
          this.udid = it.udid
          this.avatar = it.avatar
          this.nickname = it.nickname
        })

    }
  }



  fun stopPushStream() {
    engine?.stopPublishingStream()
  }

  /**
   * RxBus handler that refreshes the coin count from the account manager.
   */
  @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
  fun updateCoin(i: String) {
    binding?.tvCoinNum?.text = "${CommonConfig.AccountManager.getInstance().getCoins()}"
  }
}
