/*
 * Handles Zego Express engine callbacks and records their effects in the CommonConfig singleton.
 * Debug errors and room-state changes are logged and checked against code lists from CommonConfig.
 * Those lists decide whether to show a throttled network-error popup through showNetworkErrorHint
 * or to report through SensorLogReporter. Room-state updates also keep the current, pending and
 * connected room values up to date, and custom IM commands are recorded.
 */
package com.example.config

import app.analytics.ResultKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.log.umeng.log.SensorLogReporter
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoUser
import org.json.JSONObject

/**
 * 房间相关事件处理：
 * - 网络错误提示窗节流
 * - 房间连接状态、错误上报
 * - 自定义 IM 命令处理
 */
class RoomEventHandler : IZegoEventHandler() {

    /**
     * lastHintTime lives in the companion object, so every handler instance shares one throttle.
     */
    companion object {
        /** 上次展示网络错误提示的时间戳，用于节流 */
        private var lastHintTime = 0L
    }

    /**
     * 展示网络错误提示窗，并做 3 分钟（180_000ms）内的去抖。
     */
    fun showNetworkErrorHint() {
        val now = System.currentTimeMillis()
        if (now - lastHintTime <= 180_000L) return  // 3 分钟内只提示一次
        // The timestamp is set before the activity lookup, so a call with no current activity
        // still starts a new window. With a hint at 0 ms, a call at 100_000 returns early and a
        // call at 180_001 shows the popup again.
        lastHintTime = now

        val activity = AppContextHolder.getCurrentActivity() ?: return
        val hintText = AppContextHolder.appContext.resources.getString(R.string.pop_tips4)
        // Confirming the popup calls refreshAccount on CommonConfig; dismissing it does nothing.
        val popup = PopuWindowsHint.createHintPopup(
            activity = activity,
            message = hintText,
            onDismiss = {},
            onConfirm = { CommonConfig.getInstance().refreshAccount() },
            cancelable = false,
        )
        // Showing is skipped when the activity has no window, and exceptions from show are only
        // printed.
        activity.window?.decorView?.let {
            try {
                popup.show(it, activity, "hintNetworkError showHintPopu")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDebugError(errorCode: Int, functionName: String?, debugInfo: String?) {
        super.onDebugError(errorCode, functionName, debugInfo)

        val msg =
            "onDebugError: " + errorCode + " funcName:" + functionName + " info:" + debugInfo
        AppLogger.debug("live_log3", msg)

        // These three checks are independent, so one code can trigger the kicked-out handling, the
        // popup and a failure report together.
        if (1002062 == errorCode) {
            CommonConfig.getInstance().handleKickedOut()
        }

        if (CommonConfig.getInstance().getHintErrorCodes().contains(errorCode)) {
            showNetworkErrorHint()
        }

        if (CommonConfig.getInstance().getLogErrorCodes().contains(errorCode)) {
            SensorLogReporter.logRoomFailure(
                CommonConfig.getInstance().getCurrentRoomId(),
                ResultKeys.getFailed(),
                msg,
            )
        }
    }

    override fun onIMRecvCustomCommand(
        roomID: String?,
        fromUser: ZegoUser?,
        command: String?,
    ) {
        super.onIMRecvCustomCommand(roomID, fromUser, command)

        AppLogger.debug(
            "live_log3",
            "onIMRecvCustomCommand: roomID = $roomID,fromUser:$fromUser,command:$command",
        )

        // A null command becomes empty toast text, while recordCommand still receives the raw,
        // possibly null, value.
        ToastUtils.showIfDebug(command ?: "")
        CommonConfig.getInstance().recordCommand(command)
    }

    override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
        super.onPlayerQualityUpdate(streamID, quality)
    }

    override fun onPublisherQualityUpdate(csid: String?, quality: ZegoPublishStreamQuality?) {
        super.onPublisherQualityUpdate(csid, quality)
    }

    override fun onRoomStateUpdate(
        roomID: String?,
        state: ZegoRoomState?,
        errorCode: Int,
        extendedData: JSONObject?,
    ) {
        super.onRoomStateUpdate(roomID, state, errorCode, extendedData)

        // The looked-up message is used only in the debug log below.
        val rawMessage = CommonConfig.getInstance().getZegoErrorMessages()[errorCode]

        AppLogger.debug(
            "live_log3",
            "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode,errorMsg:$rawMessage",
        )

        when (state) {
            ZegoRoomState.CONNECTED -> {
                // 回调的房间成为当前房间并标记为已连接；与原当前房间不同时记为待处理房间
                val previousRoomId = CommonConfig.getInstance().getCurrentRoomId()
                // The previous id is read before setCurrentRoomId overwrites it. Reversing the
                // order would hide a room change from the comparison below.
                CommonConfig.getInstance().setRoomConnected(true)
                CommonConfig.getInstance().setCurrentRoomId(roomID ?: "")
                if (previousRoomId != roomID) {
                    CommonConfig.getInstance().setPendingRoomId(roomID?:"")
                }
                // A successful connection is also reported through logRoomFailure, with the
                // success result key and an empty message.
                SensorLogReporter.logRoomFailure(
                    roomID.toString(),
                    ResultKeys.getSuccess(),
                    ""
                )
            }

            ZegoRoomState.DISCONNECTED -> {
                // When no current room is stored, the user id is compared instead. Only a
                // disconnect for the current room clears the connected flag and can show the hint.
                val currentRoomId =
                    CommonConfig.getInstance().getCurrentRoomId() ?: ChannelInfo.getUserId()
                if (roomID == currentRoomId) {
                    CommonConfig.getInstance().setRoomConnected(false)
                    if (CommonConfig.getInstance().getHintErrorCodes().contains(errorCode)) {
                        showNetworkErrorHint()
                    }
                }
                // Clearing the pending room and the failure report apply to any disconnected room,
                // not only the current one.
                if (CommonConfig.getInstance().getPendingRoomId() == roomID) {
                    CommonConfig.getInstance().setPendingRoomId("")
                }
                if (CommonConfig.getInstance().getLogErrorCodes().contains(errorCode)) {
                    var failureReason = "DISCONNECTED errorCode:$errorCode"
                    SensorLogReporter.logRoomFailure(
                        roomID.toString(),
                        ResultKeys.getFailed(),
                        failureReason
                    )
                }
            }

            ZegoRoomState.CONNECTING -> {
            }

            else -> {}
        }
    }
}
