package com.example.other.play

import app.analytics.ItemTypes
import app.analytics.LogKeys
import android.view.View
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.other.CallNotificationManager
import com.example.other.databinding.ActivityPlayNewBinding
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.constants.CallingStates
import app.constants.PrefKeys
import app.constants.RoomTypeConfig
import constants.StopPages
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

class PlayVideoNewActivity : BasePayActivity()
    , ChatView
    , KeyboardHeightListener {

    var binding: ActivityPlayNewBinding? = null

    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? = null
    private var currentBean: VideoCallBean? = null

    private var authorType: String? = null

    private var isVideoFirstFrame: Boolean = false

    private var videoCallNum = 0L
    private var videoCallType: String? = null
private var isThreesome: Boolean = false

    private fun initSdk() {
        engine = ZegoExpressEngine.getEngine()
        if (engine == null) {
            // The room mode is set only when creating a new engine, before createEngine. An engine
            // that already exists is reused with its current mode.
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            engine = ZegoExpressEngine.createEngine(
                CommonConfig.getInstance().getZegoAppId(),
                CommonConfig.getInstance().getZegoAppSign(),
                false,
                ZegoScenario.GENERAL,
                application,
                null
            )
        }
        eventHandler = object : IZegoEventHandler() {

            override fun onDebugError(errorCode: Int, funcName: String, info: String) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info,errorMsg:$errorMsg"
                )
                CommonConfig.getInstance().getZegoEventListener()?.onDebugError(errorCode, funcName, info)

                loginMultiRoomFailedHandle(errorCode)
            }

            override fun onRoomStateUpdate(
                roomID: String,
                state: ZegoRoomState,
                errorCode: Int,
                extendedData: JSONObject
            ) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode,errorMsg:$errorMsg"
                )
                CommonConfig.getInstance().getZegoEventListener()
                    ?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                // Only a disconnect triggers the failure handling; other states are just logged
                // and forwarded.
                if (state == ZegoRoomState.DISCONNECTED) {
                    loginMultiRoomFailedHandle(errorCode)
                }
            }

            override fun onRoomStreamUpdate(
                roomID: String?,
                updateType: ZegoUpdateType?,
                streamList: ArrayList<ZegoStream>?,
                extendedData: JSONObject?
            ) {
                DebugLogger.debug(
                    "live_log2",
                    "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType"
                )
                if (streamList != null) {
                    for (i in 0 until streamList.size) {
                        DebugLogger.debug("live_log2", "streamID = ${streamList[i].streamID}")
                    }
                }
                // A stream removal during a subZego call ends the call only after its end time has
                // passed. Earlier removals just blur the view, so the call can continue if a
                // stream returns.
                if (updateType == ZegoUpdateType.DELETE && getVideoCallType() == "subZego") {
                    val currentTime = System.currentTimeMillis()
                    if (getSubZegoEndTime() <= currentTime) {
                        stopPullStream()
                        logOutRoom(RoomTypeConfig.getStreamDeleted())
                        showFreeFinishTipPop()
                    } else {
                        showBlur()
                    }
                }

            }

            override fun onRoomUserUpdate(
                roomID: String,
                updateType: ZegoUpdateType,
                userList: ArrayList<ZegoUser>
            ) {
                DebugLogger.debug(
                    "live_log2",
                    "onRoomUserUpdate:roomID = $roomID, updateType = $updateType"
                )
                for (i in 0 until userList.size) {
                    DebugLogger.debug(
                        "live_log2",
                        "userID = ${userList[i].userID}, userName = ${userList[i].userName}"
                    )
                }
                // Updates from other rooms are ignored, since the engine runs in multi-room mode.
                // In this room, any update other than ADD leaves the call.
                if (roomID == getRoomId()) {
                    if (updateType != ZegoUpdateType.ADD) {
                        leaveLiveRoom()
                        return
                    }
                    setHasUser(true)
                    setHasHungOut(false)
                    // A null author type is matched as an empty string against the list.
                    if (CommonConfig.getInstance().getAuthorTypeList() != null && CommonConfig.getInstance()
                            .getAuthorTypeList()?.contains(getAuthorType() ?: "") == true
                    ) {
                        getPresenter()?.requestAuthorType(getAuthorType())
                    }
                }
            }

            override fun onIMRecvCustomCommand(
                roomID: String?,
                fromUser: ZegoUser?,
                command: String?
            ) {
                super.onIMRecvCustomCommand(roomID, fromUser, command)
                DebugLogger.debug(
                    "live_log2",
                    "onIMRecvCustomCommand: roomID = $roomID,fromUser:$fromUser,command:$command"
                )
                // A null command is toasted as an empty string before handling.
                ToastUtils.showToast(command ?: "")
                handleCustomCommand(command)
            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                // Sound is paused before anything else, on every first-frame callback, even
                // repeated ones.
                soundPause()
                super.onPlayerRenderVideoFirstFrame(streamID)
                DebugLogger.debug(
                    "test_progress:", "onPlayerRenderVideoFirstFrame"
                )
                DebugLogger.debug("live_log2", "onPlayerRenderVideoFirstFrame:")
                // The first rendered frame marks the call as connected. The flag is set before any
                // setup, and nothing here clears it, so repeated first-frame callbacks never
                // restart timers, recount the call or charge again.
                if (!isVideoFirstFrame) {
                    isVideoFirstFrame = true

                    CallNotificationManager.finishLiveRoomActivity()

                    CommonConfig.getInstance().setConnectedGirlId(getCurrentBean()?.girlId ?: "")
                    CommonConfig.getInstance().setCurrentCallId(getCurrentBean()?.roomInfo?.callId ?: "")
                    if (CommonConfig.getInstance().getAuthorTypeList() != null && CommonConfig.getInstance()
                            .getAuthorTypeList()?.contains(getAuthorType() ?: "") == true
                    ) {
                        getPresenter()?.requestAuthorType(getAuthorType())
                    }
                    CommonConfig.getInstance().setVideoConnected(true)
                    setLiveStartTime(System.currentTimeMillis())
                    // The lifetime call count is read, incremented and written back. A missing key
                    // reads as 0 and is stored as 1; a stored 4 becomes 5.
                    setVideoCallNum(
                        MmkvPreferences.getDefault().getLong(
                            PrefKeys.getVideoCallNumKey(),
                            0L
                        )
                    )
                    setVideoCallNum(getVideoCallNum() + 1)
                    MmkvPreferences.getDefault()
                        .putLong(PrefKeys.getVideoCallNumKey(), getVideoCallNum())
                    setHasConnected(true)
                    logVideoCallStart()
                    cancelLeaveTimer()
                    updateFreeVisibility()
                    CommonConfig.getInstance().setInCall(true)
                    CommonConfig.getInstance().setCallingUdid(getUdid())

                    hideBlur()
                    showPlayLayout()
                    showDiscountCardCalling()

                    // The remote video is shown in the camera view; the local player view is
                    // hidden.
                    binding?.player?.visibility = View.GONE
                    binding?.liveStreamCamera?.visibility = View.VISIBLE

                    setStopPage(StopPages.getConnected())


                    // Call types other than these three get no timer and no charging.
                    when (getVideoCallType()) {
                        "subZego" -> {
                            setBlueTip("freeTip")
                            val currentTimeMillis = System.currentTimeMillis()
                            // The end time is now plus playSec seconds. For example, playSec 30 at
                            // 1000000 ms gives 1030000. A null playSec gives the current time, so
                            // any later stream removal or publish error ends the call at once.
                            setSubZegoEndTime(
                                currentTimeMillis + (getCurrentBean()?.playSec ?: 0) * 1000L
                            )
                            soundPause()

                            // The timer length matches the end time above, so the blur and pop-up
                            // arrive when stream events start ending the call.
                            startTimer(
                                (getCurrentBean()?.playSec
                                    ?: 0) * 1000L
                            ) {
                                showBlur()
                                showSpecialPop()
                            }
                        }

                        "freeZego" -> {
                            // Free and paid calls record a start time. subZego relies on its end
                            // time instead.
                            setZegoStartTime(System.currentTimeMillis())
                            setBlueTip("freeTip")
                            // When the free period runs out, the view blurs, a toast warns about
                            // coins, the end is logged and the special pop-up is shown.
                            startTimer(
                                (getCurrentBean()?.playSec
                                    ?: 0) * 1000L
                            ) {
                                showBlur()
                                ToastUtils.showLongToastRes(R.string.video_call_not_enough_coins)
                                logVideoCallEnd(ItemTypes.getTypeOne())
                                showSpecialPop()
                            }
                            if (binding?.ivGame?.visibility == View.VISIBLE) {
                                showGameAnimate()
                            }

                        }

                        "payZego" -> {
                            setZegoStartTime(System.currentTimeMillis())
                            // Paid calls start consuming coins on the first rendered frame, not on
                            // joining the room.
                            consumeCoin()
                            if (binding?.ivGame?.visibility == View.VISIBLE) {
                                showGameAnimate()
                            }
                        }
                    }

                    if (getVideoCallType() == "payZego") {
                        startShowGiftAnimation()
                    }
                    startCountTime()
                    requestPlayStart()
                    val params = JSONObject()
                    // JSONObject.put can throw. A failure skips only the report, and the threesome
                    // step below still runs.
                    try {
                        params.put("task_action", "CONNECT_STATUS")
                        params.put("task_result", "success")
                        params.put("roomid", getRoomId())
                        // if_charge is 0 for free calls and 1 otherwise.
                        params.put("if_charge", if (checkIsFree()) 0 else 1)
                        params.put("library", getVideoCallType())
                        params.put("streamid", getStreamId())
                        params.put("streamid_other", getHisStreamId())
                        params.put("source_channel", getSourceChannel())
                        params.put("author_id_str", getUdid())
                        params.put(LogKeys.getFreeMatchKey(), getCurrentBean()?.freeMatch ?: false)
                        UiLogHandler.getInstance().reportTask(
                            SensorsLogConst.Tasks.ZEGO,
                            params
                        )
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    if (isThreesome()){
                        threesomeEntranceClick()
                    }
                }
            }

            override fun onPlayerVideoSizeChanged(streamID: String?, width: Int, height: Int) {
                super.onPlayerVideoSizeChanged(streamID, width, height)
            }

            override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
                super.onPlayerQualityUpdate(streamID, quality)
                // BAD and every level with a higher value put the call state back to calling.
                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    CommonConfig.getInstance().setCallState(CallingStates.getCalling())
                }
            }

            override fun onPublisherQualityUpdate(
                streamID: String?,
                quality: ZegoPublishStreamQuality?
            ) {
                super.onPublisherQualityUpdate(streamID, quality)
                // Uses the same quality rule as playback, applied to the published stream.
                if (quality != null && quality.level.value() >= ZegoStreamQualityLevel.BAD.value()) {
                    CommonConfig.getInstance().setCallState(CallingStates.getCalling())
                }

            }

            override fun onPlayerStateUpdate(
                streamID: String,
                state: ZegoPlayerState,
                errorCode: Int,
                extendedData: JSONObject
            ) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:$errorMsg"
                )

            }

            override fun onPublisherStateUpdate(
                streamID: String,
                state: ZegoPublisherState,
                errorCode: Int,
                extendedData: JSONObject
            ) {
                val errorMsg = CommonConfig.getInstance().getZegoErrorMessages().get(errorCode)
                DebugLogger.debug(
                    "live_log2",
                    "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:$errorMsg"
                )
                // Only subZego calls react to this error code. Once the stored end time has
                // passed, the call is torn down. Before that, the view is only blurred and the
                // room stays joined.
                if (errorCode == 1004020 && getVideoCallType() == "subZego") {
                    val currentTime = System.currentTimeMillis()
                    if (getSubZegoEndTime() <= currentTime) {
                        stopPullStream()
                        showBlur()
                        logOutRoom(RoomTypeConfig.getPublishFailed())
                        showFreeFinishTipPop()
                    } else showBlur()
                }
            }
        }
        // The handler is handed to CommonConfig here rather than set on the engine directly, so
        // callbacks arrive only once it is registered there.
        CommonConfig.getInstance().setZegoEventHandler(eventHandler)
        DebugLogger.info(TAG, "setZegoEventHandler")
    }

    private fun initSvgaParser() {
        val parser = SVGAParser(this)
        parser.decodeFromAssets(
            "video_call_connecting.svga", object : SVGAParser.ParseCompletion {
                override fun onError() {
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    DebugLogger.info(TAG, "onComplete Thread:" + Thread.currentThread().id)
                    binding?.svgaBgAnimation?.setVideoItem(videoItem)
                    // Zero loops makes the animation repeat without end.
                    binding?.svgaBgAnimation?.setLoops(0)
                    // The animation starts only if the connecting layout is already visible;
                    // otherwise it is just loaded.
                    if (binding?.connectLayout?.visibility == View.VISIBLE) {
                        binding?.svgaBgAnimation?.stepToFrame(0, true)
                    }
                }
            }
        )
    }

    companion object {
        private val TAG = ""
    }

}
