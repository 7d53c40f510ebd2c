/*
 * Guards the wait for a live connection. Each second it checks the activity's hasConnected flag
 * and, once connected, cancels the timer stored in startLeaveTimer. If time runs out while still
 * unconnected, it tears down the call, leaves the room, restarts loading and reports a failed
 * CONNECT_STATUS task.
 */
package com.brasabex.video.live.live

import android.os.CountDownTimer
import app.analytics.LogKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import org.json.JSONObject

class LeaveCountDownTimer(millisInFuture: Long,private val activity: LiveActivityMatchX) :
    CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (activity.hasConnected) {
            // This stops later ticks and onFinish only when startLeaveTimer refers to this same
            // timer instance.
            if (activity.startLeaveTimer != null)
                activity.startLeaveTimer!!.cancel()
        }
    }

    override fun onFinish() {
        if (!activity.hasConnected) {
            activity.stopVideoCall()
            activity.pauseStream()
            activity.logOutRoom(activity.currentData?.roomInfo?.roomId)
            activity.initLoading()
            // The report writes empty strings for missing room and stream ids. if_charge is 1 for
            // paid calls and 0 for free ones, and freeMatch counts as true only when it is exactly
            // TRUE. JSON errors are printed and not rethrown.
            val json = JSONObject()
            try {
                json.put("task_action", "CONNECT_STATUS")
                json.put("task_result", "fail")
                json.put(
                    "roomid",
                    if (null == activity.currentData?.roomInfo?.roomId) "" else activity.currentData?.roomInfo?.roomId
                )
                json.put("library", activity.currentPlayType)
                json.put(
                    "streamid",
                    if (null != activity.currentData && null != activity.currentData!!.roomInfo && null != activity.currentData!!.roomInfo!!.streamId) activity.currentData!!.roomInfo!!.streamId else ""
                )
                json.put("if_charge", if (!activity.isFree) 1 else 0)
                json.put(
                    "streamid_other", activity.currentData?.roomInfo
                        ?.hisStreamId
                )
                json.put("author_id_str", activity.currentData?.girlId)
                json.put(LogKeys.freeMatchKey(), java.lang.Boolean.TRUE == activity.currentData?.freeMatch)
                UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ZEGO, json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
