package com.example.other.play

import android.os.Bundle
import android.os.CountDownTimer
import android.util.ArrayMap
import android.view.View
import android.widget.PopupWindow
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GlideApp
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.clickWithDebounce
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.view.LiveBlurTransformation
import com.example.other.databinding.ActivityPlayNewBinding
import com.example.other.play.VideoCallView
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import java.util.ArrayList
import jp.wasabeef.glide.transformations.BlurTransformation
import keyboard.KeyboardHeightListener
import app.constants.RoomTypeConfig

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {

    var videoCallType = ""
    private var authorType: String? = null
    private var girl: Girl? = null
    var unlockType = 0
    var sudGaming = false
    var isShowedGiftGuide = false
    var isThreesome = false
    var timeCountLong = 0
    var isTimerRuning = false
    private var hasLoadHistory = false
    var currentBean: VideoCallBean? = null
    var videoCallNum = 0L
    var isShowedFreeMatchRankingPop = false
    var videoCallGirlId: String = ""
    var skillTimer: CountDownTimer? = null
    private var hasShowBlur = false
    var blurIndex = 0
    private var blurTimer: CountDownTimer? = null
    var isTanchuang = false
    var startLeaveTimer: CountDownTimer? = null
    var showFreeHintPopupWindows: PopupWindow? = null

    var stopPage: String = ""
    var isSendLogVideoCallEnd = false
    var zegoLoginRoomIdList = ArrayList<String>()

    lateinit var rechargeTriggerPage: String
    lateinit var rechargePreviousPage: String
    var videoStartTime: Long = 0L
    var zegoStartTime: Long = 0L
    lateinit var stopVideoCall_CallId : String
    lateinit var videoTimingMsgRunnableMap: ArrayMap<Int, Runnable>

    var subZegoEndTime: Long = 0
    var sendTipRunnable: Runnable? = null
    var xHeight = 0

    var stopPlayRunnable: Runnable? = null

    var toAddCoin = false
    lateinit var udid: String
    lateinit var sourceChannel: String
    var randomIcon = 0
    lateinit var roomId: String
    lateinit var streamId: String
    lateinit var pullUserId: String
    lateinit var pullUserName: String
    /**
     * 拉流清晰度
     */
    lateinit var zegoVideoStreamType: ZegoVideoStreamType

    var binding: ActivityPlayNewBinding? = null

    fun showBlur(){

        DebugLogger.debug("test_progress2", "showBlur")
        // Nothing is set up for a screen that is closing: no blur, no timer and no stored udid.
        if(isFinishing || isDestroyed){
            return
        }
        CommonConfig.getInstance().setLastBlurUdid(udid)
        hasShowBlur = true
        // History loads only when authorType is in the stored history types and hasLoadHistory is
        // false. A null authorType is matched as an empty string.
        if(CommonConfig.getInstance().getHistoryAuthorTypes() != null
            && CommonConfig.getInstance().getHistoryAuthorTypes()!!.contains(authorType ?: "") && !hasLoadHistory){
            presenter?.loadVideoCallHistoryList(authorType)
        }
        binding?.llFreeRemainTimeTip?.post {
        }


        // Sound is switched off in the shared config as well as paused here.
        CommonConfig.getInstance().setSoundOn(false)
        soundPause()
        hideSoftInput()
        binding?.liveBlurLayout?.visibility = View.VISIBLE
        var url: String = ""
        if (girl?.avatarList?.isNotEmpty() == true) {
            girl?.avatarList?.get(0)?.url?.let {
                url = it
            }
        }
        // With no first avatar URL, the bundled live_blur image is blurred instead.
        if(url.isEmpty()){
            GlideApp.with(AppContextHolder.getContext()).load(R.drawable.live_blur).apply(RequestOptions.bitmapTransform(LiveBlurTransformation(AppContextHolder.getContext()))).into(binding?.liveBlur!!)
        } else {
            GlideApp.with(AppContextHolder.getContext()).load(CacheKeyGlideUrl(url)).transform(CenterCrop(), BlurTransformation(25, 5)).into(binding?.liveBlur!!)

            // For these call types the blur is drawn at 0.8 alpha, so the video shows through
            // faintly. Other types get a fully opaque blur.
            if (videoCallType == "freeZego"  || videoCallType == "subZego" || videoCallType == "freeVideo") {
                binding?.liveBlur?.alpha = 0.8f
            } else {
                binding?.liveBlur?.alpha = 1f
            }
        }
        binding?.liveBlurClickLayout?.clickWithDebounce {
            // The payment flow opens unless the bean has needUnlock set to true. A null bean also
            // opens it.
            if(currentBean?.needUnlock != true) {
                stopSoundFragmentExceptRankingList()
                val params = Bundle()
                params.putString(
                    "RECHARGE_PRODUCT_TYPE",
                    RechargeConfig.rechargeTextUnlockVideoCall
                )
                launchGooglePay(
                    params,
                    rechargeTriggerPage,
                    rechargePreviousPage
                )
            }
        }
        binding?.blurPrice?.text = " ${getCoinsPerMin()} ${resources.getString(R.string.coins_min_label)}"
        // The tip is hidden when blurBtnDesc is null or empty.
        if(currentBean?.blurBtnDesc.isNullOrEmpty()){
            binding?.blurTip?.visibility = View.GONE
        }else{
            binding?.blurTip?.visibility = View.VISIBLE
            binding?.blurTip?.text = currentBean?.blurBtnDesc.toString()
        }
        binding?.freeTipLayout?.visibility = View.VISIBLE
        binding?.freeTipTv?.text = AppContextHolder.getContext().getString(R.string.activity_play_new_tv9)
        binding?.freeTipLayout?.clickWithDebounce {
        }
        // 模糊倒计时结束后结束免费通话
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
            // Any earlier blur timer is cancelled first, so calling this again never leaves two
            // timers ending the same call.
            blurTimer?.cancel()
            // Runs for blurSec seconds and ticks once a second. For example, a blurSec of 30 gives
            // 30000 ms. A null bean or blurSec gives a zero duration, so the timer finishes right
            // after start().
            blurTimer = object: CountDownTimer(1000L * (currentBean?.blurSec ?: 0), 1000L){
                override fun onTick(millisUntilFinished: Long) {
                    blurIndex++
                    currentBean?.blurSec
                    blurIndex
                    binding?.freeTipTv?.text = AppContextHolder.getContext().getString(R.string.activity_play_new_tv9)
                }

                override fun onFinish() {
                    // subZego only stops pulling the stream. freeZego pauses it, ends the call and
                    // shows the ranking pop. Both then leave the room and show the finish tip.
                    if(videoCallType == "subZego"){
                        stopPullStream()
                    }else if(videoCallType == "freeZego"){
                        DebugLogger.error(TAG, "showblur freezego")
                        pauseStream()
                        stopVideoCall()
                        showFreeMatchRankingPop(true)
                    }
                    logOutRoom(RoomTypeConfig.getPlayStreamSoundType())
                    showFreeFinishTipPop()
                }
            }.start()
            DebugLogger.error(TAG, "currentBean?.blurSec ${currentBean?.blurSec}")
        }
    }

    /**
     * Always passes true as the last argument of openBuyPop.
     */
    override fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean) {
        openBuyPop(myBuyType, productType, isVideoCall, isInit, true)
    }
}
