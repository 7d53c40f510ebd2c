/*
 * Runs a single countdown of millisInFuture with one-second ticks. If the activity still has no
 * user when it expires, it reports a failed connection and tears down the call. Ticks do nothing;
 * if hasUser is true at expiry, the timer ends silently.
 */
package com.example.other.play

import android.os.CountDownTimer
import app.analytics.LogKeys
import app.constants.RoomTypeConfig
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import org.json.JSONObject

class ConnectStatusTimer(
    millisInFuture: Long,
    private val activity: PlayVideoNewActivity
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) = Unit

    override fun onFinish() {
        if (!activity.hasUser) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("task_action", "CONNECT_STATUS")
                jsonObject.put("task_result", "fail")
                jsonObject.put("library", activity.videoCallType)
                // Free calls are reported as 0 and charged ones as 1, based on checkIsFree().
                jsonObject.put("if_charge", if (activity.checkIsFree()) 0 else 1)
                jsonObject.put("roomid", activity.roomId)
                jsonObject.put("streamid", activity.streamId)
                jsonObject.put("streamid_other", activity.hisStreamId)
                jsonObject.put("source_channel", activity.sourceChannel)
                jsonObject.put("author_id_str", activity.udid)

                jsonObject.put(LogKeys.freeMatchKey(), activity.currentBean?.freeMatch ?: false)

                UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ZEGO, jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            activity.stopVideoCall()
            activity.pauseStream()
            activity.logOutRoom(RoomTypeConfig.logOutType)
            activity.finish()
        }
    }
}
