package com.brasabex.video.live.live

import analytics.HangUpReason
import app.analytics.LogKeys
import analytics.PageTracker
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.model.live.MatchUserRespModel
import com.example.config.view.CircleCropTransform
import com.brasabex.video.live.databinding.ActivityLiveBinding
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoUser
import keyboard.KeyboardHeightListener
import org.json.JSONException
import org.json.JSONObject

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var zegoStartTime: Long = 0L


    companion object {
        val TAG: String = LiveActivity::class.java.simpleName
        /**
         * These values are shared by all instances. The interval can only be changed inside this
         * class.
         */
        var gameAnimateShowMinInterval = 60000L
            private set
        var gameAnimateLastShowTm = 0L
    }
    private var hasConnected = false
    private var hasUser = false
    private var isToAdd = false
    private var isOppositeHungOut = false
    private var hasShowCoinsRunOut = false
    private var binding: ActivityLiveBinding? = null
    private var engine: ZegoExpressEngine? = null
    private var currentData: VideoCallBean? = null

    private var startBlurTimer: CountDownTimer? = null
    private var blurTimer: CountDownTimer? = null
    private var consumeTimer: CountDownTimer? = null


    private lateinit var videoCallType: String
    private var isLeaveRoom = false
    private var hasHungOut = false
    private var isSendLogVideoCallEnd = false
    private var isShowedFreeMatchRankingPop = false
    private var isShowedGiftGuide = false
    private var isShowedSpecialPop = false

    /** payZego / freeZego 通话是否仍在禁止挂断的时间内 */
    fun isPayZegoTenBefore(): Boolean {
        // 1. 只处理 payZego 和 freeZego
        val isTargetType = videoCallType == "payZego" ||
                videoCallType == "freeZego"
        if (!isTargetType) return false

        // 2. 计算通话开始到现在的时间差
        val currentTime = System.currentTimeMillis()
        // A zegoStartTime of 0 (it is reset in logOutRoom) makes timeDiff very large, so the check
        // returns false once the call has ended.
        val timeDiff = currentTime - zegoStartTime

        DebugLogger.info(TAG,"payZegoStartTime:$zegoStartTime diffTime:$timeDiff")
        // 3. 判断时间差是否未超过 banHungUpSec
        return timeDiff <= (currentData?.banHungUpSec ?: 0) * 1000
    }
    fun isSendLogVideoCallEnd(): Boolean {
        return isSendLogVideoCallEnd
    }
    override fun isShowRemainTimes(): Boolean {

        // 1. 安全检查 binding 是否已初始化
        val llRemainTimes = binding?.llRemainTimes ?: return false

        // 2. 判断控件是否可见（注意：使用 == 比较）
        return llRemainTimes.visibility == View.VISIBLE
    }
    fun isShowedFreeMatchRankingPop(): Boolean {
        return isShowedFreeMatchRankingPop
    }
    fun isShowedGiftGuide(): Boolean {
        return isShowedGiftGuide
    }
    fun isToAdd(): Boolean {
        return isToAdd
    }
    private var hasPermission = false
    private var randomIcon = R.drawable.boy1
    private lateinit var zegoLoginRoomIdList: ArrayList<String>

    private var isConnecting: Boolean = false
    private var pullStreamId = ""

    private var freePopupIcon: ImageView? = null
    private var consumeTime = 0
    private var consumeTimeNode = 0
    private var consumeCount = 0


    fun leaveLiveRoom() {
        // isLeaveRoom is set before any other work, so repeated leave callbacks run this block
        // once.
        if (!isLeaveRoom) {
            DebugLogger.info(TAG, "leave_room")
            isLeaveRoom = true
            ToastUtils.showIfDebug("user delete")
            hasUser = false
            logVideoCallEnd(HangUpReason.oppositeLeave)
            pauseStream()
            logOutRoom(currentData?.roomInfo?.roomId)
            consumeTimer?.cancel()
            consumeTime = 0
            consumeCount = 0
            isOppositeHungOut = true
            // Post-call UI is skipped once the coins-run-out dialog has shown or the user has
            // already hung up.
            if (!hasShowCoinsRunOut && !hasHungOut) {
                saveRandomMatchCallHistory()
                when (getCurrentPlayType()) {
                    "payZego" -> {
                        if (hasShowCoinsRunOut) {
                            return
                        }
                        showRateGirlDialog(false)
                    }
                    "freeZego" -> {
                        // The blur is only started when it is not already visible, to avoid
                        // restarting it.
                        if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                            showBlur()
                        }
                        showFreeMatchRankingPop(true)
                        showFreeFinishTipPop()
                        showSpecialPop()
                    }
                    "subZego" -> {
                        if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                            showBlur()
                        }
                        showFreeMatchRankingPop(true)
                        showFreeFinishTipPop()
                        showSpecialPop()
                    }
                    else -> initLoading()
                }
            }
        }
    }

    fun liveHungOutFinish() {
        DebugLogger.info(TAG, "liveHungOutFinish")
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        // Timers are cancelled before settling so consumeTime cannot change while calculateCoin
        // runs.
        cancelCommonTimer()
        startBlurTimer?.cancel()
        consumeTimer?.cancel()
        // 通话时长还在第一个计费节点内时按用户挂断结算
        if (consumeTime in 1..consumeTimeNode) {
            calculateCoin("user")
        }
        saveRandomMatchCallHistory()
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.eventName, "HANG_UP")
            jsonObject.put(LogKeys.elementType, "BUTTON")
            jsonObject.put(LogKeys.actionType, "OPEN")
            jsonObject.put("page_url", PageTracker.currentPageUrl)
            UiLogHandler.getInstance().logEvent(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        logVideoCallEnd(HangUpReason.userHangUp)
        when (videoCallType) {
            "blurVideo" -> {
                showSpecialPop()
                initLoading()
            }
            "subZego" -> {
                showSpecialPop()
                // The first press shows the blur. A press while the blur is visible cancels it and
                // leaves.
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()
                } else {
                    showBlur()
                }
            }
            "freeZego" -> {
                // Each hang-up press moves one step: blur, then the ranking pop, then the special
                // pop. The page leaves only after both pops have been shown.
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
                    stopVideoCall()
                    if (isShowedFreeMatchRankingPop) {
                        if (isShowedSpecialPop) {
                            blurTimer?.cancel()
                            hasHungOut = true
                            initLoading()
                        } else {
                            showSpecialPop()
                        }
                    } else {
                        showFreeMatchRankingPop(true)
                        showSpecialPop()
                    }
                } else {
                    showBlur()
                    showSpecialPop()
                }
            }
            "payZego" -> {
                showRateGirlDialog(false)
                stopVideoCall()
            }
            "freeVideo" -> {
                showSpecialPop()
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {
                    showFreeMatchRankingPop(true)
                } else {
                    showBlur()
                }
            }
            "10s" -> {
                showSpecialPop()
                initLoading()
            }
            "payVideo" -> {
                showRateGirlDialog(false)
                stopVideoCall()
            }
            else -> initLoading()
        }
        // A later call must create a fresh consumeTimer.
        consumeTimer = null
        hasConnected = false
    }

    fun loadPopupIcon() {
        // currentData must be set before this is called. A female gender uses the "girl" drawable
        // prefix, and any other value uses "boy".
        val prefix: String = if (currentData!!.gender == "female") "girl" else "boy"
        // Only the first avatar url is loaded directly. The whole list is handed over for retries.
        if (currentData?.avatarList !== null && (currentData?.avatarList?.isNotEmpty() == true)) {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                currentData?.avatarList?.get(0)?.url,
                currentData?.girlId,
                currentData?.avatarList,
                freePopupIcon!!,
                RequestOptions()
                    .error(
                        resources.getIdentifier(
                            prefix + (randomIcon + 1),
                            "drawable",
                            AppManager.appContext.getPackageName()
                        )
                    ).transform(CircleCropTransform(AppManager.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions.withCrossFade()
            )
        } else {
            ImageLoader2.with(AppManager.appContext)
                .load(
                    AppManager.appContext.resources.getIdentifier(
                        prefix + (randomIcon + 1),
                        "drawable",
                        AppManager.appContext.getPackageName()
                    )
                ).transform(CircleCropTransform(AppManager.appContext)).into(
                    freePopupIcon!!
                )
            // The dot animation is only made visible when the local fallback icon is used.
            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    fun logOutRoom(roomId: String?) {
        DebugLogger.d(TAG, "logOutRoom" + roomId + " videoCallType:" + videoCallType)
        // The current room and stream ids are cleared even when the engine logout is skipped
        // below.
        CommonConfig.getInstance().currentRoomId = ""
        CommonConfig.getInstance().currentStreamId = ""
        // The main room stays logged in when its call ends. Only other rooms are logged out of the
        // engine.
        if (CommonConfig.getInstance().mainRoomId == roomId) {
            DebugLogger.d(TAG, "\u4e3b\u623f\u95f4\u53f7\u8fde\u9ea6\u7ed3\u675f\u4e0d\u80fd\u9000\u51fa roomId:$roomId")
        } else {
            engine?.logoutRoom(roomId)
        }
        // A null or empty roomId skips the duration request and the logout event.
        if (!roomId.isNullOrEmpty()) {
            when (videoCallType) {
                "payZego" -> zegoStartTime = 0L
                "freeZego" -> {
                    requestCallDuration()
                    zegoStartTime = 0L
                }
                "subZego" -> requestCallDuration()
            }
            // The id is removed after logging, so each logged-in room produces at most one LOGOUT
            // event.
            if (zegoLoginRoomIdList.contains(currentData?.roomInfo?.roomId) || CommonConfig.getInstance().mainRoomId == roomId) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("task_action", "LOGOUT")
                    jsonObject.put("roomid", currentData?.roomInfo?.roomId)
                    jsonObject.put("streamid", currentData?.roomInfo?.streamId)
                    jsonObject.put("library", getCurrentPlayType())
                    jsonObject.put("streamid_other", currentData?.roomInfo?.hisStreamId)
                    // 1 means the call is charged.
                    jsonObject.put("if_charge", if (!getIsFree()) 1 else 0)
                    jsonObject.put("author_id_str", currentData?.girlId)
                    jsonObject.put("source_channel", "video_chat")
                    jsonObject.put(LogKeys.isFreeMatch, currentData?.freeMatch ?: false)
                    UiLogHandler.getInstance().logTask(SensorsLogConst.Tasks.ZEGO, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                zegoLoginRoomIdList.remove(currentData?.roomInfo?.roomId)
            }
        }
    }

    fun loginMultiRoomFailedHandle(errorCode: Int) {
        // For this error code the main room id is reset and the current room is logged in again.
        // Without currentData there is nothing to retry.
        if (1002061 == errorCode) {
            CommonConfig.getInstance().resetMainRoomId()
            if (currentData == null) {
                return
            }
            loginRoom(currentData?.roomInfo)
        } else {
            if (CommonConfig.getInstance().callFailedErrorCodes.contains(errorCode)) {
                // No popup is shown unless a failure description is configured.
                if (CommonConfig.getInstance().configData == null || CommonConfig.getInstance().configData?.callFailedDesc.isNullOrEmpty()) {
                    return
                }
                val hint = PopuWindowsHint.showCallFailedPopup(
                    this,
                    CommonConfig.getInstance().configData?.callFailedDesc.toString(),
                    {},
                    {},
                    false, false
                )

                // An exception from showing the popup is printed and swallowed, so it does not
                // reach the caller.
                try {
                    binding?.container?.let {
                        hint.show(
                            it, this,
                            "LiveActivity loginMultiRoomFailedHandle showHintPopu"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun loginRoom(videoCallInfo: MatchUserRespModel.DataBean.VideoCallInfoBean?) {
        DebugLogger.d(TAG, "loginRoom ${videoCallInfo?.roomId}")
        // Null and empty room ids both go to initLoading. Stream handling below still runs, and
        // videoCallInfo must be non-null there because of the !! dereferences.
        if (videoCallInfo?.roomId != null && videoCallInfo.roomId?.isNotEmpty() == true) {

            // Only these three types log into a room here. subZego pulls from the main room
            // instead.
            if (getCurrentPlayType() == "payZego" || getCurrentPlayType() == "freeZego" || getCurrentPlayType() == "realZego") {
                videoCallInfo.roomId?.let {
                    // Duplicates are kept out so that the single remove in logOutRoom clears the
                    // entry.
                    if (!zegoLoginRoomIdList.contains(it))
                        zegoLoginRoomIdList.add(it)
                    ZegoUser(UserIdManager.userId, UserIdManager.userId)
                    ToastUtils.showIfDebug("room id$it")
                    val config = ZegoRoomConfig()
                    config.isUserStatusNotify = true
                    ZegoEngineHolder.loginRoom(it, config)
                }
            }

        } else {
            ToastUtils.showIfDebug("no room id")
            initLoading()
        }

        // subZego only pulls the other side's stream and never pushes.
        if (getCurrentPlayType() == "subZego") {
            if (videoCallInfo!!.hisStreamId == null || videoCallInfo.hisStreamId?.isEmpty() == true) {
                ToastUtils.showIfDebug("no pull Steam id")
            } else {
                pullStreamId = videoCallInfo.hisStreamId ?: ""
                pullStream(
                    videoCallInfo.hisStreamId ?: "",
                    CommonConfig.getInstance().mainRoomId
                )
            }
        } else {
            DebugLogger.info(TAG, "login push getCurrentPlayType:" + getCurrentPlayType())
            if (videoCallInfo!!.streamId == null || videoCallInfo.streamId?.isEmpty() == true) {
                ToastUtils.showIfDebug("no push Steam id")
            } else {
                // Publishing waits for permission. Without it the stream id is not pushed from
                // here.
                if (hasPermission) {
                    isConnecting = false
                    pushStream(videoCallInfo.streamId ?: "")
                }
            }
            if (videoCallInfo.hisStreamId == null || videoCallInfo.hisStreamId?.isEmpty() == true) {
                ToastUtils.showIfDebug("no pull Steam id")
            } else {
                pullStreamId = videoCallInfo.hisStreamId ?: ""
                pullStream(
                    videoCallInfo.hisStreamId ?: "",
                    videoCallInfo.roomId ?: CommonConfig.getInstance().mainRoomId
                )
            }
        }
    }
}
