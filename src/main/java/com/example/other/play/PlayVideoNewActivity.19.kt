package com.example.other.play

import app.analytics.UserSession
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import app.network.ApiProvider
import app.capture.ScreenCaptureUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.ViewUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundEffectManager
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.ActivityPlayNewBinding
import app.constants.EntryChannelKeys
import app.constants.GiftTypeKeys
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import app.constants.RoomTypeConfig
import app.constants.VipPrivilegeKeys
import app.gift.AnimationUserInfo
import app.gift.GiftAnimQueue
import app.gift.GiftCommand
import app.gift.GiftInfo2
import im.zego.zegoexpress.ZegoExpressEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import keyboard.KeyboardHeightListener
import org.jetbrains.anko.textResource
import svga.SvgaLoader
import svga.SvgaVideoItem

@StabilityInferred(parameters = 0)
class PlayVideoNewActivity : BasePayActivity(), ChatView, KeyboardHeightListener {

    var binding: ActivityPlayNewBinding? = null
    private var girl: Girl? = null

    private var playCallComingRunnable: Runnable? = null
    private var threesomeRejectedTimeoutRunnable: Runnable? = null

    private var fromId: Int = 0

    private var engine: ZegoExpressEngine? = null
    private var currentBean: VideoCallBean? = null
    private var liveStartTime: Long = 0
    private var isShowChildReportHint: Boolean = false

    private var pullStreamId: String? = null

    private var isExitOnConnecting: Boolean = false
    private var isShowedSpecialPop: Boolean = false
    private var commonTimer: CountDownTimer? = null
    private var videoCallType: String? = null

    companion object {
        private val TAG: String = PlayVideoNewActivity::class.java.simpleName
    }

    /**
     * Skipped once the activity is destroyed, so no command is queued for a dead screen.
     */
    private fun showSmallGiftAnimation(giftModel: GiftModel, msg: ChatItem? = null) {
        if (isDestroyed) return
        var giftItem = GiftInfo2(
            giftModel.id.toString(), giftModel.name, giftModel.imageUrl,
            giftModel.giftNum, giftModel.giftType == GiftTypeKeys.newLuckyType
        )

        // The badge level comes from the drawable id that GiftImageLoader maps from the gift's
        // avatar value.
        var drawableResId = GiftImageLoader.getDrawableResId(giftItem.getAvatar())

        giftItem.level = drawableResId
        var fromAvatar = UserIdManager.getUserId()
        var toAvatar = currentBean?.getGirlId()
        var toName = currentBean?.getNickname()
        val currentLevel = CommonConfig.getInstance().getNickname()
        val imageUrl = CommonConfig.getInstance().getAvatar() ?: ""
        // By default the current user is the sender and the call partner is the receiver.
        var user = AnimationUserInfo(
            fromAvatar,
            toAvatar,
            currentLevel,
            toName,
            imageUrl,
            "",
            0,
            0,
            CommonConfig.getInstance().getRoomStatusData()?.avatarFrameOutfitId
        )
        msg?.let {
            // A gift sent by the girl is shown with her as the sender
            if (it.fromId == currentBean?.getGirlId() ?: "") {
                // The avatar is tried in this order: the bean's avatar, the first entry of the
                // bean's avatar list, then the girl's first avatar. The girl's avatar is used only
                // when her author id matches this call.
                var im = currentBean?.getAvatar()
                if (im.isNullOrEmpty()) {
                    if (!currentBean?.getAvatarList().isNullOrEmpty() && !currentBean?.getAvatarList()
                            ?.get(0)?.getUrl()
                            .isNullOrEmpty()
                    ) {
                        im = currentBean?.getAvatarList()?.get(0)?.getUrl()
                    } else if (!girl?.getAvatarList().isNullOrEmpty() && girl?.getAuthorId() == currentBean?.getGirlId()) {
                        im = girl?.getAvatarList()?.get(0)?.getUrl()
                    }
                }
                // The sender and receiver are swapped. The last argument is -1 rather than the
                // user's avatar frame id.
                user = AnimationUserInfo(
                    currentBean?.getGirlId(), fromAvatar, currentBean?.getNickname(),
                    CommonConfig.getInstance().getNickname(), im ?: "", "", 0, 0, -1
                )
            }
        }
        val cmd = GiftCommand().also {
            it.setInfo(giftItem)
            it.setSender(user)
        }
        giftAnimator.enqueue(cmd)
    }


    /**
     * Returns true when it opened a popup or flagged the first charge. The special SKU and
     * first-charge checks run once per activity. Later calls, or a first call with neither, go on
     * to the rebuy check.
     */
    private fun showSpecialPop(): Boolean {
        if (!isShowedSpecialPop) {
            isShowedSpecialPop = true
            val isRequestFinish = CommonConfig.getInstance().getSpecialSku()
            // A missing special SKU, or one of vip type, falls back to the first-charge check.
            if (isRequestFinish != null && (isRequestFinish.type != PurchaseSourceKeys.vip)) {
                openBuyCountDown2(object : ViewUtils.PopDismissListener {
                    override fun onDismiss() {
                        // Dismissing finishes the screen only when the user was leaving while the
                        // call was connecting.
                        if (isExitOnConnecting) {
                            finish()
                        }
                    }
                }, EntryChannelKeys.videoCall, UserSession.videoCall())
                return true
            } else {
                val firstCharge = MmkvPreferences.getInstances().getLong(PrefKeys.firstCharge, 0L)
                // A stored 0, or no stored value, means no first charge yet. This only sets the
                // flag and reports true, with no popup here.
                if (firstCharge == 0L) {
                    CommonConfig.getInstance().setShowFirstCharge(true)
                    return true
                }
            }
        }
        val rebuySkuModel = PayUtils.findRebuySku()
        if (rebuySkuModel != null) {
            ViewUtils.showRebuyPop(this, rebuySkuModel, getLogFunctionValue(), videoCallType, currentBean?.getGirlId() ?: "", CommonConfig.getInstance().getBuySource()) {
                if (isExitOnConnecting) {
                    finish()
                }
            }
            return true
        }

        return false
    }


    private fun showStartAlertMsg() {
        // Confirming opens the buy popup for coinsPerVideoCall. The popup is shown only if
        // playLayout exists.
        val popup = PopuWindowsHint.showConfirmPopup(this, "", getString(R.string.start_alert_call_message), "", {}) {
            showBuyPop("coinsPerVideoCall", 1, true, true)
        }
        binding?.playLayout?.let {
            popup.showAt(it, this, "PlayVideoNewActivity showStartAlertMsg")
        }
    }


    private fun showVipBuyPop(privilegeType: String) {
        SensorLogReporter.setVipPage(UserSession.vipPage())
        val intent = Intent(this,  AddVipActivity::class.java)

        // Only flipCamera and vipGift set PARAMS_ARG1. Every privilege sets PARAMS_ARG2.
        if (privilegeType == VipPrivilegeKeys.flipCamera) {
            SensorLogReporter.setVipFunction(UserSession.flipCamera())
            intent.putExtra("PARAMS_ARG1", UserSession.flipCamera())

        } else if (privilegeType == VipPrivilegeKeys.vipGift) {
            SensorLogReporter.setVipFunction(UserSession.vipGift())
            intent.putExtra("PARAMS_ARG1", "vip_gift")
        } else {
            SensorLogReporter.setVipFunction(UserSession.defaultFunction())
        }

        intent.putExtra("PARAMS_ARG2", privilegeType)
        startActivity(intent)
    }


    private var giftAnimator = GiftAnimQueue()


    /**
     * Opens the rate dialog. The last flag is true only for a payZego or payVideo call that
     * started and ran at least 3 minutes (3 * 60 * 1000 = 180000 ms). A liveStartTime of 0 means
     * the call never started, so the flag stays false.
     */
    private fun showRateGirlDialog(cancelDispatchAutoHang: Boolean) {
        // Stays empty when the girl or her avatar list is null.
        var list = arrayListOf<Girl.AvatarBean>()
        if (girl?.getAvatarList() != null) {
            list = girl?.getAvatarList() as ArrayList<Girl.AvatarBean>
        }
        PopuWindowsHint.startVideoCall(
            this, currentBean?.getGirlId()?:"", cancelDispatchAutoHang, getSourceChannelModify(), videoCallType, girl, getLogFunctionValue(),
            getLogIfCharge(), "video_call", list, true,
            // if time > 3 hang out > pay
            (liveStartTime > 0L
                    && (System.currentTimeMillis() - liveStartTime) >= 3 * 60 * 1000
                    && (videoCallType == "payZego"
                    || videoCallType == "payVideo"))
        ) {
            // A freeZego call also pauses the stream and logs out of the room before finishing.
            // Other call types only finish.
            if (videoCallType == "freeZego") {
                pauseStream()
                logOutRoom(RoomTypeConfig.logoutType)
                finish()
            } else {
                finish()
            }
        }
    }


    private fun soundPause() {
        // Cancels the pending ring task before pausing, so it cannot start the sound again
        // afterwards.
        playCallComingRunnable?.let { ThreadUtil.cancelMainTask(it) }
        SoundEffectManager.getInstance().pauseAll()
    }

    /**
     * Cancels any earlier timer, so at most one commonTimer is pending. Ticks do nothing, and func
     * runs once after l ms.
     */
    private fun startTimer(l: Long, func: () -> Unit) {
        cancelCommonTimer()
        commonTimer = object : CountDownTimer(l, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                func()
            }
        }
        commonTimer?.start()
    }

    private fun stopPullStream() {
        // An empty or null stream id skips the engine call.
        if (!pullStreamId.isNullOrEmpty()) {
            engine?.stopPlayingStream(pullStreamId)
        }
        // The free and subscribed Zego calls show the blur layer fully opaque once the stream
        // stops.
        if ("freeZego" == videoCallType || "subZego" == videoCallType) {
            binding?.liveBlur?.alpha = 1.0f
        }
    }

    /**
     * Uploads a frame of the live view with the report. It needs a view bitmap, a capture path, a
     * girl id and a non-empty reason. Otherwise nothing is sent.
     */
    private fun takeReportPic(authorId: String, reason: String, callId: String, callType: String) {
        val bitmap = binding?.liveStreamCamera?.bitmap
        bitmap?.let {
            ScreenCaptureUtils.capture(bitmap, this) { path ->
                if(currentBean != null && currentBean?.getGirlId() != null && path != null) {
                    AppLogger.info(TAG, "imagerUrl:$path")
                    if (reason.isNotEmpty()) {
                        ApiProvider.getApiService().reportCall(authorId, reason, callId, callType, path)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({

                                // Code 2007 with a message shows a confirm popup and sets
                                // isShowChildReportHint. Every success result ends in
                                // hungOutFinish.
                                if (it.getCode() == 2007) {
                                    if (it.getMsg()?.isNotEmpty() == true) {
                                        val showConfirmPopup = PopuWindowsHint.showConfirmPopup(this, "", it.getMsg()?:"", "", {}) {
                                            if (videoCallType == "freeZego") {
                                                pauseStream()
                                                logOutRoom(RoomTypeConfig.logoutType)
                                                finish()
                                            } else {
                                                finish()
                                            }
                                        }
                                        binding?.playLayout?.let { playLayout ->
                                            showConfirmPopup.showAt(playLayout, this, "PlayVideoNewActivity reportCall")
                                        }
                                        isShowChildReportHint = true
                                        hungOutFinish()
                                    } else {
                                        hungOutFinish()
                                    }
                                } else {
                                    hungOutFinish()
                                    if (it.getData() != null) ToastUtils.showToast(it.getData() ?: "")
                                }
                            }, {
                            })
                    }
                }
            }
        }
    }

    /**
     * Removes the pending hide and timeout runnables first, so an earlier invite's timeout cannot
     * flip this one's status.
     */
    private fun threesomeCallingShow(girl: Girl?) {
        threesomeRejectedHideRunnableRemove()
        threesomeRejectedTimeoutRunnableRemvoe()
        val timeoutRunnable = Runnable {
            binding?.svgaThreesomeStatusWaiting?.visibility = View.GONE
            binding?.ivThreesomeRejected?.visibility = View.VISIBLE
        }
        threesomeRejectedTimeoutRunnable = timeoutRunnable
        // After 15000 ms without cancellation, the waiting animation gives way to the rejected
        // icon.
        ThreadUtil.runOnMainThreadDelayed(timeoutRunnable, 15000L)

        // 三p中状态栏显示呼叫中
        AvatarLoader.instance.loadAvatarWithRetry(
            girl?.getAvatarList()?.firstOrNull()?.getUrl(),
            girl?.getAuthorId(),
            girl?.getAvatarList(),
            binding?.ivThreesomeInviteHead!!,
            RequestOptions().transform(CircleCropTransform(AppManager.getAppContext())).diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).placeholder(R.drawable.girl_blur_round),
            DrawableTransitionOptions.withCrossFade()
        )
        binding?.clThreesomeStatus?.visibility = View.VISIBLE
        binding?.tvThreesomeStatus?.textResource = R.string.threesome_status_calling
        SvgaLoader(this).loadFromAssets("sound_wave.svga", object : SvgaLoader.SvgaLoadCallback {
            override fun onError() {

            }

            override fun onComplete(svgaVideoItem: SvgaVideoItem) {
                binding?.let {
                    it.svgaThreesomeStatusWaiting.setVideoItem(svgaVideoItem)
                    it.svgaThreesomeStatusWaiting.loops = 0
                    // Starts playback only if the view is still visible, since the timeout may
                    // already have hidden it.
                    if(it.svgaThreesomeStatusWaiting?.visibility == View.VISIBLE)
                    it.svgaThreesomeStatusWaiting?.stepToFrame(0, true)
                }
            }

        })
        binding?.svgaThreesomeStatusWaiting?.visibility = View.VISIBLE
        binding?.ivThreesomeRejected?.visibility = View.GONE
    }

 }
