package com.example.other.play

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import app.network.ApiProvider
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.LoveInfoUpdateBean
import com.example.config.model.LuckyGiftList
import com.example.config.model.VideoCallBean
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import app.constants.BuyTypes
import app.constants.RoomTypeConfig
import app.constants.UiStateTypes
import im.zego.zegoexpress.ZegoExpressEngine
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import app.notify.NoticeBar
import org.json.JSONObject
import tracking.HangUpReasons
import app.analytics.LogKeys

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener  {

    private var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var engine: ZegoExpressEngine? = null
    var binding: ActivityPlayNewBinding? = null

    private var videoCallType: String? = null
    private var consumeCount: Int = 0
    private var consumeTimer: CountDownTimer? = null
    private var currentBean: VideoCallBean? = null

    private var isOppositeHungOut = false //是否对方结束通话
    private var hasShowCoinsRunOut = false //是否显示了余额不足弹窗
    private var hasShowBlur = false //是否对聊天对象进行模糊处理
    private var isLeaveRoom = false  //是否已经离开房间
    private var hasUser = false //是否已经有用户登录房间

    var girl: Girl? = null
    private var sourceChannel: String? = null
    private var zegoStartTime: Long = 0
    private var udid: String? = null

    private var mustThisGirl: Boolean = false
    private var authorType: String? = null

    private var roomId: String? = null
    private var hisStreamId: String? = null
    private var streamId: String? = null

    private var allStationNotifyController: NoticeBar? = null

    private var followModule: FollowModule? = null
    private var hasHungOut: Boolean = false
    private var freePopupIcon: ImageView? = null
    private var zegoLoginRoomIdList: ArrayList<String>? = null
    private var buyPopType: Int? = null
    private var buyPopIndex: Int? = null
    private var buyPopBtnStr: String? = null
    private var buyPopNotEnoughStr: String? = null
    private var buyPopNotEnoughBtStr: String? = null
    private var buyPopBuyReason: String? = null
    private var buyPopAuthor_id: String? = null
    private var buyPopGirlIconUrl: String? = null
    private var buyPopCheckBoxStr: String? = null
    private var buyPopBuyLabelStr: String? = null
    private var buyPopBuyType: String? = null
    private var buyPopClickCallBack: ViewUtils.ClickCallBack? = null
    private var buyPopBuyCallBack: BillingRepository.BuyCallBack? = null
    private var buyPopAuthorCountry: String? = null
    private var buyPopPendingType: String? = null

    companion object {
        private val TAG: String = PlayVideoNewActivity::class.java.simpleName
        private const val TYPE_NAME_FREE = "freeZego"
        private const val TYPE_NAME_INTERNATIONAL = "subZego"
        private  const val TYPE_NAME_PAY = "payZego"
    }

    fun leaveLiveRoom() {
        // Guard makes leaving run once; later calls do nothing, so the teardown and the
        // end-of-call popups never repeat.
        if (!isLeaveRoom) {
            isLeaveRoom = true
            isOppositeHungOut = true
            // Stop the consume timer and zero the count so no further consumption ticks after
            // leaving.
            consumeTimer?.cancel()
            consumeCount = 0
            hasUser = false
            pauseStream()
            logOutRoom(RoomTypeConfig.leaveRoom())
            logVideoCallEnd(HangUpReasons.leaveRoom())
            // End-of-call popups are skipped when the local side already hung up.
            if (!hasHungOut) {
                when (videoCallType) {
                    TYPE_NAME_PAY -> {
                        // No rating dialog once the coins-run-out popup has been shown.
                        if (!hasShowCoinsRunOut) {
                            showRateGirlDialog(udid, false)
                        }
                    }
                    TYPE_NAME_FREE -> {
                        if (!hasShowBlur) {
                            showBlur()
                        }
                        showFreeMatchRankingPop(true)
                        showFreeFinishTipPop()
                        showSpecialPop()
                        ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                    }
                    TYPE_NAME_INTERNATIONAL -> {
                        if (!hasShowBlur) {
                            showBlur()
                        }
                        showFreeFinishTipPop()
                        showSpecialPop()
                    }
                }
            }
        }
    }

    override fun onBackPressedCompat() {

        binding?.let {
            // While still connecting, back asks to exit the connection instead of the hang-up
            // confirm.
            if (it.connectLayout.visibility == View.VISIBLE){
                showConnectingExitPopu()
                return
            }

        }
        connectedHangOutConfirm()
    }

    fun loginMultiRoomFailedHandle(errorCode: Int) {
        // On this error code the room login user is reset and login is retried; other codes show a
        // popup only if they are in the configured list.
        if (1002061 == errorCode) {
            CommonConfig.AccountManager.instance.resetRoomLoginUser()
            login()
        } else if (CommonConfig.AccountManager.instance.callFailedErrorCodes().contains(errorCode)) {

            val limitStr = CommonConfig.AccountManager.instance.configData()?.callFailedDesc

            // With no configured description, a listed error code is dropped without any UI.
            if (!limitStr.isNullOrEmpty()) {
                val hintPopup = PopuWindowsHint.createHintPopup(
                    this,
                    CommonConfig.AccountManager.instance.configData()?.callFailedDesc.toString(),
                    {},
                    {},
                    false,
                    false
                )
                // A failure to show the popup is printed and swallowed so the error handling
                // itself cannot crash the screen.
                try {
                    hintPopup.showAt(binding?.containerPlayNew, this, "PlayVideoNewActivity loginMultiRoomFailedHandle")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun logOutRoom(type: String) {
        DebugLogger.debug("test_progress2", "logoutRoom videoCallType:$videoCallType type:$type")

        // Clear the shared current-call girl id only while it still names this call, so an id set
        // by another call is left alone.
        if (currentBean?.girlId == CommonConfig.AccountManager.instance.currentCallGirlId()) {
            CommonConfig.AccountManager.instance.updateCurrentCallGirlId("")
        }
        val callId = currentBean?.roomInfo?.callId
        // Same rule for the call id: a null callId only clears the stored one when that is also
        // null.
        if (callId == CommonConfig.AccountManager.instance.currentCallId()) {
            CommonConfig.AccountManager.instance.updateCurrentCallId("")
        }
        this.roomId?.let {
            // The main room stays logged in after this call ends; only a separate call room is
            // logged out of the engine.
            if (CommonConfig.AccountManager.instance.mainRoomId() == it) {
                DebugLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:$it")
            } else {
                engine?.logoutRoom(it)
            }
        }
        // FREE asks for the call duration and then resets zegoStartTime; INTERNATIONAL asks but
        // keeps the start time; PAY resets it without asking.
        when(videoCallType){
            TYPE_NAME_FREE -> {
                requestCallDuration()
                zegoStartTime = 0
            }
            TYPE_NAME_INTERNATIONAL -> {
                requestCallDuration()

            }
            TYPE_NAME_PAY -> {
                zegoStartTime = 0
            }
        }
        // The LOGOUT task is reported only for non-"mock" authors, and only when this room was
        // logged in through the list or is the main room.
        if (authorType != "mock"){
            if (zegoLoginRoomIdList?.contains(this.roomId) == true || CommonConfig.AccountManager.instance.mainRoomId() == this.roomId){
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("task_action", "LOGOUT")
                    jsonObject.put("roomid", this.roomId)
                    jsonObject.put("library", videoCallType)
                    jsonObject.put("msg", type)
                    // 0 for a free call, 1 for a charged one.
                    jsonObject.put("if_charge", if (checkIsFree()) 0 else 1)
                    jsonObject.put("streamid", streamId)
                    jsonObject.put("streamid_other", hisStreamId)
                    jsonObject.put("author_id_str", udid)
                    jsonObject.put("source_channel", sourceChannel)
                    // A missing bean is reported as not a free match.
                    jsonObject.put(LogKeys.freeMatchKey(), currentBean?.freeMatch ?: false)
                    UiLogHandler.instance.reportTask(SensorsLogConst.Tasks.ZEGO, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Subscribe(tags = [Tag("UPDATE_LOVE_INFO")], thread = EventThread.MAIN_THREAD)
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean?) {
        if (loveInfoBean == null) {
            return
        }
        // Match on authorId, else udid, else "0"; the update applies only to the girl shown here.
        val authorId = girl?.authorId ?: (girl?.udid ?: "0")
        if (loveInfoBean.girlId == authorId) {
            // Missing love values are stored as 0, and the privilege status is cleared.
            girl?.loveInfo?.loveValue = loveInfoBean.loveValue ?: 0
            girl?.loveInfo?.loveLevel = loveInfoBean.loveLevel ?: 0
            girl?.loveInfo?.lovePrivilegeStatus = ""
        }

    }

    @Subscribe(tags = [Tag("LUCKY_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun luckyNotifyUpdate(luckyNotice: LuckyGiftList.LuckyNotice?) {
        luckyNotice?.gifts?.let { gifts ->
            allStationNotifyController?.showLuckyGiftNotice(gifts, luckyNotice.nickName ?: "Guest")
        }
    }

    @Subscribe(tags = [Tag("NotExit_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun notExitSpecial(action: String) {
        // The stored buy popup is shown again only when every field it needs is non-null; the
        // pending state is cleared afterwards in every case, even when nothing is shown or the
        // type matches none.
        buyPopPendingType?.let { pendingType ->
            if (pendingType == BuyTypes.buyVipAndCoins()) {
                if (buyPopType != null && buyPopIndex != null && buyPopBuyReason != null) {
                    showBuyVipAndCoins(buyPopType!!, buyPopIndex!!, buyPopBuyReason!!)
                }
            } else if (pendingType == BuyTypes.buyVipAndCoinsDetail()) {
                if (buyPopType != null && buyPopIndex != null && buyPopBtnStr != null
                    && buyPopNotEnoughStr != null && buyPopNotEnoughBtStr != null
                    && buyPopBuyReason != null && buyPopAuthor_id != null
                    && buyPopGirlIconUrl != null && buyPopCheckBoxStr != null
                    && buyPopBuyLabelStr != null && buyPopBuyType != null
                    && buyPopClickCallBack != null && buyPopBuyCallBack != null
                    && buyPopAuthorCountry != null
                ) {
                    showBuyVipAndCoins(
                        buyPopType!!, buyPopIndex!!, buyPopBtnStr!!, buyPopNotEnoughStr!!, buyPopNotEnoughBtStr!!,
                        buyPopBuyReason!!, buyPopAuthor_id!!, buyPopGirlIconUrl!!, buyPopCheckBoxStr!!, buyPopBuyLabelStr!!,
                        buyPopBuyType!!, buyPopClickCallBack!!, buyPopBuyCallBack!!, buyPopAuthorCountry!!
                    )
                }
            } else if (pendingType == BuyTypes.notEnoughBeforePlay()) {
                showNotEnoughBeforePlayPop()
            }
            clearBuyPopPending()
        }
    }

    @Subscribe(tags = [Tag("Notice_Skill_Msg")], thread = EventThread.MAIN_THREAD)
    fun noticeSkillMsg(arg: CommandModel?) {
        arg?.data?.msg?.let { msg ->
            binding?.clSkill?.visibility = View.VISIBLE
            binding?.tvSkillContent?.text = msg
            // A missing showSeconds is passed as 0.
            skillStartTime((arg.data?.showSeconds ?: 0).toLong())
            hideOtherUi(UiStateTypes.skillMessage())
        }
    }

    fun loadPopupIcon() {
        AvatarLoader.instance.loadAvatar(girl?.avatarList?.get(0)?.url,
            girl?.authorId, girl?.avatarList,
            freePopupIcon!!,
            RequestOptions().transform(CircleCropTransform(AppContextHolder.appContext())).diskCacheStrategy(
                DiskCacheStrategy.ALL).placeholder(R.drawable.girl_blur_round), DrawableTransitionOptions.withCrossFade())
    }

    fun notifyGirl(type: Int) {
        // Switch to the connecting layout with the local camera before the notify request is sent.
        binding?.connectLayout?.visibility = View.VISIBLE
        binding?.player?.visibility = View.GONE
        binding?.liveStreamCamera?.visibility = View.VISIBLE
        // A missing udid is sent as "-1"; results are ignored and errors only printed.
        ApiProvider.notifyGirl(
            udid ?: "-1",
            mustThisGirl, type).subscribe(
            Consumer { },
            Consumer {
                it.printStackTrace()
            },
            Action { },
            Consumer { })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonConfig.AccountManager.instance.onPlayVideoCreate()
        // Ask any live-room picture-in-picture to close before this screen takes over.
        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
        binding = ActivityPlayNewBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        GSYVideoType.setShowType(4)
        followModule = FollowModule("videoCall", getLogFunctionValue())

        setPresenter(ChatDetailPresenter(Singleton.holder.getInstance(), this))

        //初始化键盘高度监听器
        keyboardHeightProvider = KeyboardHeightProvider(this)
        // Each call screen starts from the "default" play scene.
        CommonConfig.AccountManager.instance.updatePlayScene("default")

        //初始化解析器
        initSvgaParser()
        initData()
        initView()
        initSdk()
        showConnecting()
        permissionCheck()
        initGameView()

    }
}
