package com.brasabex.video.live.live

import app.analytics.LogKeys
import app.analytics.UserSession
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.PageKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import app.network.ApiProvider
import org.json.JSONException
import org.json.JSONObject

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {


    var currentData: VideoCallBean? = null
    lateinit var adapter: ChatTipAdapter
    var binding: ActivityLiveMatchxBinding? = null

    private var followModule: FollowModule? = null

    private var liveStartTime: Long = 0

    private var randomIcon = R.drawable.boy1


    private var isSendLogVideoCallEnd = false
    private var followStatus: String? = null
    private var hasClickBlurLike = false


    private var cardId: Int? = null
    private var cardType: String? = null



    private var hasUnlockMock = false

    companion object {
        private val TAG: String = LiveActivityMatchX::class.java.simpleName

        private fun onBlurLikeClick(context: LiveActivityMatchX, likeIv: ImageView) {
            // The flag is set even when followStatus is neither "Followed" nor "Follow", in which
            // case nothing else happens.
            context.hasClickBlurLike = true
            when (context.followStatus) {
                "Followed" -> {
                    // Any?.toString() yields the string "null" when the bean or a field is
                    // missing, so follow() never gets a Kotlin null.
                    context.followModule?.follow(
                        FollowModule.FollowType.UNFOLLOW,
                        context.presenter?.currentBean()?.girlId.toString(),
                        context.presenter?.currentBean()?.locale.toString(),
                        context.presenter?.currentBean()?.nickname.toString()
                    )
                }

                "Follow" -> {
                    context.followModule?.follow(
                        FollowModule.FollowType.FOLLOW,
                        context.presenter?.currentBean()?.girlId.toString(),
                        context.presenter?.currentBean()?.locale.toString(),
                        context.presenter?.currentBean()?.nickname.toString()
                    )
                }
            }
        }

        fun getTag() = TAG


        private fun onGiftClick(context: LiveActivityMatchX, giftIv: ImageView) {
            val jsonObject = JSONObject()
            // A JSON error only skips the click log; the gift panel still opens below.
            try {
                jsonObject.put(LogKeys.getTypeKey(), "gift")
                jsonObject.put(LogKeys.getActionKey(), "BUTTON")
                jsonObject.put(LogKeys.getStatusKey(), "OPEN")
                jsonObject.put("page_url", context.PAGE)
                UiLogHandler.getInstance().reportClick(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            context.initGiftPan()
        }

        private fun insertLatestMsg(
            needArrangeAgain: Boolean,
            context: LiveActivityMatchX,
            latestMessages: MutableList<ChatItem>
        ) {
            // When the presenter rearranges the messages, latestMessages is not shown here; a null
            // userType is passed as "".
            if (needArrangeAgain) {
                ToastUtils.showIfDebug("need arrange again")
                // Throws if presenter is null.
                context.presenter!!.arrangeMessages(context.currentData?.userType ?: "")
            } else {
                context.binding?.liveChatList?.adapter?.also { adapter ->
                    adapter as LiveChatAdapter
                    context.runOnUiThread {
                        // each message appears one second after the previous one
                        latestMessages.forEachIndexed { index, _ ->
                            ThreadUtil.runOnMainThreadDelayed({
                                (adapter as LiveChatAdapter).insertMsg(
                                    latestMessages[index],
                                    false
                                )
                                context.scrollList()
                            }, index * 1000L)
                        }
                    }
                }
            }
        }

        private fun insertHistoryMsgs(
            context: LiveActivityMatchX,
            historyList: ArrayList<ChatItem>
        ) {
            context.binding?.liveChatList?.adapter?.also { adapter ->
                (adapter as LiveChatAdapter).updateHistoryMsg(historyList)
                context.scrollList()
            }
        }

        private fun insertMsgToList(
            context: LiveActivityMatchX,
            chatItem: ChatItem, isSend: Boolean
        ) {
            context.binding?.liveChatList?.apply {
                // Does nothing while the list has no adapter; the scroll is posted to the UI
                // thread.
                if (adapter != null) {
                    (context.binding?.liveChatList?.adapter as LiveChatAdapter).insertMsg(
                        chatItem,
                        isSend
                    )
                    context.runOnUiThread {
                        context.scrollList()
                    }
                }
            }
        }

    }

    private fun leaveHome() {
        AppLogger.debug(TAG, "leaveHome")
        // The request runs on the IO scheduler and its result is handled on the main thread; only
        // failures are reported, through URL11.
        ApiProvider.getApiService()
            .matchLive("leave")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ToastUtils.showIfDebug("leave room")
            }, {
                CommonConfig.AccountManager.getInstance()
                    .reportLogError(CommonConfig.LogUrl.URL11, it)
            })

    }

    private fun loadAuthorIcon() {
        // Any gender other than "female", including null, falls back to "boy".
        val gender = if (currentData?.gender == "female") "girl" else "boy"

        if (currentData?.avatarList?.isNotEmpty() == true) {
            // The drawable name is the gender prefix followed by randomIcon + 1; getIdentifier
            // returns 0 when no drawable has that name.
            val resourceId = resources.getIdentifier(
                gender + (randomIcon + 1),
                "drawable",
                AppContextHolder.getAppContext().packageName
            )

            // 使用 AvatarLoader 进行头像加载
            AvatarLoader.getInstance().loadAvatarWithRetry(
                url = currentData?.avatarList?.get(0)?.url,
                girlId = currentData?.girlId,
                avatarList = currentData?.avatarList,
                intoView = binding?.liveIcon!!,
                options = RequestOptions()
                    .placeholder(resourceId)
                    .error(resourceId)
                    .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                transitionOptions = DrawableTransitionOptions.withCrossFade()
            )
        } else {
            ImageLoader2.with(AppContextHolder.getAppContext())
                .load(
                    AppContextHolder.getAppContext().resources.getIdentifier(
                        gender + (randomIcon + 1),
                        "drawable",
                        AppContextHolder.getAppContext().packageName
                    )
                )
                .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                .into(binding?.liveIcon!!)

            // The dot animation is shown only on the fallback path with no avatar list.
            dotAnimationSetVisibility(View.VISIBLE)
        }
    }

    private fun loadIcon(
        target: ImageView
    ) {
        val gender = if (currentData?.gender == "female") "girl" else "boy"
        if (currentData?.avatarList?.isNotEmpty() == true) {
            // 使用 AvatarLoader 进行头像预加载
            AvatarLoader.getInstance().loadAvatarWithRetry(
                url = currentData?.avatarList?.get(0)?.url,
                girlId = currentData?.girlId,
                avatarList = currentData?.avatarList,
                intoView = target,
                options = RequestOptions()
                    .placeholder(R.drawable.white_r)
                    .error(
                        resources.getIdentifier(
                            gender + (randomIcon + 1),
                            "drawable",
                            AppContextHolder.getAppContext().packageName
                        )
                    )
                    .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                transitionOptions = DrawableTransitionOptions.withCrossFade()
            )
        } else {
            // Without avatars the fixed "girl1" or "boy1" drawable is tried first, and the
            // randomized one serves as the error image.
            ImageLoader2.with(AppContextHolder.getAppContext())
                .load(
                    resources.getIdentifier(
                        gender + 1,
                        "drawable",
                        AppContextHolder.getAppContext().packageName
                    )
                )
                .error(
                    resources.getIdentifier(
                        gender + (randomIcon + 1),
                        "drawable",
                        AppContextHolder.getAppContext().packageName
                    )
                )
                .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                .into(target)
        }
    }

    private fun logVideoCallConnecting() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            // A null locale is sent as "" rather than leaving the key out.
            jsonObject.put(LogKeys.getLocaleKey(), currentData?.locale ?: "")
            jsonObject.put(LogKeys.getVideoCallTypeKey(), currentData?.videoCallType)
            jsonObject.put(LogKeys.getSourceChannelKey(), PageKeys.getMatchX())
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_CONNECTING, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only the first call per activity instance reports; later calls return at once, even with a
     * different task or hang-up reason.
     */
    private fun logVideoCallEnd(hangUpReason: Int, task: SensorsLogConst.Tasks) {
        if (isSendLogVideoCallEnd) {
            return
        }
        isSendLogVideoCallEnd = true
        val jsonObject = JSONObject()
        val current = System.currentTimeMillis()
        // Duration is 0 while liveStartTime is still 0, so a call that never started reports 0
        // seconds rather than the whole epoch time.
        val durationTime = if (liveStartTime > 0) current - liveStartTime else 0L
        try {
            jsonObject.put(LogKeys.getGirlIdKey(), currentData?.girlId)
            jsonObject.put("library", currentData?.videoCallType)
            jsonObject.put("roomid", currentData?.roomInfo?.roomId)
            jsonObject.put("source_channel", PageKeys.getMatchX())

            // 切记，这个是用户端的 streamid 字段值，不能上传错了，必须是 streamid 字段
            jsonObject.put("streamid", currentData?.roomInfo?.streamId)
            jsonObject.put("streamid_other", currentData?.roomInfo?.hisStreamId)

            // Reported in whole seconds, truncated: 95400 ms gives 95.
            jsonObject.put("duration_time", durationTime / 1000)
            // The boolean is sent as the string "true" or "false".
            jsonObject.put("task_result", "" + hasUnlockMock)
            jsonObject.put(LogKeys.getFreeMatchKey(), currentData?.freeMatch ?: false)
            jsonObject.put(LogKeys.getVideoTypeKey(), currentData?.videoCallType)
            jsonObject.put(LogKeys.getEntryChannelKey(), EntryChannelKeys.getMatchX())
            jsonObject.put(LogKeys.getLocaleKey(), currentData?.locale ?: "")
            jsonObject.put(LogKeys.getCgLibraryKey(), currentData?.cgLibrary ?: "")
            // Only VIDEO_CHAT_CALL_END carries the per-minute coin price; every other task reports
            // 0 coins.
            if (task == SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END) {
                jsonObject.put(LogKeys.getCoinsKey(), coinsPerMin)
            } else {
                jsonObject.put(LogKeys.getCoinsKey(), 0)
            }

            // With org.json, putting a null value removes the key, so a null cardId or cardType
            // leaves that field out of the event.
            jsonObject.put(LogKeys.getCardIdKey(), this.cardId)
            jsonObject.put(LogKeys.getCardTypeKey(), this.cardType)

            jsonObject.put(LogKeys.getHangUpReasonKey(), hangUpReason)

            jsonObject.put(LogKeys.getUserIdKey(), UserSession.getUserId())
            jsonObject.put(LogKeys.getSourceKey(), SensorLogReporter.resolvePreviousPage(EventKeys.getLiveChatGirl()))

            UiLogHandler.getInstance().reportTask(task, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
