package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import app.analytics.AppInfoHolder
import app.analytics.ItemTypes
import app.analytics.LogKeys
import constants.ChannelSource
import app.notify.NoticeBar
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.ZegoEngineHolder
import com.example.config.CommonConfig
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.LuckyGiftList
import com.example.config.model.VideoCallBean
import com.example.config.model.live.MatchUserRespModel
import com.example.config.view.CircleCropTransform
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import keyboard.KeyboardHeightListener
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoUser
import org.json.JSONException
import org.json.JSONObject

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var consumeTimeNode = CommonConfig.getInstance().getConsumeTimeNode()//开始扣费的时间节点

    private var currentData: VideoCallBean? = null
    private var videoCallType: String = ""
    private var consumeTime = 0
    private var consumeCount = 0
    var matchTimeLong=0
    private var hasHungOut = false
    private var randomIcon: Int = R.drawable.boy1
    private var hasConnected = false
    private var freePopupIcon: ImageView? = null
    private var hasPermission = false




    var binding: ActivityLiveMatchxBinding? = null

    private var isShowedFreeMatchRankingPop: Boolean = false//是否显示过free match 排名弹窗

    

    private var isConnecting = false//设置同一路流推送时的锁

    private var pullStreamId: String = ""

    private var zegoLoginRoomIdList = ArrayList<String>()

    private var allStationNotifyController: NoticeBar? = null
    private var engine: ZegoExpressEngine? = null
    private var blurTimer: CountDownTimer? = null
    private var startBlurTimer: CountDownTimer? = null
    private var consumeTimer: CountDownTimer? = null
    private var zegoStartTime: Long = 0L


    /**
     * 退出直播间
     */
    fun liveHungOutFinish() {
        AppLogger.info(TAG, "liveHungOutFinish")
        // The stream is paused, the room left and the timers cancelled before billing, so
        // consumeTime cannot tick further while the charge is being calculated.
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        cancelCommonTimer()
        startBlurTimer?.cancel()
        consumeTimer?.cancel()
        // Only a call that ended after at least one counted unit but no later than consumeTimeNode
        // is billed here; zero time or time past the node skips this settlement.
        if (consumeTime in 1..consumeTimeNode) {
            calculateCoin("user")
        }
        saveRandomMatchCallHistory()
        val lPV = JSONObject()
        try {
            lPV.put(LogKeys.keyAction(), "HANG_UP")//button点击按钮事件
            lPV.put(LogKeys.keyType(), "BUTTON")//button点击按钮事件
            lPV.put(LogKeys.keyStatus(), "OPEN")//button点击按钮事件
            lPV.put("page_url", AppInfoHolder.getPageUrl())
            //上报点击挂断事件
            UiLogHandler.getInstance().reportClick(lPV)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Any consumption marks the call as paid for the end event; otherwise it is logged as a
        // free match end.
        if(consumeCount>0){
            logVideoCallEnd(ItemTypes.getTypeOne(), SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END)
        }else{
            logVideoCallEnd(ItemTypes.getTypeOne(), SensorsLogConst.Tasks.VIDEO_MATCHX_CALL_END)
        }

        when (videoCallType) {
            "payVideo" -> {
                if(consumeCount>0){
                    showRateGirlDialog(false)
                }else{
                    showFreeMatchRankingPop(true)
                }
                stopVideoCall()
            }
            "subZego" -> {
                showFreeMatchRankingPop(true)
                // While the blur screen is up, opening it again would clash with the ranking
                // popup, so the blur countdown is stopped and the room state reset instead.
                if (binding?.liveBlurLayout?.visibility == View.VISIBLE) {//刚好处于显示毛玻璃界面，两个弹窗冲突，取消当前窗口
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()//初始化直播间状态
                }else{
                    showBlur()
                }
            }
            "freeVideo" -> {//免费视频通话，弹出排名弹窗
                if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                    showBlur()
                }
                showFreeMatchRankingPop(true)
            }
            "freeZego" ->{
                if (binding?.liveBlurLayout?.visibility != View.VISIBLE) {
                    showBlur()
                }
                stopVideoCall()
                // The ranking popup is shown at most once; later hang-ups go straight back to
                // loading.
                if(isShowedFreeMatchRankingPop){//显示过排名弹窗 不反复显示
                    blurTimer?.cancel()
                    hasHungOut = true
                    initLoading()//初始化直播间状态
                }else{//没显示过 显示排名弹窗
                    showFreeMatchRankingPop(true)
                }
            }
            "payZego" -> {
                if(consumeCount>0){
                    showRateGirlDialog(false)
                }else{
                    showFreeMatchRankingPop(true)
                }
                stopVideoCall()
            }
            "blurVideo", "10s" -> {
                initLoading()
            }
            else -> {
                initLoading()
            }
        }
        // Cleared after cancel so a later call starts without the old timer.
        consumeTimer = null
        hasConnected = false
    }

    /**
     * 加载icon大头像
     */
    fun loadPopupIcon() {
        // Any gender other than "female", null included, falls back to the boy drawables.
        val whichDrawable = if (currentData?.gender == "female") "girl" else "boy"

        // 使用 AvatarLoader 统一加载头像
        val avatarList = currentData?.avatarList
        if (avatarList != null && avatarList.isNotEmpty()) {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                currentData?.avatarList?.get(0)?.url,
                currentData?.girlId,
                currentData?.avatarList,
                freePopupIcon!!,
                RequestOptions()
                    .error(resources.getIdentifier("$whichDrawable${randomIcon + 1}", "drawable", AppManager.getContext().packageName))
                    .transform(CircleCropTransform(AppManager.getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions.withCrossFade()
            )
        } else {
            // 没有头像数据，使用默认头像
            ImageLoader2.with(AppManager.getContext()).load(
                AppManager.getContext().resources.getIdentifier("$whichDrawable${randomIcon + 1}", "drawable", AppManager.getContext().packageName)
            ).transform(CircleCropTransform(AppManager.getContext())).into(freePopupIcon!!)
            // The loading dots are only shown when no avatar list is available.
            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    /**
     * 退出channel
     */
    fun logOutRoom(targetRoomId: String?) {
        AppLogger.debug(TAG, "logOutRoom$targetRoomId videoCallType:$videoCallType")
        // The saved call room and stream ids are cleared even when the room itself is kept.
        CommonConfig.getInstance().setCallRoomId("")
        CommonConfig.getInstance().setCallStreamId("")
        // The main room stays logged in; only the call room is left.
        if (CommonConfig.getInstance().getMainRoomId() == targetRoomId){
            AppLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:" + targetRoomId)
        }else{
            engine?.logoutRoom(targetRoomId)
        }
        // With a null or empty room id, no duration request, reset or logout report happens.
        if (!targetRoomId.isNullOrEmpty()) {
            when (videoCallType) {
                "freeZego" ->{
                    requestCallDuration()
                    zegoStartTime = 0L
                }
                "subZego" -> {
                    requestCallDuration()
                }
                "payZego" -> {
                    zegoStartTime = 0L
                }
            }
            val currentRoomId = currentData?.roomInfo?.roomId
            // Reports only when the current room was logged in by this screen or the target is the
            // main room, so a room is not reported twice.
            if (zegoLoginRoomIdList.contains(currentRoomId) ||  CommonConfig.getInstance().getMainRoomId() == targetRoomId) {
                val logOutObj = JSONObject()
                try {
                    logOutObj.put("task_action", "LOGOUT")
                    logOutObj.put("roomid", currentRoomId)
                    logOutObj.put("streamid", currentData?.roomInfo?.streamId)
                    logOutObj.put("library", currentPlayType)
                    logOutObj.put("streamid_other", currentData?.roomInfo?.hisStreamId)
                    logOutObj.put("if_charge", if(getIsFree()){0}else{1})// 1是收费，0是免费
                    logOutObj.put("author_id_str", currentData?.girlId)//女主播id
                    logOutObj.put("source_channel", ChannelSource.getSourceChannel())
                    logOutObj.put(
                        LogKeys.keyFreeMatch(),
                        currentData?.freeMatch ?: false
                    )//是否随机匹配
                    UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.ZEGO, logOutObj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Removing the id here means a repeated logout for the same room sends no second
                // report.
                currentRoomId?.let {
                    zegoLoginRoomIdList.remove(it)
                }
            }
        }

    }


    /**
     * 多房间登录失败处理
     */
    fun loginMultiRoomFailedHandle(error: Int) {
        // For this code the login state is reset and the current call's room is logged in again;
        // nothing happens if there is no current call.
        if (1002061 == error) {
            CommonConfig.getInstance().resetRoomLogin()
            currentData?.let {
                loginRoom(it.roomInfo)
            }
        } else if (CommonConfig.getInstance().getCallFailedCodes().contains(error)) {
            if (!CommonConfig.getInstance().getConfigData()?.callFailedDesc.isNullOrEmpty()) {
                val loginDialog = PopuWindowsHint.createHintPopup(
                    this,
                    CommonConfig.getInstance().getConfigData()?.callFailedDesc.toString(),
                    { },
                    { },
                    false, false
                )
                
                // A failure to show the dialog is printed and otherwise ignored, so it cannot end
                // the screen.
                try {
                    binding?.container?.let { container ->
                        loginDialog.show(
                            container,
                            this@LiveActivityMatchX,
                            "LiveActivityMatchX loginMultiRoomFailedHandle"
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 入channel
     */
    fun loginRoom(videoCallInfo: MatchUserRespModel.DataBean.VideoCallInfoBean?) {
        AppLogger.debug(TAG, "loginRoom ${videoCallInfo?.roomId}")
        if (videoCallInfo != null && !videoCallInfo.roomId.isNullOrEmpty()) {
            // Only these play types log into a Zego room; "subZego" skips login and pulls from the
            // main room below.
            if (currentPlayType == "payZego" || currentPlayType == "freeZego" || currentPlayType == "realZego") {//zego
                videoCallInfo.roomId?.let { roomId->
                    if (!zegoLoginRoomIdList.contains(roomId)) {
                        zegoLoginRoomIdList.add(roomId)
                    }
                    val zegoUser = ZegoUser(
                        UserIdManager.getUserId(),
                        UserIdManager.getUserId()
                    )
                    ToastUtils.showIfDebug("room id$roomId")
                    val roomConfig = ZegoRoomConfig()
                    roomConfig.isUserStatusNotify = true
                    ZegoEngineHolder.loginRoom(roomId, roomConfig)
                }
            }
        } else {
            ToastUtils.showIfDebug("no room id")
            initLoading()
            // A null info ends here, but an info with an empty room id still goes on to push and
            // pull after the reset.
            if (videoCallInfo == null) return
        }
        if (currentPlayType == "subZego") {//订阅zego 只需拉流
            if (!videoCallInfo.hisStreamId.isNullOrEmpty()) {
                pullStreamId = videoCallInfo.hisStreamId
                pullStream(pullStreamId, CommonConfig.getInstance().getMainRoomId())
            } else {
                ToastUtils.showIfDebug("no pull Steam id")
            }
        } else {
            AppLogger.info(TAG, "login push getCurrentPlayType:$currentPlayType")
            if (!videoCallInfo.streamId.isNullOrEmpty()) {
                // Pushing needs the permission flag; the connecting lock is released first so this
                // push is not blocked.
                if(hasPermission){
                    isConnecting = false
                    pushStream(videoCallInfo.streamId)
                }
            } else {
                ToastUtils.showIfDebug("no push Steam id")
            }
            if (!videoCallInfo.hisStreamId.isNullOrEmpty()) {
                pullStreamId = videoCallInfo.hisStreamId
                pullStream(
                    pullStreamId,
                    videoCallInfo.roomId ?: CommonConfig.getInstance().getMainRoomId()
                )
            } else {
                ToastUtils.showIfDebug("no pull Steam id")
            }
        }
    }

    /**
     * 幸运礼物通知
     * @param massage LuckyNotice?
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("LUCKY_NOTIFY")])
    fun luckyNotifyUpdate(massage: LuckyGiftList.LuckyNotice?) {
        massage?.let { notice->
            notice.gifts?.let { gifts->
                val controller = allStationNotifyController
                controller?.let { nc->
                    val name = notice.nickName ?: "Guest"
                    // A missing nickname is shown as "Guest".
                    nc.showLuckyGifts(gifts, name)
                }
            }
        }
    }

    private var matchTimer: CountDownTimer? = null
    fun matchedTimer() {
        // The previous timer is cancelled so only one timer raises the count.
        matchTimer?.cancel()
        matchTimeLong=0
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so this runs as an open-ended
        // counter; each one-second tick adds 1, making matchTimeLong a count of seconds.
        matchTimer = object : CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                matchTimeLong = matchTimeLong + 1
                TimeUtils.formatDuration(matchTimeLong)
            }

            override fun onFinish() {}
        }
        matchTimer!!.start()
    }
    companion object {
        private val TAG = LiveActivityMatchX::class.java.simpleName
        fun getTag(): String = TAG
    }
}
