package com.brasabex.video.live.live

import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.SensorsLogManager
import com.example.config.model.VideoCallBean
import com.example.config.runOnMainThread
import com.example.config.singleClick
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import helper.ChannelHelper
import helper.NetworkHelper
import helper.PageTracker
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
import keyboard.KeyboardHeightListener
import org.json.JSONObject
import tracking.TrackKeys

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {

        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }

    var binding: ActivityLiveMatchxBinding? = null
    lateinit var adapter: ChatTipAdapter
    var engine: ZegoExpressEngine? = null
    private lateinit var eventHandler: IZegoEventHandler
    /**
     * Set by the first rendered frame so that the call setup in onPlayerRenderVideoFirstFrame runs
     * only once.
     */
    private var isVideoFirstFrame = false
    var currentData: VideoCallBean? = null

    // Creates the Zego engine if none exists yet and registers the room, stream and player callbacks.
    private fun initSdk() {
        // An existing engine is reused as is. Room mode is set only before a new engine is
        // created, because the SDK reads it at creation.
        engine = ZegoExpressEngine.getEngine() ?: run {
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            ZegoExpressEngine.createEngine(
                CommonConfig.AccountManager.config.getAppId(),
                CommonConfig.AccountManager.config.getAppSign(),
                false,
                ZegoScenario.GENERAL,
                application,
                null
            )
        }
        // A new handler object replaces any earlier one each time this runs.
        eventHandler = object : IZegoEventHandler() {
            override fun onDebugError(errorCode: Int, funcName: String, info: String) {
                DebugLogger.debug(
                    "live_log",
                    "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info" +
                            ",errorMsg:${CommonConfig.AccountManager.config.getErrorMessages().get(errorCode)}"
                )
                CommonConfig.AccountManager.config.getRoomEventHandler()?.onDebugError(errorCode, funcName, info)
                // Every debug error is also run through the multi-room login failure handling,
                // with its code.
                loginMultiRoomFailedHandle(errorCode)
            }

            override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
                super.onIMRecvCustomCommand(roomID, fromUser, command)
                DebugLogger.debug(
                    "live_log",
                    "onIMRecvCustomCommand: roomID = $roomID" +
                            ",fromUser:${fromUser}" +
                            ",command:$command"
                )
                // A null command is shown as an empty string.
                ToastUtils.showIfDebug(command?:"")
                handleCustomCommand(command)
            }

            override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
                super.onPlayerQualityUpdate(streamID, quality)
                quality?.let {
                    // Levels at or above BAD are reported, together with the current network type.
                    if (it.level.value() >= ZegoStreamQualityLevel.BAD.value()){
                        CommonConfig.AccountManager.config.reportNetworkQuality(NetworkHelper.networkType())
                    }
                }

            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                super.onPlayerRenderVideoFirstFrame(streamID)
                // The first frame can arrive after the screen is already closing. Then the stream
                // is paused and the room left instead of starting a call that nobody sees.
                if (isDestroyed || isFinishing) {
                    pauseStream()
                    logOutRoom(currentData?.roomInfo?.roomId)
                    return
                }
                DebugLogger.debug(TAG, "onPlayerRenderVideoFirstFrame")
                DebugLogger.debug("live_log", "onPlayerRenderVideoFirstFrame:")
                // Only the first rendered frame starts the call. Later first-frame callbacks
                // return here, so coins are charged and timers started once per activity.
                if (isVideoFirstFrame) {
                    return
                }
                isVideoFirstFrame = true
                matchConsumeCoin()

                binding?.editFake?.singleClick {
                    hideSoftInput()
                }

                // The cast requires the list adapter to be a LiveChatAdapter. Clearing removes
                // messages left from an earlier call.
                binding?.liveChatList?.adapter?.let {
                    (it as LiveChatAdapter).clearAllData()
                }
                presenter.updateUserState(
                    currentData?.userType ?: "",
                    true
                )
                CommonConfig.AccountManager.config.setVideoCallActive(true)
                setLiveStartTime(System.currentTimeMillis())
                setHasConnected(true)

                logVideoCallStart(Tasks.VIDEO_MATCHX_CALL_START)

                showLiveLayout()

                cancelLeaveTimer()
                startCountTime()
                runOnMainThread {
                    startHuntOutTimer()
                }

                requestPlayStart()

                // Reset so a value from an earlier call does not linger. The subZego branch below
                // overwrites it.
                setSubZegoStartTime(0)
                setStopPage(PageTracker.currentPage())

                when(getCurrentPlayType()){
                    "realZego" -> {
                        // On realZego the loading view is shown after 60000 ms, that is one
                        // minute.
                        startTimer(60000) {
                            initLoading()
                        }
                    }
                    "freeZego" -> {
                        setZegoStartTime(System.currentTimeMillis())
                        setBlueTip("freeTip")

                        // A missing matchPlaySec becomes 0, so the blur fires at once. With 30 it
                        // fires after 30000 ms.
                        startTimer((currentData?.matchPlaySec?:0).toLong()*1000) {
                            showBlur()
                            showFreeMatchRankingPop(true)
                        }
                    }
                    "subZego" -> {
                        // The subZego start time marks when free viewing ends. With matchPlaySec =
                        // 20 it is now + 20000 ms. The checks in the player and stream callbacks
                        // compare the clock against it.
                        setSubZegoStartTime(System.currentTimeMillis() + (currentData?.matchPlaySec?:0).toLong()*1000)
                        setBlueTip("freeTip")

                        startTimer((currentData?.matchPlaySec?:0).toLong()*1000) {
                            showBlur()
                            showFreeMatchRankingPop(true)
                        }
                    }
                    "payZego" -> {
                        setZegoStartTime(System.currentTimeMillis())
                    }
                    else -> {}
                }

                val obj = JSONObject()
                // A failure while building or sending this event only drops the log entry. The
                // call itself continues.
                try {
                    obj.put("task_action" , "CONNECT_STATUS")
                    obj.put("task_result" , "success")
                    obj.put("source_channel" , ChannelHelper.sourceChannel())
                    obj.put("library" , getCurrentPlayType())
                    // if_charge is 0 for a free call and 1 otherwise.
                    obj.put("if_charge" , if(getIsFree()) 0 else 1)
                    obj.put("roomid" , currentData?.roomInfo?.roomId?:"")
                    obj.put("streamid" , currentData?.roomInfo?.streamId?:"")
                    obj.put("streamid_other" , currentData?.roomInfo?.hisStreamId?:"")
                    obj.put("author_id_str" , currentData?.girlId)
                    obj.put(TrackKeys.freeMatchKey() , currentData?.freeMatch?:false)
                    SensorsLogManager.instance.logTask(Tasks.ZEGO ,obj)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onPlayerStateUpdate(
                streamID: String,
                state: ZegoPlayerState,
                errCode: Int,
                extendedData: JSONObject
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errCode" +
                            ",errorMsg:${CommonConfig.AccountManager.config.getErrorMessages().get(errCode)}"
                )
                // On a subZego call this error blurs the video, and also leaves the room once the free time is over.
                if (errCode == 1004020
                ) {
                    when(getVideoCallType()){
                        "subZego" -> {
                            // Before the free time ends this error only blurs the video. After it,
                            // pulling stops and the room is left.
                            if(getSubZegoStartTime() <= System.currentTimeMillis()){
                                stopPullStream()
                                showBlur()
                                logOutRoom("1004020")
                            }else{
                                showBlur()
                            }
                        }
                        else -> {}
                    }
                }
            }

            override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
                super.onPublisherQualityUpdate(streamID, quality)
                quality?.let {
                    if (it.level.value() >= ZegoStreamQualityLevel.BAD.value()){
                        CommonConfig.AccountManager.config.reportNetworkQuality(NetworkHelper.networkType())
                    }
                }
            }

            override fun onPublisherStateUpdate(
                streamID: String,
                state: ZegoPublisherState,
                errCode: Int,
                extendedData: JSONObject
            ) {
                DebugLogger.debug(
                    "live_log",
                    "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errCode" +
                            ",errorMsg:${CommonConfig.AccountManager.config.getErrorMessages().get(errCode)}"
                )
            }

            override fun onRoomStateUpdate(roomID: String, state: ZegoRoomState, errorCode: Int, extendedData: JSONObject) {
                DebugLogger.debug(
                    "live_log",
                    "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode" +
                            ",errorMsg:${CommonConfig.AccountManager.config.getErrorMessages().get(errorCode)}"
                )
                CommonConfig.AccountManager.config.getRoomEventHandler()?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                // Only a full disconnect is treated as a login failure. Other room states are just
                // logged and forwarded.
                if (state == ZegoRoomState.DISCONNECTED){
                    loginMultiRoomFailedHandle(errorCode)
                }
            }

            override fun onRoomStreamUpdate(
                roomID: String?,
                updateType: ZegoUpdateType?,
                streamList: ArrayList<ZegoStream>?,
                extendedData: JSONObject?
            ) {
                DebugLogger.debug(TAG, "onRoomStreamUpdate")
                DebugLogger.debug(TAG, "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType")
                // A null stream list counts as zero streams, so nothing is logged.
                val count = streamList?.size ?: 0
                for (index in 0 until count) {
                    DebugLogger.debug(TAG, "streamID = ${streamList?.get(index)!!.streamID}")
                }
                when{
                    // The peer's stream went away on a subZego call. The pending timer is
                    // cancelled first so its blur and ranking pop cannot fire after this handling.
                    updateType == ZegoUpdateType.DELETE && getCurrentPlayType() == "subZego" -> {
                        cancelCommonTimer()

                        if(getSubZegoStartTime() <= System.currentTimeMillis()){
                            // If the user has already hung out, the room is not left a second
                            // time.
                            if(!getHasHungOut()){
                                showBlur()
                                stopPullStream()
                                logOutRoom("blurSec")
                            }
                        }else{
                            showBlur()
                        }
                    }
                }
            }

            override fun onRoomUserUpdate(roomID: String, updateType: ZegoUpdateType, userList: ArrayList<ZegoUser>) {
                DebugLogger.debug(TAG, "onRoomUserUpdate")
                DebugLogger.debug("live_log", "onRoomUserUpdate:roomID = $roomID, updateType = $updateType")
                val count = userList.size
                for (index in 0 until count) {
                    DebugLogger.debug(
                        "live_log",
                        "userID = ${userList[index].userID}, userName = ${userList[index].userName}"
                    )
                }
                // Only an ADD carrying at least one user counts as the peer joining. Every other
                // update, including an empty ADD or a DELETE, leaves the room.
                if (updateType == ZegoUpdateType.ADD
                    && userList.isNotEmpty()
                ) {
                    setHasHungOut(false)
                    presenter?.updateUserState(
                        currentData?.userType ?: "",
                        true
                    )
                    setHasUser(true)
                } else {
                    leaveLiveRoom()
                }
            }
        }
        CommonConfig.AccountManager.config.setEventHandler(eventHandler)
    }

}
