package com.example.other.play

import android.view.Gravity
import android.view.View
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.UserIdManager
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.MatchChatGirl
import com.example.config.model.VideoCallBean
import com.example.config.view.ContextTransformation
import com.example.other.databinding.ActivityPlayNewBinding
import app.analytics.LogKeys
import app.constants.EventKeys
import popup.CustomPopupWindow
import keyboard.KeyboardHeightListener
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoUser
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import jp.wasabeef.glide.transformations.BlurTransformation
import org.json.JSONException
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), ChatView, KeyboardHeightListener {
    private var binding: ActivityPlayNewBinding? = null
    private var videoCallType: String = ""
    private var liveStartTime: Long = 0 // 开始时间
    private var girl: Girl? = null

    private var authorType: String = ""

    private var udid: String? = null

    private var sourceChannel: String? = null

    private var cardType: String? = null

    private var cardId: Int? = null

    /**
     * 是否发送过 logVideoCallEnd
     */
    private var isSendLogVideoCallEnd = false
    private var getCoinsPerMinSC = 0 // 每分钟多少coin
    var roomId: String? = null
    var streamId: String? = null
    var pullStreamId: String? = null
    var hisStreamId: String? = null
    private var zegoLoginRoomIdList: ArrayList<String> = ArrayList()
    private var hasPermission = false
    private var currentBean: VideoCallBean? = null
    private var isVideoFirstFrame = false

    // 节点弹窗
    private var nodeConfirmPop: CustomPopupWindow? = null
    private var payVideoListItemIndex = -1

    //region log
    private fun logVideoCallConnecting() {
        val options = JSONObject()
        try {
            options.put(LogKeys.getUdidKey(), udid)
            if ("mock" == authorType) {
                // This put replaces the value written above under the same key, so for "mock" the
                // presenter's author id is reported instead of udid.
                options.put(LogKeys.getUdidKey(), presenter?.getAuthorId() ?: "0")
            } else {
                options.put(LogKeys.getUdidKey(), udid ?: "0")
            }
            options.put(LogKeys.getLocaleKey(), girl?.locale ?: "")
            options.put(LogKeys.getVideoCallTypeKey(), videoCallType)
            options.put(LogKeys.getSourceChannelKey(), sourceChannel)
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_CONNECTING, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 只在通话开始后发送一次
     *
     * @param hangUpReason Int 挂断原因
     */
    private fun logVideoCallEnd(hangUpReason: Int) {
        // History is saved on every call, including repeat calls and calls that never started,
        // because it runs before the guard below.
        saveRandomMatchCallHistory()
        val options = JSONObject()
        // A zero start time means the call never began; the flag keeps the end event to a single
        // report per activity.
        if (liveStartTime <= 0 || isSendLogVideoCallEnd) {
            return
        }
        // The flag is set before the payload is built, so a JSONException still counts as sent and
        // a later hang-up will not report again.
        isSendLogVideoCallEnd = true
        val now = System.currentTimeMillis()
        try {
            if ("mock" == authorType) {
                options.put("author_id_str", presenter?.getAuthorId() ?: "0")
            } else {
                options.put(
                    "author_id_str",
                    udid ?: "0"
                )
            }
            options.put(LogKeys.getUdidKey(), udid)
            options.put("library", videoCallType)
            options.put("roomid", roomId)
            options.put("streamid", streamId)
            options.put("streamid_other", hisStreamId)
            options.put(
                "source_channel",
                sourceChannel
            )
            // Whole seconds, truncated: a start 95,400 ms before now gives 95.
            options.put("duration_time", (now - liveStartTime) / 1000)
            options.put(LogKeys.getFreeMatchKey(), currentBean?.freeMatch ?: false)
            options.put(LogKeys.getLibraryKey(), videoCallType)
            options.put(LogKeys.getFunctionKey(), getLogFunctionValue())
            options.put(LogKeys.getLocaleKey(), girl?.locale ?: "")
            options.put(LogKeys.getCgLibraryKey(), girl?.cgLibrary ?: "")
            options.put(LogKeys.getCoinsPerMinKey(), getCoinsPerMinSC)
            options.put(LogKeys.getCardIdKey(), cardId)
            options.put(LogKeys.getCardTypeKey(), cardType)
            options.put(LogKeys.getHangUpReasonKey(), hangUpReason)
            options.put(
                LogKeys.getTriggerPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl())
            )
            options.put(
                LogKeys.getPreviousPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl())
            )
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private fun logVideoCallStart() {
        val options = JSONObject()
        try {
            options.put(LogKeys.getUdidKey(), udid)
            if ("mock" == authorType) {
                options.put("author_id_str", presenter?.getAuthorId() ?: "0")
            } else {
                options.put("author_id_str", udid ?: "0")
            }
            options.put("library", videoCallType)
            options.put("roomid", roomId)
            options.put("streamid", streamId)
            options.put(
                "source_channel",
                sourceChannel
            )
            options.put("streamid_other", hisStreamId)
            options.put(LogKeys.getFreeMatchKey(), currentBean?.freeMatch ?: false)
            options.put(LogKeys.getLibraryKey(), videoCallType)
            options.put(LogKeys.getFunctionKey(), getLogFunctionValue())
            options.put(LogKeys.getLocaleKey(), girl?.locale ?: "")
            options.put(LogKeys.getCgLibraryKey(), girl?.cgLibrary ?: "")
            options.put(
                LogKeys.getTriggerPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl())
            )
            options.put(
                LogKeys.getPreviousPageKey(),
                com.example.config.log.umeng.log.SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl())
            )
            options.put(LogKeys.getCoinsPerMinKey(), getCoinsPerMin())
            options.put(LogKeys.getCardIdKey(), cardId)
            options.put(LogKeys.getCardTypeKey(), cardType)
            UiLogHandler.getInstance()
                .reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, options)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    //endregion

    //region room

    private fun login() {
        // Without a room id there is nothing to join, so the screen is closed rather than left
        // waiting.
        if (currentBean == null || currentBean?.roomInfo == null || currentBean?.roomInfo?.roomId.isNullOrEmpty()) {
            ToastUtils.showIfDebug("no room id")
            exit()
        } else {
            val newRoomId = currentBean?.roomInfo?.roomId
            if (newRoomId != null) {
                // Each room id is kept once even if login runs again for the same room.
                if (!zegoLoginRoomIdList.contains(newRoomId)) {
                    zegoLoginRoomIdList.add(newRoomId)
                }
                when (videoCallType) {
                    "payZego", "freeZego", "realZego" -> {
                        ZegoUser(UserIdManager.getUserId(), UserIdManager.getUserId())
                        ToastUtils.showIfDebug("room id$newRoomId")
                        val config = ZegoRoomConfig()
                        config.isUserStatusNotify = true
                        DebugLogger.info(TAG, "loginRoom roomId:$newRoomId")
                        ZegoEngineHolder.loginRoom(newRoomId, config)
                    }
                    else -> {
                    }
                }
                // Runs after the join for every call type, including ones that join no room here.
                leaveTimer()
            }
            // Shadows the field; pushStream below reads the field, which holds the same value.
            val streamId = streamId
            when (videoCallType) {
                //push1 pull1
                "payZego", "freeZego" -> {
                    if (streamId == null || streamId.isEmpty()) {
                        ToastUtils.showIfDebug("no push Steam id")
                    } else if (hasPermission) {
                        binding?.connectLayout?.visibility = View.VISIBLE
                        previewUserCamera()
                        pushStream(this.streamId)
                    } else {
                    }
                    val pullStreamId = hisStreamId
                    if (pullStreamId == null || pullStreamId.isEmpty()) {
                        ToastUtils.showIfDebug("no pull Steam id")
                    } else {
                        this.pullStreamId = pullStreamId
                        pullStream(pullStreamId, currentBean?.roomInfo?.roomId ?: CommonConfig.getInstance().getDefaultRoomId())
                    }
                }
                //subZego  pull1
                "subZego" -> {
                    val pullStreamId = hisStreamId
                    if (pullStreamId == null || pullStreamId.isEmpty()) {
                        ToastUtils.showIfDebug("no pull Steam id")
                    } else {
                        this.pullStreamId = pullStreamId
                        // This type always pulls from the configured default room, not from the
                        // bean's room.
                        pullStream(pullStreamId, CommonConfig.getInstance().getDefaultRoomId())
                    }
                }
                else -> {

                }
            }
        }
    }

    // notifyGirl 成功回调：更新主播 udid 与房间、流信息后登录房间
    private fun handleNotifyGirlResult(result: MatchChatGirl) {
        if (result.code == 0) {
            if (result.data != null) {
                ToastUtils.showIfDebug("match:" + result.data.roomId)
                // udid is replaced only when the response carries a non-empty one, so an empty
                // value keeps the current id.
                if (!result.data?.hisUdid.isNullOrEmpty()) {
                    DebugLogger.debug("updateUdid:", "ori:" + udid + ",now:" + result.data.hisUdid)
                    udid = result.data?.hisUdid!!
                    presenter.updateUdid(udid)
                }
                // login reads the room id from currentBean.roomInfo; this field feeds the start
                // and end events.
                roomId = result.data.roomId
                // Both stream ids must be assigned before login, which reads them.
                streamId = result.data.streamId
                hisStreamId = result.data.hisStreamId
                login()
            } else {
                ToastUtils.showIfDebug("\u901a\u77e5girl\u5931\u8d25 data =null")
            }
        } else {
            ToastUtils.showIfDebug("\u901a\u77e5girl\u5931\u8d25" + result.code)
        }
    }

    private fun handleNotifyGirlError(e: Throwable) {
        ToastUtils.showIfDebug("\u901a\u77e5girl\u5931\u8d25")
    }

    private fun addNotifyGirlDisposable(disposable: Disposable) {
        compositeDisposable?.add(disposable)
    }
    //endregion


    //region ui
    private fun nodeHideBlur() {
        binding?.liveBlurLayout?.visibility = View.GONE
    }

    private fun nodeShowBlur() {
        binding?.liveBlurLayout?.visibility = View.VISIBLE
        binding?.liveBlurClickLayout?.visibility = View.GONE
        var url = ""
        // Parsed as (size ?: 0) > 0; only the first avatar is used.
        if (girl?.avatarList != null && (girl?.avatarList?.size ?: 0 > 0)) {
            val avatarBean = girl?.avatarList?.get(0)
            if (avatarBean != null) {
                url = avatarBean.url ?: ""
            }
        }
        // With no avatar url the bundled drawable is shown instead of a network image.
        if (url.isEmpty()) {
            ImageLoader2.with(AppManager.getAppContext())
                .load(R.drawable.live_blur)
                .apply(RequestOptions.bitmapTransform(ContextTransformation(AppManager.getAppContext())))
                .into(binding?.liveBlur!!)
        } else {
            ImageLoader2.with(AppManager.getAppContext())
                .load(CacheKeyGlideUrl(url))
                .transform( CenterCrop(), BlurTransformation(25, 5))
                .into(binding?.liveBlur!!)
        }

    }

    private fun nodeVideoConsumeCoin(payVideoItem: VideoCallBean.PayVideoListItem?): Boolean {
        val coin = payVideoItem?.coin ?: 0
        // Parsed as (giftId ?: -1) >= 0, so a null giftId falls through to the coin branch; a gift
        // id takes precedence over any coin price.
        if (payVideoItem?.giftId ?: -1 >= 0) {
            val giftModel = payVideoItem?.giftId?.let { GiftImageLoader.findGiftById(it) }
            if (giftModel != null)
                // An id with no known gift returns false, so the video is not played.
                return checkAvailableNumSendGift(giftModel)
            else
                return false
        } else if (coin > 0) {
            val config = CommonConfig.getInstance()
            // Coins are deducted only when the balance covers the full price: a balance of 120 and
            // a price of 100 leaves 20.
            if (config.coinBalance >= coin.toInt()) {
                config.consumeCoins(
                    coin.toInt(),
                    girl?.authorId ?: "-1",
                    consumeLogModel
                )
                return true
            } else {
                showCoinsRunOutPopup()
            }
        }
        // An item with neither a gift nor a positive coin price also returns false.
        return false
    }

    private fun nodePlay() {
        // A popup that is still open blocks the next node; every path that ends it sets this back
        // to null.
        if (nodeConfirmPop != null) return
        clearVideoTimingMsgRunnableMap()

        // The index moves forward on every call, so each node is offered once, in list order.
        payVideoListItemIndex++
        var payVideoItem: VideoCallBean.PayVideoListItem? = null
        if (payVideoListItemIndex < (currentBean?.payVideoList?.size ?: 0)) {
            payVideoItem = currentBean?.payVideoList?.get(payVideoListItemIndex)
            cacheNodeVideo(payVideoItem)
        }
        // Once the list is used up no popup is created; the join-pop event below is still logged
        // with the advanced index.
        if (payVideoItem != null) {
            nodeConfirmPop = PopuWindowsHint.createFakeVideoNodePopup(
                this@PlayVideoNewActivity, payVideoItem,
                {
                    nodeConfirmPop = null
                    showRateGirlDialog(udid, false)
                }, {

                    SensorLogReporter.logVideoJointClick()
                    nodeConfirmPop = null
                    if (nodeVideoConsumeCoin(payVideoItem)) {
                        payVideoItem?.playUrl?.let {
                            // Reset so the first-frame handling runs again for the new url, which
                            // is keyed by its hash.
                            isVideoFirstFrame = false
                            play(it, it.hashCode().toString())
                        }
                    }

                }
            )
        }
        try {
            val view = window.decorView
            if (view == null) {
                return
            }
            nodeConfirmPop?.showAtLocation(view, Gravity.CENTER, 0, 0, "showFakeVideoNodePopup")
            SensorLogReporter.logVideoJointPop(currentBean?.girlId ?: "", currentBean?.locale ?: "", payVideoListItemIndex.toString())
        } catch (e: Exception) {
            // Cleared so a failed show does not block later nodes through the check at the top.
            nodeConfirmPop = null
        }

    }
    //endregion


    companion object {

        private val TAG: String = PlayVideoNewActivity::class.java.getSimpleName()

    }
}
