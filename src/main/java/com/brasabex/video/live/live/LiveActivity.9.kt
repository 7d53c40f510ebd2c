package com.brasabex.video.live.live

import app.analytics.LogKeys
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.ImageLoadListener2
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ShareCallback
import com.example.config.ShareHelper
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.onSingleClick
import com.example.config.view.CircleCropTransform
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveBinding
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import me.jessyan.autosize.utils.AutoSizeUtils
import app.network.ApiProvider
import org.json.JSONException
import org.json.JSONObject
import popup.PopupBuilder

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG = LiveActivity::class.java.simpleName

        fun setGameAnimateLastShowTm(tm: Long) {
            gameAnimateLastShowTm = tm
        }

        fun getGameAnimateShowMinInterval(): Long {
            return gameAnimateShowMinInterval
        }
    }

    var binding: ActivityLiveBinding? = null

    lateinit var adapter: ChatTipAdapter

    var currentData: VideoCallBean? = null

    private var liveStartTime: Long = 0

    /**
     * This does nothing if the binding or the list's adapter is null. Otherwise it requires the
     * adapter to be a LiveChatAdapter, and the scroll is posted to the UI thread after the insert.
     */
    private fun insertMsgLambda179(activity: LiveActivity, msg: ChatItem, isSend: Boolean): Unit {
        activity.binding?.liveChatList?.let { list ->
            list.adapter?.let {
                (activity.binding?.liveChatList?.adapter as LiveChatAdapter).insertMsg(msg, isSend)
                activity.runOnUiThread { activity.scrollList() }
            }
        }
    }

    private fun loginMultiRoomFailedHandleLambda83() {

    }

    private fun loginMultiRoomFailedHandleLambda84() {

    }

    private fun leaveHome() {
        AppLogger.debug(TAG, "leaveHome")
        // The server result is handled on the main thread. A failure is only logged under URL11
        // and is not shown to the user.
        ApiProvider.api().matchLive("leave")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    ToastUtils.showIfDebug("leave room")
                }, { throwable ->
                    CommonConfig.AccountManager.getConfig().logError(CommonConfig.LogUrl.URL11, throwable)
                })
    }

    private fun loadAuthorIcon() {

        var prefix = "boy"
        // This throws if currentData is null, so this method needs a loaded call; loadIcon uses a
        // safe call instead.
        if (currentData!!.gender == "female") {
            prefix = "girl"
        }

        // Remote avatars are used only when the list has at least one entry; otherwise local
        // drawables named from the prefix are used.
        if (currentData?.avatarList?.isNotEmpty() == true) {
            // getIdentifier returns 0 when no drawable has the built name.
            val resId = this.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName)

            AvatarLoader.getInstance().loadAvatarWithRetry(
                    currentData?.avatarList?.get(0)?.url,
                    currentData?.girlId,
                    currentData?.avatarList,
                    binding?.liveIcon!!,
                    RequestOptions().placeholder(resId)
                            .error(resId)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade()
            )

            AvatarLoader.getInstance().loadAvatarWithCallback(
                    currentData?.avatarList?.get(0)?.url,
                    currentData?.girlId,
                    currentData?.avatarList,
                    binding?.loadingIcon!!,
                    RequestOptions().placeholder(resId)
                            .error(resId)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade(),
                    object : ImageLoadListener2.LoadCallback {
                        // The dot animation is shown on both success and failure, so the loading
                        // state never waits on a particular result.
                        override fun onSuccess() {
                            dotAnimationSetVisibility(View.VISIBLE)
                        }

                        override fun onFailure() {
                            dotAnimationSetVisibility(View.VISIBLE)
                        }
                    }
            )
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                    .load(AppContextHolder.appContext.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(binding?.liveIcon!!)
            ImageLoader2.with(AppContextHolder.appContext)
                    .load(AppContextHolder.appContext.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(binding?.loadingIcon!!)
            // The fallback path shows the dots at once, since the local drawable needs no network
            // callback.
            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    private var randomIcon = R.drawable.boy1

    private fun loadIcon(target: ImageView) {

        var prefix = "boy"
        if (currentData?.gender == "female") {
            prefix = "girl"
        }

        if (currentData?.avatarList?.isNotEmpty() == true) {
            AvatarLoader.getInstance().loadAvatarWithRetry(
                    currentData?.avatarList?.get(0)?.url,
                    currentData?.girlId,
                    currentData?.avatarList,
                    target,
                    RequestOptions().placeholder(R.drawable.white_r)
                            .error(this.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade()
            )
        } else {
            ImageLoader2.with(AppContextHolder.appContext)
                    .load(this.resources.getIdentifier(prefix + "1", "drawable", AppContextHolder.appContext.packageName))
                    .error(this.resources.getIdentifier(prefix + (randomIcon + 1), "drawable", AppContextHolder.appContext.packageName))
                    .transform(CircleCropTransform(AppContextHolder.appContext))
                    .into(target)

        }
    }

    private var isSendLogVideoCallEnd = false

    private fun logVideoCallEnd(hangUpReason: Int) {
        // The call end is reported only once
        if (isSendLogVideoCallEnd) {
            return
        }
        // The flag is set before the payload is built, so a later call is skipped even if this
        // report fails with a JSONException.
        isSendLogVideoCallEnd = true

        val logData = JSONObject()
        val currentTm = System.currentTimeMillis()
        var duration: Long = 0
        // Duration stays 0 when the start time was never recorded. Otherwise it is in
        // milliseconds, e.g. 95,400 ms becomes 95 in duration_time.
        if (liveStartTime > 0) {
            duration = currentTm - liveStartTime
        }

        try {
            logData.put(LogKeys.girlIdKey, currentData?.girlId)
            logData.put("library", currentData?.videoCallType)
            logData.put("roomid", currentData?.roomInfo?.roomId)
            logData.put("source_channel", "video_chat")
            logData.put("streamid", currentData?.roomInfo?.streamId)
            logData.put("streamid_other", currentData?.roomInfo?.hisStreamId)
            logData.put("duration_time", duration / 1000)
            // Sent as the string "true" or "false", not as a JSON boolean.
            logData.put("task_result", "" + hasUnlockMock)
            logData.put(LogKeys.freeMatchKey, currentData?.freeMatch ?: false)
            logData.put(LogKeys.video_call_typeKey, currentData?.videoCallType)
            logData.put(LogKeys.entryChannelKey, EntryChannelKeys.getVideoChat())
            val locale = currentData?.locale ?: ""
            logData.put(LogKeys.localeKey, locale)
            val cg_library = currentData?.cgLibrary ?: ""
            logData.put(LogKeys.cgLibraryKey, cg_library)
            logData.put(LogKeys.coinsPerMinKey, getCoinsPerMinSC)
            logData.put(LogKeys.cardIdKey, cardId)
            logData.put(LogKeys.cardTypeKey, cardType)
            logData.put(LogKeys.hangUpReasonKey, hangUpReason)
            logData.put(LogKeys.triggerPageKey, SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl()))
            logData.put(LogKeys.previousPageKey, SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, logData)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private var cardId: Int? = null
    private var cardType: String? = null
    private var getCoinsPerMinSC: Int = 0
    private var hasUnlockMock = false
    /**
     * This carries the same fields as the end report, minus duration, task_result and hang-up
     * reason.
     */
    private fun logVideoCallStart() {

        val logData = JSONObject()
        try {
            logData.put(LogKeys.girlIdKey, currentData?.girlId)
            logData.put("library", currentData?.videoCallType)
            logData.put("roomid", currentData?.roomInfo?.roomId)
            logData.put("streamid", currentData?.roomInfo?.streamId)
            logData.put("source_channel", "video_chat")
            logData.put("streamid_other", currentData?.roomInfo?.hisStreamId)
            logData.put(LogKeys.freeMatchKey, currentData?.freeMatch ?: false)
            logData.put(LogKeys.video_call_typeKey, currentData?.videoCallType)
            logData.put(LogKeys.entryChannelKey, EntryChannelKeys.getVideoChat())
            val locale = currentData?.locale ?: ""
            logData.put(LogKeys.localeKey, locale)
            logData.put(LogKeys.coinsPerMinKey, getCoinsPerMin())
            logData.put(LogKeys.cardIdKey, cardId)
            logData.put(LogKeys.cardTypeKey, cardType)
            val cg_library = currentData?.cgLibrary ?: ""
            logData.put(LogKeys.cgLibraryKey, cg_library)
            logData.put(LogKeys.triggerPageKey, SensorLogReporter.resolveTriggerPage(EventKeys.getLiveChatGirl()))
            logData.put(LogKeys.previousPageKey, SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, logData)


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The call is paused before any popup opens. VIP users get the share popup, and non-VIP users
     * get the free-times-finished popup.
     */
    private fun openFreeFinishTipPopLambda172(activity: LiveActivity): Unit {
        activity.toPause()

        if (CommonConfig.AccountManager.getConfig().isVipUser()) {
            if (activity.binding?.container != null) {
                // The share popup is shown only while the container exists. Either callback leaves
                // the room.
                ShareHelper.showSharingPopup(activity, "", object : ShareCallback {
                    override fun onLogReport(eventName: String) {
                        activity.leaveHome()
                    }

                    override fun onDissmiss() {
                        activity.leaveHome()
                    }
                })
            }


        } else {
            var pop: PopupBuilder? = null
            // The width is the configured popup width minus 30dp. The popup cannot be cancelled,
            // so it closes only through its buttons.
            pop = PopupBuilder.newBuilder().attach(activity,
                    R.layout.free_times_finish_pop,
                    CommonConfig.AccountManager.getConfig().getPopupWidth()
                            - AutoSizeUtils.dp2px(AppContextHolder.appContext, 30f),
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCancelable(false)
                    .setOnDismiss {
                        // Every dismissal ends here, so each button logs the finish event and
                        // leaves the room through this one path.
                        CommonConfig.AccountManager.getConfig().logEvent(EventKeys.getFreeCallFinished())
                        activity.leaveHome()
                    }
                    .show()

            // OK only dismisses; leaving the room happens in the dismiss handler.
            pop?.findView<View>(R.id.ok)?.onSingleClick { ok ->
                pop?.dismiss()
            }

            val goToChat = pop?.findView<Button>(R.id.go_to_chat)
            val recharge = pop?.findView<Button>(R.id.recharge)
            // Going to chat logs its own event after the dismiss, then closes the activity.
            goToChat?.onSingleClick { goToChat ->
                pop?.dismiss()
                CommonConfig.AccountManager.getConfig().logEvent(EventKeys.getFreeCallFinishedGoToChat())
                activity.finish()
            }

            // The order is started before finish() so the payment flow begins while this activity
            // still exists.
            recharge?.onSingleClick { goToChat ->
                pop?.dismiss()
                CommonConfig.AccountManager.getConfig().logEvent(EventKeys.getFreeCallFinishedRecharge())
                activity.logStartMoneyPage("free_call_finished_rech")
                activity.startOrder()
                activity.finish()
            }

            // The mask setting is applied again after the container's queued work runs. It
            // defaults to showing the mask when the popup reports null.
            activity.binding?.container?.post {
                val showBg = pop?.showMaskBackground
                pop?.setShowMaskBackground(showBg ?: true)

            }
        }

    }

}
