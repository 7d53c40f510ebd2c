package com.brasabex.video.live.live

import android.graphics.Color
import android.view.View
import app.analytics.LogKeys
import app.constants.CallingStates
import app.constants.NetworkStatusProvider
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ToastUtil
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.singleClick
import com.example.config.view.CircleTextProgressbar
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveBinding
import keyboard.KeyboardHeightListener
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomMode
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoStreamQualityLevel
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import org.json.JSONObject

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        /**
         * These values live in the companion, so all instances of this activity in the process
         * share them. Times are in milliseconds, so the interval is 20,000 ms.
         */
        var gameAnimateLastShowTm = 0L
        val gameAnimateShowMinInterval = 20 * 1000L
        val TAG: String = LiveActivity::class.java.simpleName
    }

    lateinit var adapter: ChatTipAdapter
    var binding: ActivityLiveBinding? = null
    var currentData: VideoCallBean? = null
    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null
    private var isVideoFirstFrame = false

    private fun initSdk() {
        // An engine that already exists is reused, so the app ID and sign below are read only when
        // none exists.
        engine = ZegoExpressEngine.getEngine()
        if (engine == null) {
            // The room mode is set before createEngine so the new engine starts in multi-room
            // mode. An engine found by getEngine keeps whatever mode it already has.
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            engine =
                ZegoExpressEngine.createEngine(
                    CommonConfig.AccountManager.getInstance().getZegoAppId(),
                    CommonConfig.AccountManager.getInstance().getZegoAppSign(),
                    false,
                    ZegoScenario.GENERAL,
                    application,
                    null
                )
        }

        eventHandler = object : IZegoEventHandler() {

            override fun onDebugError(errorCode: Int, funcName: String, info: String) {
                DebugLogger.debug(
                    "live_log",
                    "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info"+",errorMsg:"+
                            CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
                val roomChange = CommonConfig.AccountManager.getInstance().getRoomEventHandler()
                if (roomChange != null) {
                    roomChange.onDebugError(errorCode, funcName, info)
                }

                // Every SDK debug error is passed on, with its code, to the multi-room failure
                // handling.
                loginMultiRoomFailedHandle(errorCode)
            }


            override fun onIMRecvCustomCommand(
                roomID: String?,
                user: ZegoUser?,
                command: String?,
            ) {
                super.onIMRecvCustomCommand(roomID, user, command)
                DebugLogger.debug(
                    "live_log",
                    "onIMRecvCustomCommand: roomID = $roomID,fromUser:$user,command:$command"
                )
                ToastUtil.showIfDebug(command ?: "")
                handleCustomCommand(command)
            }

            override fun onPlayerQualityUpdate(
                streamID: String?,
                quality: ZegoPlayStreamQuality?,
            ) {
                super.onPlayerQualityUpdate(streamID, quality)
                // Levels at or beyond BAD in the enum's numbering all mark the current network
                // type as weak.
                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    //展示网络差
                    CommonConfig.AccountManager.getInstance()
                        .setWeakNetworkType(NetworkStatusProvider.getCurrentType())
                }
            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                super.onPlayerRenderVideoFirstFrame(streamID)
                // A first frame can arrive after the activity started closing. In that case it
                // stops the stream, leaves the room and returns before any UI, timer or billing
                // starts.
                if (isDestroyed || isFinishing) {
                    pauseStream()
                    logOutRoom(currentData?.roomInfo?.roomId)
                    return
                }
                DebugLogger.debug(TAG, "onPlayerRenderVideoFirstFrame")
                DebugLogger.debug(
                    "live_log",
                    "onPlayerRenderVideoFirstFrame:"
                )
                // The first-frame callback can fire more than once, and this flag makes the
                // connect setup, coin charge and connect report run only once per activity
                // instance.
                if (isVideoFirstFrame) {
                    return
                }
                isVideoFirstFrame = true
                binding?.editFake?.singleClick {
                    hideSoftInput()
                }
                (binding?.liveChatList?.adapter as LiveChatAdapter?)?.clearAllData()
                presenter.notifyUserInRoom(
                    currentData?.userType ?: "",
                    true
                )
                CommonConfig.AccountManager.getInstance().setVideoConnected(true)
                liveStartTime = System.currentTimeMillis()
                hasConnected = true
                logVideoCallStart()

                showLiveLayout()
                hideDiscountCardWaiting()
                showDiscountCardCalling()
                cancelLeaveTimer()
                startCountTime()
                requestPlayStart()
                // This resets to 0 for every play type, and only the subZego branch sets a future
                // deadline. With 0, the `subZegoStartTime <= curTime` checks treat the free time
                // as already over.
                subZegoStartTime = 0
                stopPage = CallingStates.calling
                when (currentPlayType) {
                    "freeZego" -> {
                        zegoStartTime = System.currentTimeMillis()
                        blueTip = "freeTip"
                        // A null playSec gives a 0 ms timer, so blur and the special popup come at
                        // once.
                        startTimer(
                            (currentData?.playSec ?: 0) * 1000L,
                        ) {
                            showBlur()
                            showSpecialPop()
                        }
                        if (binding?.ivGame?.visibility == View.VISIBLE) {
                            showGameAnimate()
                        }
                    }
                    "payZego" -> {
                        zegoStartTime = System.currentTimeMillis()
                        consumeCoin()
                        if (binding?.ivGame?.visibility == View.VISIBLE) {
                            showGameAnimate()
                        }
                    }
                    "realZego" -> {
                        // realZego gets a fixed 60,000 ms before initLoading runs.
                        startTimer(60 * 1000L,){
                            initLoading()
                        }
                    }
                    "subZego" -> {
                        // This is the moment the free time ends. For example, with playSec = 30 at
                        // 1,000,000 ms it is 1,030,000. Before that moment, a stream loss only
                        // blurs the video; after it, pulling stops and the room is left. A null
                        // playSec gives `now`, so the time counts as over straight away.
                        subZegoStartTime =
                            System.currentTimeMillis() + (currentData?.playSec ?: 0) * 1000L
                        blueTip = "freeTip"
                        startTimer(
                            (currentData?.playSec ?: 0) * 1000L,
                        ) {
                            showBlur()
                            showSpecialPop()
                        }
                    }
                    else -> {}
                }
                // If currentData is null, the `!!` throws inside this try, so the connect report
                // is skipped and not sent.
                var json = JSONObject()
                try {
                    json =
                        JSONObject().put("task_action", "CONNECT_STATUS")
                            .put("task_result", "success")
                            .put("source_channel", "video_chat")
                            .put(
                                "library",
                                currentPlayType
                            )
                            .put("if_charge", if (isFree) 0 else 1)
                            .put(
                                "roomid",
                                currentData!!.roomInfo?.roomId
                            ).put(
                                "streamid",
                                currentData!!.roomInfo?.streamId
                            )
                            .put(
                                "streamid_other",
                                currentData!!.roomInfo?.hisStreamId
                            )
                            .put("author_id_str", currentData?.girlId)
                            .put(
                                LogKeys.TASK_FREE_MATCH,
                                currentData?.freeMatch ?: false,
                            )
                    UiLogHandler.Instance.reportTask(SensorsLogConst.Tasks.ZEGO, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPlayerStateUpdate(
                streamID: String,
                state: ZegoPlayerState,
                errorCode: Int,
                extendedData: JSONObject,
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode"+",errorMsg:"+
                            CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
                // Only error 1004020 during a subZego call is handled here. Other player errors
                // are just logged.
                if (errorCode == 1004020 && videoCallType == "subZego") {
                    val curTime = System.currentTimeMillis()
                    if (subZegoStartTime <= curTime) {
                        stopPullStream()
                        showBlur()
                        logOutRoom("1004020")

                        showFreeFinishTipPop()
                    } else {
                        showBlur()
                    }
                }
            }

            override fun onPublisherQualityUpdate(
                streamID: String?,
                quality: ZegoPublishStreamQuality?,
            ) {
                super.onPublisherQualityUpdate(streamID, quality)

                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    //展示网络差
                    CommonConfig.AccountManager.getInstance()
                        .setWeakNetworkType(NetworkStatusProvider.getCurrentType())
                }
            }

            override fun onPublisherStateUpdate(
                streamID: String,
                state: ZegoPublisherState,
                errorCode: Int,
                extendedData: JSONObject,
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode"+",errorMsg:"+
                    CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
            }

            override fun onRoomStateUpdate(
                roomID: String,
                state: ZegoRoomState,
                errorCode: Int,
                extendedData: JSONObject,
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode"+",errorMsg:"+
                            CommonConfig.AccountManager.getInstance().getZegoErrorMessages().get(errorCode)
                )
                val roomChange    = CommonConfig.AccountManager.getInstance().getRoomEventHandler()
                if (roomChange != null) {
                    roomChange.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                }
                // Only DISCONNECTED goes to the failure handling. All room states are still
                // forwarded to the shared room handler above.
                if (state == ZegoRoomState.DISCONNECTED) {
                    //房间闪断
                    loginMultiRoomFailedHandle(errorCode)
                }
            }

            override fun onRoomStreamUpdate(
                roomID: String?,
                updateType: ZegoUpdateType?,
                streamList: ArrayList<ZegoStream>?,
                extendedData: JSONObject?,
            ) {
                DebugLogger.debug(TAG, "onRoomStreamUpdate")
                DebugLogger.debug(
                    TAG,
                    "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType"
                )
                if (streamList != null) {
                    val count = streamList.size
                    for (j in 0 until count) {
                        DebugLogger.debug(TAG, "streamID = " + streamList[j].streamID)
                    }
                }
                // Only stream removals act here. Removals in other play types, and all stream
                // additions, are just logged.
                if (updateType === ZegoUpdateType.DELETE) {

                    if(currentPlayType == "subZego"){
                        // The free-time timer is cancelled before checking the deadline, so its
                        // blur-and-popup callback cannot also fire.
                        cancelCommonTimer()
                        val curTime = System.currentTimeMillis()
                        if (subZegoStartTime <= curTime) {
                            // If hasHungOut is set, a removal after the deadline does nothing.
                            if (!hasHungOut) {
                                showBlur()
                                stopPullStream()
                                logOutRoom("blurSec")
                                showFreeFinishTipPop()
                                return
                            }
                        } else {
                            showBlur()
                        }
                    }
                }
            }

            override fun onRoomUserUpdate(
                roomID: String,
                updateType: ZegoUpdateType,
                userList: ArrayList<ZegoUser>,
            ) {
                DebugLogger.debug(TAG, "onRoomUserUpdate")
                DebugLogger.debug(
                    "live_log",
                    "onRoomUserUpdate:roomID = $roomID, updateType = $updateType"
                )
                val count = userList.size
                for (j in 0 until count) {
                    DebugLogger.debug(
                        "live_log",
                        "userID = " + userList[j].userID + ", userName = " + userList[j].userName
                    )
                }
                // Any update other than an ADD with at least one user, including an empty ADD,
                // leaves the live room.
                if (updateType === ZegoUpdateType.ADD && userList.isNotEmpty()) {
                    hasHungOut = false
                    presenter?.notifyUserInRoom(
                        currentData?.userType ?: "", true
                    )
                    hasUser = true
                } else {
                    leaveLiveRoom()
                }
            }
        }
        // The handler is stored in AccountManager rather than attached to the engine in this
        // method.
        CommonConfig.AccountManager.getInstance().setZegoEventHandler(eventHandler)
    }

    private fun initTimeRemainProgressBar() {
        var model = ViewUtils.getCurrentSku()
        binding?.pbTimeRemain?.setProgressColor(Color.parseColor("#FF3774"))
        // Alpha 00 makes the outline fully transparent.
        binding?.pbTimeRemain?.setOutLineColor(Color.parseColor("#00ffffff"))
        binding?.pbTimeRemain?.setOutLineWidth(DensityUtils.dp2px(1.0f))
        binding?.pbTimeRemain?.setProgressLineWidth(DensityUtils.dp2px(2.0f))
        binding?.pbTimeRemain?.setStartLocation(270.0f)

        binding?.pbTimeRemain?.setThumbDrawable(
            R.drawable.current_progress,
            DensityUtils.dp2px(28.0f),
            DensityUtils.dp2px(25.0f)
        )
        // With no current SKU, the price and coin labels keep their previous text.
        if (model != null) {
            binding?.tvTimeRemainPrice?.text = "$" + model.price
            // The title must contain a space. The text before the first space is shown, so "100
            // coins" gives "100". With no space, indexOf returns -1 and substring throws.
            binding?.tvTimeRemainCoins?.text =
                model.title.substring(0, model.title.indexOf(" "))
        }
        binding?.pbTimeRemain?.setCountdownProgressListener(0, object : CircleTextProgressbar.OnProgressListener {
            override fun onProgress(progress: Int, max: Long, content: String) {
                when (content) {
                    "10" -> {

                    }
                    "0" -> {
                        // Hiding the countdown at "0" also stops the recharge button from acting,
                        // because of the visibility check below.
                        binding?.timeRemainCountDownCl?.visibility = View.GONE
                    }
                }
            }
        })
        // Tapping the countdown only attaches the recharge click. Recharge does nothing until the
        // countdown has been tapped, and each tap attaches the listener again.
        binding?.timeRemainCountDownCl?.singleClick {

            binding!!.llRecharge.singleClick {
                if (binding!!.timeRemainCountDownCl.visibility == View.GONE) {
                    return@singleClick
                }
                // The one-tap pay sheet is offered only when the Xmas and both DIY resource flags
                // are off.
                if (CommonConfig.AccountManager.getInstance()
                        .getShowXmasRes() == false && CommonConfig.AccountManager.getInstance()
                        .getDiyRes() == false && !CommonConfig.AccountManager.getInstance()
                        .getDiyResShow()
                ) {
                    GetOnePayFragment().apply {
                        livePage = this@LiveActivity
                        // When the first sheet expires, a new sheet instance is built and goes
                        // through the risk check again before it is shown under the same
                        // "getOnePay" tag.
                        setExpireCallBack {
                            GetOnePayFragment().run {
                                livePage = this@LiveActivity
                                getRiskDynamicBeforePay { type ->
                                    setPayOption(type)
                                    this@run.show(
                                        this@LiveActivity.supportFragmentManager,
                                        "getOnePay"
                                    )
                                }
                            }
                        }
                    }.run {
                        livePage = this@LiveActivity
                        // The sheet is shown only from the risk-check callback, after its pay
                        // option is set from the returned type.
                        getRiskDynamicBeforePay { type ->
                            setPayOption(type)
                            show(this@LiveActivity.supportFragmentManager, "getOnePay")
                        }
                    }
                }
            }
        }
    }
}
