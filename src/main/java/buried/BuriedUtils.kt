package buried

import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import org.json.JSONObject

/** Tracking events of a call that the call screen reports outside the Sensors page flow. */
object BuriedUtils {
    /** A Zego call stopped: whom, which call, its type, the page it stopped on and how long it ran. */
    @JvmStatic
    fun callStop(girlId: String, callId: String, videoCallType: String?, stopPage: String?, durationMs: Int) {
        val params = JSONObject()
        params.put("girl_id", girlId)
        params.put("call_id", callId)
        params.put("video_call_type", videoCallType ?: "")
        params.put("stop_page", stopPage ?: "")
        params.put("duration", durationMs)
        UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, params)
    }
}
