/*
 * Shows the app's in-app alerts on top of whatever activity is in front: the incoming video-call
 * dialog, message and like banners, group-chat banners, can-call and network banners, and a tip
 * popup that can offer a translation. Entry points such as onNewMessages, addNewMessage and the
 * show* methods first check gates in CommonConfig, such as block flags, lastCallUdid, payment
 * screens and timing, and only then inflate a layout. Each banner is attached through
 * AppManager.addView2, slid in and out by an AnimatorSet, and removed when the set ends. The call
 * dialog is instead kept in the shared videoCallDialog field. State that lasts across calls
 * includes lastNotifyTime, the handled-like list, the message cache and the touch-tracking fields,
 * which every banner of a kind reuses.
 */
package com.example.other

import navigation.GirlInfoSaver
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.network.ApiProvider
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.cache.VideoExtendCallback
import com.example.config.AnimationUtil
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DensityUtils
import com.example.config.ImageLoadListener2
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.MmkvPreferences
import com.example.config.SystemUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.TranslateUtils
import com.example.config.ChannelInfo
import com.example.config.singleClick
import com.example.config.R as ConfigR
import com.example.config.base.SoundEffectManager
import com.example.config.coin.PayActivity
import com.example.config.coin.PayWebActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.CommandModel
import com.example.config.model.CommonResponse
import com.example.config.model.Girl
import com.example.config.model.MsgList
import com.example.config.model.ToLiveData
import com.example.config.view.CircleCropTransform
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.groupChat.GroupChatActivity
import com.example.other.groupChat.GroupChatFragment
import com.example.other.liveroom.LiveRoomActivity
import com.example.other.pkcall.PKCallActivity
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.bugly.crashreport.CrashReport
import app.constants.CallPathConfig
import app.constants.CallRecordTitles
import app.constants.EventTags
import app.constants.FragmentNameKeys
import app.constants.PrefKeys
import app.constants.LiveRoomModes
import app.constants.SwitchState
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.functions.Consumer
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import app.analytics.LogKeys
import app.analytics.UserSession
import java.util.Locale
import kotlin.math.abs

/**
 * A Kotlin object, so every field below is a single process-wide instance shared by all callers
 * and all banners on screen. Most methods run on the main thread, but onNewMessages does its work
 * on a pool thread, which is why the two shared lists are locked when they are extended.
 */
object CallNotificationManager {

    /**
     * Epoch millis of the last call or message alert attempt. showVideoCall sets it on entry, even
     * when it then returns early. showNotification refuses any banner within 10000 ms of it, so an
     * incoming call also holds back message and like banners for ten seconds.
     */
    private var lastNotifyTime: Long = 0 // 上次通知显示时间

    // 消息通知的触摸状态
    private var touchX: Float = 0f
    private var touchY: Float = 0f

    // 拖动距离累计
    private var totalDragX: Float = 0f
    /**
     * Path length on each axis since ACTION_DOWN, built from absolute steps. A drag of +15 px and
     * then -15 px therefore gives totalDragX = 30, not 0.
     */
    private var totalDragY: Float = 0f
    /**
     * Time of the ACTION_DOWN. At ACTION_UP it is used to tell a deliberate swipe (over 200 ms)
     * from a quick tap.
     */
    private var touchDownTime: Long = 0

    // 群聊通知的触摸状态
    private var groupTouchX = 0f
    private var groupTouchY = 0f

    // 拖动距离累计
    private var groupTotalDragX = 0f
    private var groupTotalDragY = 0f
    /**
     * Group banners track their gestures in these separate fields, so a group banner and a message
     * banner on screen together do not overwrite each other's totals.
     */
    private var groupTouchDownTime: Long = 0

    @JvmField
    var videoCallDialog: Dialog? = null

    // 定义已处理的喜欢列表，避免重复处理
    var handledLikeList = ArrayList<Girl>()

    // 处理新消息的缓存列表
    private var newMsgCache = ArrayList<MsgList.ItemList>()

    // 是否第一次处理新消息
    private var initialLoad = true

    /**
     * 显示视频通话来电通知
     *
     * @param videoCallGirl   视频通话的女孩
     * @param delayAnimation  延迟动画时间
     */
    @JvmStatic
    fun showVideoCall(videoCallGirl: Girl, delayAnimation: Long) {
        // Stamped before any check, so even a call that is filtered out below still pushes back
        // message banners through the 10-second gap in showNotification.
        lastNotifyTime = System.currentTimeMillis()
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        // Makes the two ids interchangeable: if one is null or empty it takes the value of the
        // other. For example, authorId null and udid "u7" leave both as "u7". When both are
        // missing, neither changes.
        if (videoCallGirl.authorId == null || TextUtils.isEmpty(videoCallGirl.authorId)) {
            videoCallGirl.authorId = videoCallGirl.udid
        }
        if (videoCallGirl.udid == null || TextUtils.isEmpty(videoCallGirl.udid)) {
            videoCallGirl.udid = videoCallGirl.authorId
        }

        val accountManager = CommonConfig.getInstance()
        if (accountManager.isChatBlocked) {
            return
        }

        // 检查管理配置
        val lastCallUdid = accountManager.lastCallUdid
        // A stored lastCallUdid equal to "default" suppresses every call alert. An empty
        // lastCallUdid turns off both of the checks that follow.
        if ("default" == lastCallUdid) {
            return
        }

        // 忽略同一个用户
        if (lastCallUdid.isNotEmpty() && (videoCallGirl.udid == lastCallUdid)) {
            return
        }
        // When a last-call udid is on record, canShowNotification() must also agree. The same gate
        // is checked again when the avatar callback fires.
        if (lastCallUdid.isNotEmpty() && !accountManager.canShowNotification()) {
            return
        }
        // No call alert is shown over either payment screen.
        if (currentActivity is PayWebActivity) {
            return
        }
        if (currentActivity is PayActivity) {
            return
        }
        // 判断是否在一分钟内刚刚进入弹窗就退出了
        if ((accountManager.lastPopupTime + 60000) > System.currentTimeMillis()) {
            // Reached while lastPopupTime is less than 60000 ms old. For example, lastPopupTime =
            // t blocks every call until t + 60000 ms, and a value of 0 never blocks.
            return
        }
        // 判断通话标签
        val lastCallTag = accountManager.lastCallTag
        // Calls are dropped when a call tag has been stored and callTag() reports the switch as
        // closed. With no stored tag, the switch is not consulted at all.
        if (!lastCallTag.isNullOrEmpty() && (accountManager.callTag() == SwitchState.getClose())) {
            return
        }
        // Inflated without a parent. showVideoCallDialog refuses a layout that already has a
        // parent, so each call needs its own fresh inflate.
        val videoCallLayout = LayoutInflater.from(AppManager.appContext).inflate(R.layout.call_coming_v3, null, false)

        val bk_iv = videoCallLayout.findViewById<ImageView>(R.id.bk_iv)
        val name = videoCallLayout.findViewById<TextView>(R.id.name)
        name.text = videoCallGirl.nickname
        val country = videoCallLayout.findViewById<TextView>(R.id.girl_area)
        country.text =
            CountryHelper.getCountryName(videoCallGirl.locale, videoCallGirl.authorId)
        val accept = videoCallLayout.findViewById<ImageView>(R.id.video_call)
        val free = videoCallLayout.findViewById<ImageView>(R.id.isFree)
        val free2 = videoCallLayout.findViewById<TextView>(R.id.price)
        // A free call shows the free badge. A paid call shows a price built from coinsPerMin, or
        // from getDefaultCoins() when that is null, followed by the per-minute string; for
        // example, 60 becomes "60" plus that suffix. INVISIBLE is used instead of GONE so both
        // views keep their space.
        if (videoCallGirl.showFree) {
            free2?.visibility = View.INVISIBLE
            free.visibility = View.VISIBLE
        } else {
            free2?.visibility = View.VISIBLE
            free2?.text = (
                    videoCallGirl.coinsPerMin
                        ?: accountManager.getDefaultCoins()
                    ).toString() + AppManager.appContext.resources.getString(ConfigR.string.fragment_swipe_card_main_min)
            free.visibility = View.INVISIBLE
        }
        // sound
        val soundIv = videoCallLayout.findViewById<ImageView>(R.id.sound_iv)
        // Sets the icon from the current mute flag before any click happens.
        updateSoundIcon(soundIv)
        if (soundIv != null) {
            // Toggling mute also acts on the ringing at once: muting pauses every sound effect,
            // and unmuting restarts the call sound.
            soundIv.singleClick {
                accountManager.setSoundMuted(!accountManager.isSoundMuted())
                updateSoundIcon(soundIv)
                if (accountManager.isSoundMuted()) {
                    SoundEffectManager.getInstance().pauseAll()
                } else {
                    SoundEffectManager.getInstance().playCallSound()
                }
            }
        }

        // follow event
        val followLl = videoCallLayout.findViewById<LinearLayout>(R.id.follow_ll)
        val followTv = videoCallLayout.findViewById<TextView>(R.id.follow_tv)
        val followImage = videoCallLayout.findViewById<ImageView>(R.id.follow_image)
        // A local captured by the click lambda, so the follow state lives only as long as this
        // alert. It changes only after the follow or unfollow request succeeds. Errors are ignored
        // and leave the label as it was.
        var isFollowed = videoCallGirl.liked
        updateFollowState(currentActivity, isFollowed, followTv, followImage)

        if (followLl != null) {
            followLl.singleClick {
                if (isFollowed) {
                    ApiProvider.unfollowAuthor(videoCallGirl.authorId)
                        .subscribe(
                            Consumer { result: CommonResponse? ->
                                isFollowed = false
                                updateFollowState(currentActivity, isFollowed, followTv, followImage)
                            },
                            Consumer {})
                } else {
                    ApiProvider.followAuthor(videoCallGirl.authorId)
                        .subscribe(
                            Consumer { result: CommonResponse? ->
                                isFollowed = true
                                updateFollowState(currentActivity, isFollowed, followTv, followImage)
                            },
                            Consumer {})
                }
            }
        }

        val haoHua = videoCallLayout.findViewById<CardView>(R.id.call_content)
        // The video preview is built only when callWindowRes has at least one URL, and only the
        // first URL is ever played.
        if (videoCallGirl.callWindowRes != null && (videoCallGirl.callWindowRes!!.playUrlList != null) && (videoCallGirl.callWindowRes!!.playUrlList!!.size > 0)) {
            // Pixel sizes of the 312 x 467 dp frame, used when the clip's own size is unknown.
            val width = DensityUtils.dp2px(312f)
            val height = DensityUtils.dp2px(467f)
            GSYVideoType.setShowType(4)
            val flPlayer = videoCallLayout.findViewById<FrameLayout>(R.id.player_fl)
            val lp = flPlayer?.layoutParams
            // When both clip dimensions are positive, the frame keeps the 312 dp width and takes
            // its height from the larger side divided by the smaller one, times that width. Both
            // branches therefore give a height at least equal to the width. A 720 x 1280 clip
            // gives 1280 / 720, about 1.78 times the width, and a 1280 x 720 clip gives the same
            // factor.
            if (videoCallGirl.callWindowRes!!.width != null && videoCallGirl.callWindowRes!!.width!! > 0 && videoCallGirl.callWindowRes!!.height != null && videoCallGirl.callWindowRes!!.height!! > 0) {
                if (videoCallGirl.callWindowRes!!.width!! > videoCallGirl.callWindowRes!!.height!!) {
                    val h = videoCallGirl.callWindowRes!!.width!!.toFloat() / videoCallGirl.callWindowRes!!.height!! * width
                    lp?.width = width
                    lp?.height = h.toInt()
                } else {
                    val h = videoCallGirl.callWindowRes!!.height!!.toFloat() / videoCallGirl.callWindowRes!!.width!! * width
                    lp?.width = width
                    lp?.height = h.toInt()
                }
            } else {
                // Missing or non-positive dimensions fall back to the fixed 312 x 467 dp frame.
                lp?.width = width
                lp?.height = height
            }
            flPlayer?.layoutParams = lp
            val player = videoCallLayout.findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
            if (player != null) {
                // Applies the options to the player view. Looping is off, so onAutoComplete below
                // fires once when the clip ends.
                GSYVideoOptionBuilder()
                    .setIsTouchWiget(false)
                    .setUrl(videoCallGirl.callWindowRes!!.playUrlList!![0])
                    .setCacheWithPlay(true)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setIsTouchWiget(false)
                    .setShowFullAnimation(false)
                    .setNeedShowWifiTip(false)
                    .setNeedLockFull(false)
                    .setLooping(false)
                    .setThumbPlay(false)
                    .setReleaseWhenLossAudio(true)
                    .setGSYVideoProgressListener { _: Long, _: Long, _: Long, _: Long -> }
                    .build(player)
                // The player's own URL list holds just that first clip.
                player.playUrlList = arrayListOf(videoCallGirl.callWindowRes!!.playUrlList!![0]!!)
                player.setVideoAllCallBack(object : GSYSampleCallBack() {
                    // When playback is prepared, it is muted through the shared GSYVideoManager
                    // and the player and its frame become visible.
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        GSYVideoManager.instance().setNeedMute(true)
                        player.visibility = (View.VISIBLE)
                        flPlayer?.visibility = View.VISIBLE
                    }


                    // When the clip finishes, the player and its frame are hidden and the
                    // background image is shown again, so the card falls back to the still image.
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        player.visibility = (View.GONE)
                        bk_iv?.visibility = (View.VISIBLE)
                        flPlayer?.visibility = View.GONE
                    }
                })
                player.setVideoExtendCallBack(
                    object : VideoExtendCallback {
                        // The background image is hidden 1000 ms after the first video frame, not
                        // at once, posted on the main thread.
                        override fun onFirstFrame() {
                            val r = Runnable { bk_iv?.visibility = (View.GONE) }
                            ThreadUtil.runOnMainThreadDelayed(r, 1000)
                        }
                    })
            }
        }

        // A free call asks for confirmation through showHangUpDialog. A paid call is rejected at
        // once: it is written to call history as rejected, the hang-up sound plays unless muted,
        // and the dialog is dismissed 700 ms later.
        videoCallLayout.findViewById<View>(R.id.cancel)
            .setOnClickListener({ view: View? ->
                if (videoCallGirl.showFree) {
                    showHangUpDialog(videoCallLayout, videoCallGirl)
                } else {
                    CallHistoryDaoUtils.insertDaoUtils(videoCallGirl, CallRecordTitles.getRejectedCall())

                    if (!accountManager.isSoundMuted()) {
                        SoundEffectManager.getInstance().playHungUpSound()
                    }

                    val myRunnable: Runnable = Runnable { hideVideoCallDialog() }
                    ThreadUtil.runOnMainThreadDelayed(myRunnable, 700)

                    // Click event for the hang-up. library falls back to "mock" when the girl's
                    // type is null or empty, and the source key is added only when a game source
                    // name exists. JSON errors are caught and printed, so they never stop the
                    // hang-up.
                    val cancelEventParams = JSONObject()
                    try {
                        cancelEventParams.put("click_name", "hang_up")
                        cancelEventParams.put("click_element", "BUTTON")
                        cancelEventParams.put("click_action", "CLOSE")
                        cancelEventParams.put("task_name", "author_call_pop")
                        cancelEventParams.put("if_charge", if (!videoCallGirl.showFree) 1 else 0)
                        cancelEventParams.put("author_id_str", videoCallGirl.authorId)
                        if (videoCallGirl.type != null && !TextUtils.isEmpty(videoCallGirl.type)) {
                            cancelEventParams.put("library", videoCallGirl.type)
                        } else {
                            cancelEventParams.put("library", "mock")
                        }
                        if (!TextUtils.isEmpty(SensorLogReporter.getGameSourceName())) {
                            cancelEventParams.put(
                                LogKeys.sourceKey(),
                                SensorLogReporter.getGameSourceName()
                            )
                        }
                        UiLogHandler.getInstance().reportClick(cancelEventParams)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        // Answering logs the click, then opens PlayVideoNewActivity with the girl, her ids, video
        // index -1 and the "tanchuang" flag. The same extras are built in the confirm button of
        // showHangUpDialog.
        accept.setOnClickListener({ view: View? ->
                val events = JSONObject()
                try {
                    events.put("click_name", "answer")
                    events.put("click_element", "BUTTON")
                    events.put("if_charge", if (!videoCallGirl.showFree) 1 else 0)
                    events.put("click_action", "REDIRECT")
                    events.put("task_name", "author_call_pop")
                    events.put("author_id_str", videoCallGirl.authorId)
                    if (videoCallGirl.type != null && !TextUtils.isEmpty(videoCallGirl.type)) {
                        events.put("library", videoCallGirl.type)
                    } else {
                        events.put("library", "mock")
                    }
                    if (!TextUtils.isEmpty(SensorLogReporter.getGameSourceName())) {
                        events.put(
                            LogKeys.sourceKey(),
                            SensorLogReporter.getGameSourceName()
                        )
                    }
                    UiLogHandler.getInstance().reportClick(events)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Copies the page names from UserSession into the log reporter before the call
                // screen opens, so its events report the page the call was answered from.
                SensorLogReporter.setFirstPageName((UserSession.firstPage))
                SensorLogReporter.setSecondPageName(UserSession.getSecondPage())
                SensorLogReporter.setTriggerPageDefault(
                    (UserSession.firstPage)
                )
                SensorLogReporter.setPreviousPageDefault(
                    UserSession.getSecondPage()
                )
                SensorLogReporter.setPreviousPageAlt((UserSession.livePage))
                val intent = Intent(
                    currentActivity,
                    PlayVideoNewActivity::class.java
                )
                intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_DATA, videoCallGirl)
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_VIDEO,
                    -1
                )
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_PAGE_URL, "videoCallGirl"
                )
                if (videoCallGirl.type != null && !TextUtils.isEmpty(videoCallGirl.type)) {
                    intent.putExtra(
                        PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_TYPE,
                        videoCallGirl.type
                    )
                } else {
                    intent.putExtra(
                        PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_TYPE,
                        "mock"
                    )
                }
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_GENDER,
                    "female"
                )
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_ID,
                    videoCallGirl.authorId
                )
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_SOURCE_CHANNEL,
                    "pop_up"
                )
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_UDID,
                    videoCallGirl.udid
                )
                // 是否需要直接联系接听
                intent.putExtra("tanchuang", true)

                // Sounds stop and the dialog is dismissed before the call screen starts. The
                // intent is launched from the activity that was on top when the call arrived, not
                // the one on top at click time.
                SoundEffectManager.getInstance().pauseAll()
                hideVideoCallDialog()
                currentActivity.startActivity(intent)
            })

        // 上浮消失
        val hideCall = ObjectAnimator.ofFloat(
            videoCallLayout, "translationY",
            0f, -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat()
        ).setDuration(500)
        // Both slides move the layout by 80 dp over 500 ms. showCall brings it down from -80 dp to
        // its place, and hideCall lifts it back up.
        val showCall = ObjectAnimator.ofFloat(
            videoCallLayout, "translationY",
            -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat(), 0f
        ).setDuration(500)
        // 按钮缩放动画
        val acceptObject = AnimationUtil.startPulse(accept, 1f)!!
        // The pulse on the answer button runs 101 times in all: the first run plus 100 repeats.
        acceptObject.repeatCount = 100
        // 上浮下坠动画
        val animatorSet = AnimatorSet()
        // Each after() adds a dependency for hideCall. The slide-in, the pulse and a pause of
        // delayAnimation ms all start together when the set starts, and hideCall begins only after
        // the last of them ends. For example, with delayAnimation 5000 and a pulse that ends
        // sooner, the card starts rising at 5000 ms and the set ends at 5500 ms.
        animatorSet.play((hideCall)).after((acceptObject)).after(showCall)
            .after(delayAnimation)
        // Auto-dismisses when the set ends. Cancelling a set, as the dialog's dismiss listener
        // does, still calls onAnimationEnd after onAnimationCancel. isCancel stops that path from
        // hiding the dialog a second time.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            private var isCancel = false
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                isCancel = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                AppLogger.info(
                    CallNotificationManager::class.java.simpleName,
                    "onAnimationEnd"
                )
                if (!isCancel) {
                    val r = Runnable {
                        SoundEffectManager.getInstance().pauseAll()
                        hideVideoCallDialog()
                    }
                    ThreadUtil.runOnMainThread(r)
                }
            }
        })
        // The dialog appears only from inside the avatar callback, so nothing shows until the
        // background image has loaded or failed. If avatarList is null or empty, the indexing
        // throws here; the Throwable catch swallows it and no dialog is shown.
        try {
            AvatarLoader.getInstance()
                .loadAvatarWithCallback(
                    videoCallGirl.avatarList!![0].url,
                    videoCallGirl.authorId,
                    videoCallGirl.avatarList, bk_iv!!,
                    (RequestOptions()
                        .transform(CenterCrop())
                        .placeholder(ConfigR.drawable.show_blur) as RequestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.ALL) as RequestOptions,
                    DrawableTransitionOptions().crossFade(),
                    object : ImageLoadListener2.LoadCallback {
                        // The notification gate and the foreground state are checked again when
                        // the load reports back, not only when the call arrived.
                        override fun onSuccess() {
                            if (CommonConfig.getInstance().canShowNotification() && AppManager.isAppInForeground()) {
                                showVideoCallDialog(videoCallLayout, animatorSet, videoCallGirl)
                                animatorSet.start()

                                val startParams = JSONObject()
                                try {
                                    startParams.put(
                                        "if_charge",
                                        if (!videoCallGirl.showFree) 1 else 0
                                    )
                                    startParams.put("task_name", "author_call_pop")
                                    startParams.put("author_id_str", videoCallGirl.authorId)
                                    if (videoCallGirl.type != null && !TextUtils.isEmpty(videoCallGirl.type)) {
                                        startParams.put("library", videoCallGirl.type)
                                    } else {
                                        startParams.put("library", "mock")
                                    }
                                    startParams.put(
                                        LogKeys.countryKey(),
                                        if (videoCallGirl.locale != null) videoCallGirl.locale else ""
                                    )
                                    UiLogHandler.getInstance()
                                        .reportTask(SensorsLogConst.Tasks.AUTHOR_CALL_POP, startParams)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onFailure() {
                            if (CommonConfig.getInstance().canShowNotification() && AppManager.isAppInForeground()) {
                                // On failure the same dialog still appears. 100 ms later,
                                // loadGirlImage fills the background with the circle-cropped
                                // blurred drawable.
                                val finalAvator = bk_iv
                                val r = Runnable { loadGirlImage(finalAvator) }
                                ThreadUtil.runOnMainThreadDelayed(r, 100)
                                showVideoCallDialog(videoCallLayout, animatorSet, videoCallGirl)
                                animatorSet.start()

                                val startParams2 = JSONObject()
                                try {
                                    startParams2.put(
                                        "if_charge",
                                        if (!videoCallGirl.showFree) 1 else 0
                                    )
                                    startParams2.put("task_name", "author_call_pop")
                                    startParams2.put("author_id_str", videoCallGirl.authorId)
                                    if (videoCallGirl.type != null && !TextUtils.isEmpty(videoCallGirl.type)) {
                                        startParams2.put("library", videoCallGirl.type)
                                    } else {
                                        startParams2.put("library", "mock")
                                    }
                                    startParams2.put(
                                        LogKeys.countryKey(),
                                        if (videoCallGirl.locale != null) videoCallGirl.locale else ""
                                    )
                                    UiLogHandler.getInstance()
                                        .reportTask(SensorsLogConst.Tasks.AUTHOR_CALL_POP, startParams2)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * 根据静音设置更新声音图标
     */
    private fun updateSoundIcon(soundIv: ImageView?) {
        if (soundIv == null) {
            return
        }
        // The mute icon shows while sounds are muted, and the ring icon otherwise. A null view is
        // ignored.
        if (CommonConfig.getInstance().isSoundMuted()) {
            soundIv.setImageResource(ConfigR.drawable.videocall_icon_mute)
            return
        }
        soundIv.setImageResource(ConfigR.drawable.videocall_icon_ring)
    }

    /**
     * 更新关注按钮的文字和图标
     */
    private fun updateFollowState(
        activity: Activity,
        followed: Boolean,
        followTv: TextView?,
        followImage: ImageView?
    ) {
        // Text and icon come from the given activity's resources. Either view may be missing from
        // the layout, in which case it is skipped.
        if (followed) {
            followTv?.text = activity.resources.getString(ConfigR.string.recommend_tab_ILike)
            followImage?.setImageResource(ConfigR.drawable.icon_square_followed)
        } else {
            followTv?.text = activity.resources.getString(ConfigR.string.fragment_author_tv9)
            followImage?.setImageResource(ConfigR.drawable.icon_square_follow)
        }
    }

    /**
     * On new messages
     *
     * @param newMsgList list
     * @param likeMeList list
     * @param girl girl
     */
    @JvmStatic
    fun onNewMessages(
        newMsgList: ArrayList<MsgList.ItemList>,
        likeMeList: ArrayList<Girl>, girl: Girl?, unReadNum: Int
    ) {
        likeMeList.size
        // All the work runs on a pool thread. Only the call alert and the banners are posted back
        // to the main thread.
        val r = Runnable {
            // The newest-info broadcast prefers the sender of the first new message, turned into a
            // Girl. The first like stands in only when there are no messages. The author id falls
            // back to udid when it is null, empty or "0". The id and avatar list are stored in
            // MmkvPreferences before NEW_GIRL_INFO is posted.
            if (newMsgList.size > 0) {
                val first = newMsgList.get(0)
                if (first.user != null) {
                    val myGirl = Girl(first.user.id, first.user.nickname)
                    if (first.user.udid != null && !TextUtils.isEmpty(first.user.udid)) {
                        myGirl.udid = first.user.udid
                    }
                    if (first.user.avatarList != null && first.user.avatarList.size > 0) {
                        myGirl.avatarList = ArrayList(first.user.avatarList)
                    }
                    if (myGirl.authorId == null || TextUtils.isEmpty(myGirl.authorId) || "0" == myGirl.authorId) {
                        myGirl.authorId = myGirl.udid
                    }
                    MmkvPreferences.getDefault()
                        .putString(
                            PrefKeys.getAuthorIdKey(),
                            myGirl.authorId
                        )
                    MmkvPreferences.getDefault().putList(
                        PrefKeys.getAvatarListKey(),
                        myGirl.avatarList
                    )
                    RxBus.get().post("NEW_GIRL_INFO", myGirl)
                }
            } else if (likeMeList.size > 0) {
                val myGirl2 = likeMeList.get(0)
                if (myGirl2.authorId == null || TextUtils.isEmpty(myGirl2.authorId) || "0" == myGirl2.authorId) {
                    myGirl2.authorId = myGirl2.udid
                }
                MmkvPreferences.getDefault().putString(
                    PrefKeys.getAuthorIdKey(),
                    myGirl2.authorId
                )
                MmkvPreferences.getDefault().putList(
                    PrefKeys.getAvatarListKey(),
                    myGirl2.avatarList
                )
                RxBus.get().post("NEW_GIRL_INFO", myGirl2)
            }
            //  过滤掉已经处理过的
            try {
                // Removes likes equal to ones already handled. This changes the caller's list in
                // place, and errors from removeAll are ignored.
                likeMeList.removeAll(handledLikeList)
            } catch (ignore: Throwable) {
            }
            // Snapshots the remaining likes and marks them as handled under the list's lock. A
            // like equal to one in handledLikeList is then dropped on every later call.
            val pendingLikeMeList = ArrayList(likeMeList)

            try {
                synchronized(handledLikeList) {
                    handledLikeList.addAll(pendingLikeMeList)
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
                CrashReport.postCatchedException(ignored)
            }
            // An incoming call takes priority over everything else. If a caller is given and
            // neither the global call block nor a block on that girl applies, the call alert is
            // posted with callDelaySeconds in ms (8 gives 8000) and this run stops. Messages in
            // the batch then get no banner, and the likes stay marked as handled without being
            // announced.
            if ((girl != null) && !CommonConfig.getInstance().isCallBlocked
                && !CommonConfig.getInstance().isBlockedGirl(girl)
            ) {
                ToastUtils.showIfDebug("received videocall")
                ThreadUtil.runOnMainThread(
                    Runnable
                    {
                        showVideoCall(
                            girl,
                            CommonConfig.getInstance().callDelaySeconds() * 1000L
                        )
                    }
                )
                return@Runnable
            }
            // Otherwise a pending like takes the banner. Only the first like is announced, and the
            // uncached messages are merely added to newMsgCache. Later calls filter them out, so
            // they never get a banner of their own.
            if (pendingLikeMeList.size > 0) {
                notifyLikedYou(pendingLikeMeList[0])
                try {
                    newMsgList.removeAll(newMsgCache)
                } catch (ignore: Throwable) {
                }
                val unReadNewMsg = ArrayList(newMsgList)
                synchronized(newMsgCache) {
                    newMsgCache.addAll(unReadNewMsg)
                }
            } else {
                // With no pending like, the messages not already cached go to handleNewMessages,
                // which chooses one to announce.
                try {
                    newMsgList.removeAll(newMsgCache)
                } catch (ignore: Throwable) {
                }
                handleNewMessages(newMsgList)
            }
        }
        ThreadUtil.runOnPoolThread(r)
    }

    /**
     * The dismiss happens only while a live activity is on top. When the current activity is null,
     * finishing or destroyed, videoCallDialog is left as it is.
     */
    private fun hideVideoCallDialog() {
        val currentActivity = AppManager.getCurrentActivity()
        AppLogger.info(
            CallNotificationManager::class.java.simpleName,
            "hideVideoCallDialog CurrentActivity:$currentActivity"
        )
        if ((currentActivity == null) || currentActivity.isFinishing ||
            currentActivity.isDestroyed
        ) {
            return
        }
        try {
            videoCallDialog?.dismiss()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Adds the given messages to the cache, then announces the newest of them. On the first call
     * in the process, the whole cache is used instead, including messages cached earlier by the
     * like branch of onNewMessages. Reached from onNewMessages and from addNewMessage.
     */
    private fun handleNewMessages(newMessageList: ArrayList<MsgList.ItemList>) {
        var unhandles = ArrayList(newMessageList)
        synchronized(newMsgCache) {
            newMsgCache.addAll(unhandles)
        }
        if (initialLoad) {
            @Suppress("UNCHECKED_CAST")
            unhandles = newMsgCache.clone() as ArrayList<MsgList.ItemList>
            initialLoad = false
        }

        if (unhandles.size > 0) {
            var newMsg: MsgList.ItemList? = null
            // A linear scan for the greatest sendTime; on a tie the earlier element is kept. For
            // example, sendTimes 5, 9, 9 pick the first 9.
            for (itemList in unhandles) {
                if (newMsg == null) {
                    newMsg = itemList
                } else {
                    if (newMsg.sendTime < itemList.sendTime) {
                        newMsg = itemList
                    }
                }
            }
            val chatId = Integer.toString(newMsg!!.chatId)
            // If that chat is already open, LOAD_LATEST_MSG asks it to reload and no banner is
            // shown. The comparison is on strings, so chat 42 matches a current chat id of 42.
            if ("" + CommonConfig.getInstance().getCurrentChatId() == chatId) {
                ToastUtils.showIfDebug("chat iddddddddd")
                RxBus.get()
                    .post("LOAD_LATEST_MSG", "")
                return
            }
            if (newMsg.user == null) {
                return
            }
            val authorId = newMsg.user?.udid?.toString()
            val nickName: String?
            if (TextUtils.isEmpty(newMsg.user.nickname)) {
                nickName = ""
            } else {
                nickName = newMsg.user.nickname
            }
            if (newMsg.type != null) {
                // Banner text depends on the type. Text messages use translateStr when it is
                // non-empty and otherwise content. Image and video messages get fixed sentences,
                // and any other type gets a generic one. A null type skips both the banner and the
                // NEW_MESSAGE_AUTHOR_ID post.
                val msg: String =
                    if ((("text" == newMsg.type))) (if ((newMsg.translateStr == null) || (newMsg.translateStr.length == 0)) newMsg.content else newMsg.translateStr)!! else (if (("image" == newMsg.type)) "You receive a photo" else (if (("video" == newMsg.type)) "You receive a video" else "You receive a message"))
                var avator: String = ""
                // The avatar is the URL of the first list entry, and stays empty when the list is
                // null or empty.
                if ((newMsg.user != null) && (newMsg.user.avatarList != null) && (newMsg.user.avatarList.size > 0)) {
                    avator = newMsg.user.avatarList.get(0).url
                }
                val audId = "" + newMsg.user.id
                val finalAuId: String = if (TextUtils.isEmpty(audId)) {
                    newMsg.user.udid
                } else {
                    audId
                }
                val finalMsg = msg
                val finalAvator = avator
                val latestMsg: MsgList.ItemList = newMsg
                // A message whose lastMsgFromUid equals ChannelInfo.getUserId() gets no banner,
                // but the author post below still happens.
                if (newMsg.lastMsgFromUid != ChannelInfo.getUserId()) {
                    ThreadUtil.runOnMainThread(Runnable {
                        // Here type is "msg", the fixed sentence is passed as tip, audId is passed
                        // as actionUrl, and chatId is the string form of the chat number.
                        // showLikeMessage parses it back into an Int.
                        showLikeMessage(
                            nickName,
                            latestMsg,
                            finalAuId,
                            finalMsg,
                            finalAvator,
                            "msg",
                            "She liked you, come and chat with her",
                            audId,
                            chatId
                        )
                    })
                }
                // Posted as udid and chat id joined by an underscore, for example "u7_42".
                RxBus.get()
                    .post(
                        "NEW_MESSAGE_AUTHOR_ID",
                        "" + authorId + "_" + chatId
                    )
            }
        }
    }

    /**
     * 处理单条新消息
     *
     * @param newMsg 新消息
     */
    @JvmStatic
    fun addNewMessage(newMsg: MsgList.ItemList) {
        // Wraps a single message in a list, so it goes through the same cache and newest-pick
        // logic as a batch.
        val modList = ArrayList<MsgList.ItemList>()
        modList.add(newMsg)
        handleNewMessages(modList)
    }

    /**
     * 显示喜欢消息提示
     *
     * @param name 昵称
     * @param luckGirl 幸运女孩
     */
    private fun showLikeNotification(
        name: String,
        luckGirl: Girl,
        audId: String,
        tip: String,
        finalAvator: String,
        type: String,
        actionUrl: String
    ) {
        // A like banner passes tip as both the text and the second tip, chat id 0, and gender
        // "female" when unset. The display time is notifyDelaySeconds converted to ms.
        showNotification(
            name,
            luckGirl.avatarList,
            audId,
            tip,
            finalAvator,
            type,
            tip,
            actionUrl,
            CommonConfig.getInstance().notifyDelaySeconds() * 1000L,
            0,
            luckGirl.type,
            luckGirl.gender ?: "female",
            luckGirl.age,
            luckGirl.description,
            luckGirl.locale
        )
    }

    /**
     * 显示消息提示
     *
     * @param name 昵称
     * @param luckGirl 最新的消息
     */
    private fun showLikeMessage(
        name: String?,
        luckGirl: MsgList.ItemList,
        finalAuId: String,
        finalMsg: String,
        finalAvator: String,
        type: String,
        tip: String,
        actionUrl: String,
        chatId: String
    ) {
        // Copies the sender's avatar list and reads the profile fields from the message's user.
        // name must be non-null, or the !! throws. Integer.parseInt expects the chat id in the
        // form Integer.toString produced in handleNewMessages.
        showNotification(
            name!!,
            (ArrayList(luckGirl.user.avatarList)),
            finalAuId,
            finalMsg,
            finalAvator,
            type,
            tip,
            actionUrl,
            CommonConfig.getInstance().notifyDelaySeconds() * 1000L,
            Integer.parseInt(chatId),
            luckGirl.user.type,
            luckGirl.user.gender ?: "female",
            luckGirl.user.age,
            luckGirl.user.description,
            luckGirl.user.locale
        )
    }

    /**
     * Builds a message or like banner for the top activity. It applies the same gates as
     * showVideoCall, plus the notification switch, the call block and the 10-second spacing. It
     * then wires tap and swipe handling and the slide animation, and attaches the view only once
     * the avatar load reports back. Its delaySeconds argument already holds milliseconds.
     */
    private fun showNotification(
        name: String,
        people: ArrayList<Girl.AvatarBean>?,
        audId: String?,
        tip: String?,
        finalAvator: String,
        type: String?,
        tec: String?,
        actionUrl: String?,
        delaySeconds: Long,
        actionValue: Int,
        authorType: String?,
        gender: String,
        age: Int,
        desc: String?,
        locale: String?
    ) {
        val accountManager = CommonConfig.getInstance()
        if (!accountManager.isNotificationEnabled || GirlInfoSaver.getCallBlocked()) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // Spacing between banners. For example, a last alert 3000 ms ago returns at once, while
        // 12000 ms ago passes. The stamp then moves before the remaining gates, so a banner
        // dropped by them still starts a new 10-second window.
        if ((currentTime - lastNotifyTime) < 10000L) {
            return
        }
        lastNotifyTime = currentTime
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        val lastCallUdid = accountManager.lastCallUdid
        if ("default" == lastCallUdid) {
            return
        }
        // 忽略同一个用户
        if (lastCallUdid.isNotEmpty() && (audId == lastCallUdid)) {
            return
        }
        if (lastCallUdid.isNotEmpty() && !accountManager.canShowNotification()) {
            return
        }
        if (currentActivity is PayWebActivity) {
            return
        }
        if (currentActivity is PayActivity) {
            return
        }
        // Inflated against the decor view only to get suitable layout params, and not attached;
        // AppManager.addView2 attaches it later. The top padding equals the status bar height, so
        // the content sits below the status bar.
        val notifyLayout =
            LayoutInflater.from(
                AppManager.appContext
            )
                .inflate(R.layout.notification_layout, currentActivity.window.decorView as ViewGroup, false)
        notifyLayout.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(AppManager.appContext), 0, 0)
        (notifyLayout.findViewById<View>(R.id.name) as AppCompatTextView).text = name
        (notifyLayout.findViewById<View>(R.id.msg) as AppCompatTextView).text = tip
        val girlAvator = notifyLayout.findViewById<ImageView>(R.id.icon)

        // click event
        val callActivity: Activity = currentActivity
        // On a tap, a "msg" banner with a non-empty actionUrl opens that chat, and a "like" banner
        // posts SHOW_MSG_LIST. Both then remove the banner. Any other type, or a msg banner
        // without an actionUrl, leaves the banner on screen until the animation ends.
        notifyLayout.setOnClickListener(
            { v ->
                if (type != null) {
                    if ("msg" == type) {
                        if (actionUrl != null && !TextUtils.isEmpty(actionUrl)) {
                            // When GirlInfoSaver.isLogin() is true, the chat is requested over
                            // RxBus with a MsgList.ItemList built from the banner's fields, using
                            // actionUrl as both id and udid. Otherwise ChatDetailActivity is
                            // started directly with the same fields in a Bundle.
                            if (GirlInfoSaver.isLogin()) {
                                val luckyGirl = MsgList.ItemList()
                                luckyGirl.user = MsgList.ItemList.User()
                                luckyGirl.user.id = actionUrl
                                luckyGirl.user.udid = actionUrl
                                luckyGirl.user.nickname = name
                                luckyGirl.user.avatar = finalAvator
                                luckyGirl.chatId = actionValue
                                luckyGirl.user.gender = gender
                                luckyGirl.user.age = age
                                luckyGirl.user.description = desc
                                luckyGirl.user.locale = locale
                                luckyGirl.user.type = authorType
                                RxBus.get()
                                    .post(
                                        "OPEN_LIVE_ROOM_DETAIL_CHAT",
                                        luckyGirl
                                    )
                            } else {
                                SensorLogReporter.setSecondPageName(UserSession.chatPage())
                                SensorLogReporter.setFirstPageName(UserSession.chatListPage())
                                SensorLogReporter.setPreviousPageAlt(UserSession.livePage)
                                SensorLogReporter.setPreviousPageDefault(
                                    UserSession.chatPage()
                                )
                                SensorLogReporter.setTriggerPageDefault(
                                    UserSession.chatListPage()
                                )
                                val messageIntent = Intent(
                                    callActivity,
                                    ChatDetailActivity::class.java
                                )
                                val bundle = Bundle()
                                bundle.putString(
                                    ChatDetailActivity.Companion.getAuthorIdKey(),
                                    actionUrl
                                )
                                bundle.putString(
                                    ChatDetailActivity.Companion.getNicknameKey(),
                                    name
                                )
                                bundle.putString(
                                    ChatDetailActivity.Companion.getAvatarKey(),
                                    finalAvator
                                )
                                bundle.putInt(
                                    ChatDetailActivity.Companion.getChatIdKey(),
                                    actionValue
                                )
                                bundle.putString(
                                    ChatDetailActivity.Companion.getGenderKey(),
                                    gender
                                )
                                bundle.putInt(ChatDetailActivity.Companion.getAgeKey(), age)
                                bundle.putString(ChatDetailActivity.Companion.getDescKey(), desc)
                                bundle.putString(ChatDetailActivity.Companion.getLocaleKey(), locale)
                                if (authorType != null && !TextUtils.isEmpty(
                                        authorType
                                    )
                                ) {
                                    bundle.putString(
                                        ChatDetailActivity.Companion.getAuthorTypeKey(), authorType
                                    )
                                }
                                messageIntent.putExtras(bundle)
                                callActivity.startActivity(messageIntent)
                            }
                            // Both routes remove the banner and log a click. page_url is the page
                            // name AppManager maps from the activity's simple class name.
                            AppManager.removeView2(notifyLayout)
                            val callPopEventParams = JSONObject()
                            try {
                                callPopEventParams.put("click_name", "message_banner")
                                callPopEventParams.put("click_element", "BANNER")
                                callPopEventParams.put("click_action", "REDIRECT")
                                callPopEventParams.put(
                                    "page_url", "" + AppManager.getPageName(
                                        callActivity.javaClass.simpleName
                                    )
                                )
                                callPopEventParams.put("author_id_str", audId)
                                if (authorType != null && !TextUtils.isEmpty(authorType)) {
                                    callPopEventParams.put("library", authorType)
                                } else {
                                    callPopEventParams.put("library", "mock")
                                }
                                UiLogHandler.getInstance().reportClick(callPopEventParams)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else if ("like" == type) {
                        RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
                        AppManager.removeView2(notifyLayout)
                    }
                }
            })
        // Gesture handling runs before the click listener. It returns true only when it consumes a
        // swipe, so plain taps, including their ACTION_DOWN, fall through to the view's own
        // handling and onClick.
        notifyLayout.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchX = event.x
                    touchY = event.y
                    totalDragX = 0f
                    totalDragY = 0f
                    touchDownTime = System.currentTimeMillis() // 触摸开始时间
                }

                MotionEvent.ACTION_MOVE -> {
                    // Adds absolute steps, so the totals measure path length on each axis, not net
                    // displacement.
                    totalDragX += abs(event.x - touchX)
                    totalDragY += abs(event.y - touchY)
                    touchX = event.x
                    touchY = event.y
                }

                MotionEvent.ACTION_UP -> {
                    val touchDuration = System.currentTimeMillis() - touchDownTime

                    // Checked first: any vertical travel over 25 px dismisses, whatever the
                    // duration. For example, a 30 px drag up or down removes the banner.
                    if (totalDragY > 25) { // 上滑
                        AppManager.removeView2(notifyLayout)
                        return@setOnTouchListener true
                    }
                    // Otherwise, a gesture longer than 200 ms with over 20 px on either axis is
                    // treated like a tap. For example, 22 px sideways over 300 ms opens the chat.
                    // Shorter or smaller gestures are not consumed here.
                    if ((touchDuration > 200) && ((totalDragX > 20) || (totalDragY > 20))) { // 左右滑
                        if (type != null) {
                            // This swipe route opens ChatDetailActivity without the login check
                            // and without gender, age, description or locale. It logs the click
                            // even when actionUrl is empty.
                            if ("msg" == type) {
                                if (actionUrl != null && !TextUtils.isEmpty(actionUrl)) {
                                    SensorLogReporter.setSecondPageName(UserSession.chatPage())
                                    SensorLogReporter.setFirstPageName(UserSession.chatListPage())
                                    SensorLogReporter.setPreviousPageAlt(UserSession.livePage)
                                    SensorLogReporter.setPreviousPageDefault(UserSession.chatPage())
                                    SensorLogReporter.setTriggerPageDefault(
                                        UserSession.chatListPage()
                                    )
                                    val messageIntent = Intent(
                                        callActivity,
                                        ChatDetailActivity::class.java
                                    )
                                    val bundle = Bundle()
                                    bundle.putString(ChatDetailActivity.Companion.getAuthorIdKey(), actionUrl)
                                    bundle.putString(ChatDetailActivity.Companion.getNicknameKey(), name)
                                    bundle.putString(
                                        ChatDetailActivity.Companion.getAvatarKey(),
                                        finalAvator
                                    )
                                    bundle.putInt(
                                        ChatDetailActivity.Companion.getChatIdKey(),
                                        actionValue
                                    )
                                    if (authorType != null && !TextUtils.isEmpty(authorType)) {
                                        bundle.putString(
                                            ChatDetailActivity.Companion.getAuthorTypeKey(), authorType
                                        )
                                    }
                                    messageIntent.putExtras(bundle)
                                    callActivity.startActivity(messageIntent)
                                    AppManager.removeView2(notifyLayout)
                                }
                                val startParams = JSONObject()
                                try {
                                    startParams.put("click_name", "message_banner")
                                    startParams.put("click_element", "BANNER")
                                    startParams.put("click_action", "REDIRECT")
                                    startParams.put(
                                        "page_url", "" + AppManager.getPageName(
                                            callActivity.javaClass.simpleName
                                        )
                                    )
                                    startParams.put("author_id_str", audId)
                                    if (authorType != null && !TextUtils.isEmpty(authorType)) {
                                        startParams.put("library", authorType)
                                    } else {
                                        startParams.put("library", "mock")
                                    }
                                    UiLogHandler.getInstance().reportClick(startParams)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else if ("like" == type) {
                                RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
                                AppManager.removeView2(notifyLayout)
                            }
                        }
                        return@setOnTouchListener true
                    }
                }
            }
            // Every other event returns false, so the view still processes it.
            false
        }
        val hideCall = ObjectAnimator.ofFloat(
            notifyLayout, "translationY",
            0f, -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat()
        ).setDuration(500)
        val showCall = ObjectAnimator.ofFloat(
            notifyLayout, "translationY",
            -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat(), 0f
        ).setDuration(500)
        val animatorSet = AnimatorSet()
        // The slide-in and a pause of delaySeconds ms run together, and hideCall starts after both
        // end. With 5000, the banner starts leaving at 5000 ms and is removed at about 5500 ms.
        // Despite its name, the value is already in milliseconds.
        animatorSet.play((hideCall)).after(showCall).after(delaySeconds)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // When the set ends, removal is posted to the main thread.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ThreadUtil.runOnMainThread(Runnable { AppManager.removeView2(notifyLayout) })
            }
        })
        animatorSet.play((hideCall)).after(showCall).after(delaySeconds)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ThreadUtil.runOnMainThread(Runnable { AppManager.removeView2(notifyLayout) })
            }
        }
        )
        // The banner is attached and animated only when the avatar load reports back, on success
        // or failure. On failure, the blurred round placeholder is loaded 100 ms later. The icon
        // view must exist in the layout, or the !! throws.
        AvatarLoader.getInstance().loadAvatarWithCallback(
            finalAvator, audId, people,
            girlAvator!!, RequestOptions().transform(
                CircleCropTransform(
                    AppManager.appContext
                )
            ).placeholder(ConfigR.drawable.girl_blur_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL), DrawableTransitionOptions().crossFade(),
            object : ImageLoadListener2.LoadCallback {
                override fun onSuccess() {
                    AppManager.addView2(notifyLayout)
                    animatorSet.start()
                }

                override fun onFailure() {
                    val r: Runnable = Runnable { loadBlurAvatar(girlAvator) }
                    ThreadUtil.runOnMainThreadDelayed(r, 100)
                    AppManager.addView2(notifyLayout)
                    animatorSet.start()
                }
            }
        )
    }

    /**
     * 显示取消视频来电提示弹窗
     *
     * @param view 视频通话视图
     * @param girl 来电女孩信息
     */
    private fun showHangUpDialog(view: View, girl: Girl) {
        // A confirmation shown when a free call is cancelled. ok answers the call and exit hangs
        // up. The dialog is not cancelable, so one of the two buttons must be pressed.
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        val dialog = Dialog(currentActivity, ConfigR.style.custom_dialog)
        val dialogView =
            LayoutInflater.from(currentActivity).inflate(R.layout.popu_cancel_videocall, null)

        // 设置弹出提示
        val tip = dialogView.findViewById<View>(R.id.tip) as TextView
        // The tip is parsed as HTML, so the word "free" renders in bold.
        tip.text = Html.fromHtml(
            "This is a <b " +
                    "style=\"font-size:200%;color:yellow\">free</b> call from girl. Are you " +
                    "sure to hungup the call?"
        )
        val okBtn = dialogView.findViewById<TextView>(R.id.ok)
        val exitBtn = dialogView.findViewById<TextView>(R.id.exit)
        // ok logs an "answer" click, then takes the same route as the accept button in
        // showVideoCall. It launches from whichever activity is on top at click time. With no
        // activity, it only closes this dialog and the call dialog stays.
        okBtn.setOnClickListener { v ->
            val durationEvents = JSONObject()
            try {
                durationEvents.put("click_name", "answer")
                durationEvents.put("click_element", "BUTTON")
                durationEvents.put(
                    "if_charge",
                    if (!girl.showFree) 1 else 0
                )
                durationEvents.put("click_action", "REDIRECT")
                durationEvents.put("task_name", "author_call_pop")
                durationEvents.put("author_id_str", girl.authorId)
                if (girl.type != null && !TextUtils.isEmpty(girl.type)) {
                    durationEvents.put("library", girl.type)
                } else {
                    durationEvents.put("library", "mock")
                }
                UiLogHandler.getInstance().reportClick(durationEvents)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val currentActivity2 = AppManager.getCurrentActivity()
            if (currentActivity2 != null) {
                SensorLogReporter.setFirstPageName(UserSession.firstPage)
                SensorLogReporter.setSecondPageName(UserSession.getSecondPage())
                SensorLogReporter.setTriggerPageDefault(UserSession.firstPage)
                SensorLogReporter.setPreviousPageDefault(UserSession.getSecondPage())
                SensorLogReporter.setPreviousPageAlt(UserSession.livePage)
                val intent = Intent(
                    currentActivity2,
                    PlayVideoNewActivity::class.java
                )
                intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_DATA, girl)
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_VIDEO,
                    -1
                )
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_PAGE_URL, "videoCallGirl"
                )
                if (girl.type != null && !TextUtils.isEmpty(girl.type)) {
                    intent.putExtra(
                        PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_TYPE,
                        girl.type
                    )
                } else {
                    intent.putExtra(
                        PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_TYPE,
                        "mock"
                    )
                }
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_GENDER,
                    "female"
                )
                intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_ID, girl.authorId)
                intent.putExtra(
                    PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_SOURCE_CHANNEL,
                    "pop_up"
                )
                intent.putExtra(PlayVideoNewActivity.Companion.ARG_PARAM_AUTHOR_UDID, girl.udid)
                // 是否需要直接联系接听
                intent.putExtra("tanchuang", true)
                currentActivity2.startActivity(intent)

                SoundEffectManager.getInstance().pauseAll()
                hideVideoCallDialog()
            }
            dialog.dismiss()
        }
        // exit repeats the paid-call hang-up: a call-history entry, the hang-up sound unless
        // muted, and the call dialog dismissed 700 ms later. Its log event has no library or
        // source fields.
        exitBtn.setOnClickListener { v ->
            CallHistoryDaoUtils.insertDaoUtils(girl, CallRecordTitles.getRejectedCall())

            if (!CommonConfig.getInstance().isSoundMuted()) {
                SoundEffectManager.getInstance().playHungUpSound()
            }

            val myRunnable: Runnable = Runnable { hideVideoCallDialog() }
            ThreadUtil.runOnMainThreadDelayed(myRunnable, 700)

            val cancelEventParams = JSONObject()
            try {
                cancelEventParams.put("click_name", "hang_up")
                cancelEventParams.put("click_element", "BUTTON")
                cancelEventParams.put("click_action", "CLOSE")
                cancelEventParams.put("if_charge", if (!girl.showFree) 1 else 0)
                cancelEventParams.put("task_name", "author_call_pop")
                cancelEventParams.put("author_id_str", girl.authorId)
                UiLogHandler.getInstance().reportClick(cancelEventParams)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        dialog.show()
    }

    /**
     * Finishes only the first LiveRoomActivity found while walking AppManager's activity stack in
     * iteration order.
     */
    fun finishLiveRoomActivity() {
        for (activity in AppManager.getActivityStack()) {
            if (activity is LiveRoomActivity) {
                (activity as LiveRoomActivity).finish()
                break
            }
        }
    }

    /**
     * 显示视频来电提示
     *
     * @param vg 视频通话视图
     * @param animatorSet 动画集合
     * @param videoCallGirl 来电的女孩
     */
    private fun showVideoCallDialog(
        vg: View, animatorSet: AnimatorSet?, videoCallGirl: Girl?
    ) {
        // Puts the prepared call layout into a new Dialog on the current activity. It returns
        // silently when no live activity is on top, or when the layout already has a parent, as it
        // does once placed in a dialog.
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        if (currentActivity.isFinishing || currentActivity.isDestroyed) {
            return
        }
        if (vg.parent != null) {
            return
        }
        try {
            // Any earlier call dialog is dismissed first, so the field never leaves an older
            // dialog on screen unreferenced.
            if (videoCallDialog != null) {
                AppLogger.info(
                    CallNotificationManager::class.java.simpleName,
                    "videoCallDialog != null"
                )
                videoCallDialog?.dismiss()
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        // The current activity is read again here, and the new dialog is tied to it. If none is on
        // top, the field becomes null and the calls on it below do nothing.
        val dialogActivity = AppManager.getCurrentActivity()
        videoCallDialog = if (dialogActivity != null) Dialog(dialogActivity) else null
        videoCallDialog?.setContentView(vg)
        videoCallDialog?.window?.setBackgroundDrawable(null)
        // The width comes from CommonConfig.videoCallWidth() and the height fills the window. The
        // null background drawable leaves only the layout's own background visible.
        videoCallDialog?.window?.attributes?.width = CommonConfig.getInstance().videoCallWidth()
        videoCallDialog?.window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        videoCallDialog?.setCancelable(false)
        val player = vg.findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
        // On any dismissal, sounds stop, the animation set is cancelled (its listener then skips
        // the auto-hide), the preview pauses and SWIPE_CARD2_REPLAY is posted. The field is
        // cleared only when its hashCode still matches this dialog, so a newer dialog stored after
        // this one is kept.
        videoCallDialog?.setOnDismissListener({ dialog ->
            SoundEffectManager.getInstance().pauseAll()
            animatorSet?.cancel()
            if (player != null) {
                player.onVideoPause()
            }
            if (dialog.hashCode() == (videoCallDialog?.hashCode() ?: 0)) {
                videoCallDialog = null
            }

            // Restart card2
            RxBus.get().post("SWIPE_CARD2_REPLAY", "")
        })

        // Playback starts here only when videoCallUrl is non-empty, even though the player was
        // given the first callWindowRes URL.
        if (!videoCallGirl?.videoCallUrl.isNullOrEmpty()) {
            if (player != null) {
                player.startPlayLogic()
            }
        }

        // The ring sound starts when the dialog shows, unless sounds are muted.
        videoCallDialog?.show()
        if (!CommonConfig.getInstance().isSoundMuted()) {
            SoundEffectManager.getInstance().playCallSound()
        }
    }

    /**
     * A fallback for the call background when the avatar fails: the blurred drawable,
     * circle-cropped. A null view ends the method before into() is called.
     */
    private fun loadGirlImage(girlAvator: ImageView?) {
        ImageLoader2.with(AppManager.appContext).load(ConfigR.drawable.show_blur)
            .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).transform(
                CircleCropTransform(
                    AppManager.appContext
                )
            )
            .placeholder(ConfigR.drawable.show_blur).into(girlAvator ?: return)
    }

    /**
     * True only when the first LiveRoomActivity in the stack reports picture-in-picture mode.
     * Below API level N, or with no such activity, it returns false.
     */
    fun isInPictureInPictureMode2(): Boolean {
        for (activity in AppManager.getActivityStack()) {
            if (activity is LiveRoomActivity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return (activity as LiveRoomActivity).isInPictureInPictureMode()
                }
                break
            }
        }
        return false
    }

    /**
     * Looks only at the first LiveRoomActivity in the stack, and is true when its roomType equals
     * the multi-host mode from LiveRoomModes.
     */
    fun isLiveRoomOfType(): Boolean {
        for (activityRef in AppManager.getActivityStack()) {
            if (activityRef is LiveRoomActivity) {
                if (activityRef.roomType == LiveRoomModes.getMultiHosts()) {
                    return true
                }
                break
            }
        }
        return false
    }

    /**
     * Builds a like banner for one girl. A null authorId becomes empty, a blank nickname becomes
     * empty, and the first avatar URL is passed through AvatarLoader.resolveUrl together with the
     * id. The banner is shown on the main thread with type "like" and an empty action URL.
     */
    fun notifyLikedYou(luckGirl: Girl) {
        var audId = luckGirl.authorId
        if (audId == null) {
            audId = ""
        }
        val name = if (TextUtils.isEmpty(luckGirl.nickname)) "" else luckGirl.nickname
        var finalAvator = ""
        if (luckGirl.avatarList != null && (luckGirl.avatarList!!.size > 0)) {
            finalAvator =
                AvatarLoader.getInstance()
                    .resolveUrl(audId, luckGirl.avatarList!![0].url)
        }
        val finalName: String = name!!
        val finalAudId = audId
        val finalAvator2 = finalAvator
        ThreadUtil.runOnMainThread(
            Runnable
            {
                showLikeNotification(
                    finalName,
                    luckGirl,
                    finalAudId,
                    "She liked you, come and chat with her",
                    finalAvator2,
                    "like",
                    ""
                )
            }
        )
    }

    /**
     * A banner saying a girl can be called, or is live. Unlike message banners, it has no throttle
     * or block gates, only the activity checks below. It is attached at once instead of waiting
     * for the avatar.
     */
    @JvmStatic
    fun showCanCallNotification(
        canCallGirl: Girl?,
        msg: String?,
        seconds: Int?,
        isLive: Boolean
    ) {
        // The display time defaults to 6 s when seconds is null. For example, null gives 6000 ms
        // and 3 gives 3000 ms.
        var sec = seconds
        if (sec == null) {
            sec = 6
        }
        val delaySeconds = sec * 1000L
        if (msg == null || msg.isEmpty() || canCallGirl == null) {
            return
        }
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        // Not shown over either call screen.
        if (currentActivity is PlayVideoNewActivity) {
            return
        }
        if (currentActivity is PKCallActivity) {
            return
        }

        val callLayout =
            LayoutInflater.from(
                AppManager.appContext
            )
                .inflate(ConfigR.layout.notification_layout_can_call_girl, currentActivity.window.decorView as ViewGroup,
                    false
                )
        callLayout.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(AppManager.appContext), 0, 0)
        val liveIV = callLayout.findViewById<View>(ConfigR.id.live_icon)
        val goBtn = callLayout.findViewById<View>(ConfigR.id.go_btn)
        val callIV = callLayout.findViewById<ImageView>(ConfigR.id.call_iv)
        val mainLayout = callLayout.findViewById<ConstraintLayout>(ConfigR.id.main_layout)
        val animation = AnimationUtils.loadAnimation(
            AppManager.appContext,
            ConfigR.anim.center_scale_animation
        )
        // Live mode shows the Lottie icon and the pulsing go button on the live background.
        // Otherwise the call icon shows on the busy background. The casts require those view types
        // in the layout.
        if (isLive) {
            (liveIV as LottieAnimationView).visibility = View.VISIBLE
            (goBtn as ImageView).visibility = View.VISIBLE
            callIV.visibility = View.GONE
            mainLayout.setBackgroundResource(ConfigR.drawable.live_notify_bg)
            liveIV.playAnimation()
            goBtn.startAnimation(animation)
        } else {
            (liveIV as LottieAnimationView).visibility = View.GONE
            (goBtn as ImageView).visibility = View.GONE
            callIV.visibility = View.VISIBLE
            mainLayout.setBackgroundResource(ConfigR.drawable.busy_can_call_bg)
        }
        val tvMsg = callLayout.findViewById<TextView>(ConfigR.id.notify_msg)
        tvMsg.text = msg
        val userName = callLayout.findViewById<TextView>(ConfigR.id.username)
        userName.text = canCallGirl.nickname
        val avatarIV = callLayout.findViewById<ImageView>(ConfigR.id.avatar_iv)
        // The avatar falls back to the first avatarList URL when avatar is null or empty.
        // Otherwise avatorUrl stays as it was.
        var avatorUrl = canCallGirl.avatar
        if (avatorUrl == null || avatorUrl.isEmpty()) {
            if ((canCallGirl.avatarList != null) && !canCallGirl.avatarList!!
                    .isEmpty() && (canCallGirl.avatarList!!.size > 0)
            ) {
                avatorUrl = canCallGirl.avatarList?.get(0)?.url
            }
        }
        ImageLoader2.with(avatarIV).load(avatorUrl)
            .transform(CircleCropTransform(AppManager.appContext))
            .placeholder(ConfigR.drawable.default_icon_round).error(ConfigR.drawable.default_icon_round)
            .into(avatarIV)

        // 点击事件
        val callBtn = callLayout
        // A tap on a live banner stops its animations and asks for the live room. It posts
        // NEXT_LIVE_ROOM_WITH_GIRL_INFO when a live room is already on top, and
        // TO_LIVE_ROOM_WITH_GIRL_INFO otherwise. A non-live banner opens the profile instead. Both
        // remove the banner with the same view type used to add it.
        callBtn.singleClick { v: View ->
            if (isLive) {
                (liveIV as LottieAnimationView).cancelAnimation()
                (goBtn as ImageView).clearAnimation()
                val toLiveData = ToLiveData(canCallGirl, FragmentNameKeys.getLiveNotify())
                if (currentActivity is LiveRoomActivity) {
                    RxBus.get().post("NEXT_LIVE_ROOM_WITH_GIRL_INFO", toLiveData)
                } else {
                    SensorLogReporter.setSecondPageName(UserSession.livePage)
                    SensorLogReporter.setFirstPageName(UserSession.getGroupPage())
                    RxBus.get().post("TO_LIVE_ROOM_WITH_GIRL_INFO", toLiveData)
                }
            } else {
                RxBus.get().post("JS_JUMP_GIRL_PROFILE", canCallGirl)
            }
            AppManager.removeView2(callLayout, AppManager.getViewType())
        }

        // 上浮下坠动画
        val hideCall = ObjectAnimator.ofFloat(
            callLayout, "translationY",
            0f, -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat()
        ).setDuration(500)
        val showCall = ObjectAnimator.ofFloat(
            callLayout, "translationY",
            -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat(), 0f
        ).setDuration(500)
        val animatorSet = AnimatorSet()
        // The schedule matches the other banners: the hide starts when both the slide-in and the
        // delay end. For example, 6000 ms gives removal at about 6500 ms.
        animatorSet.play((hideCall)).after(showCall).after(delaySeconds)
        // 上浮下坠动画结束之后，清除所选控件的动画效果
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Stops the go-button and Lottie animations before the view is removed, as the tap
                // path does.
                val r: Runnable = Runnable {
                    if (goBtn is ImageView) {
                        goBtn.clearAnimation()
                    }
                    if (liveIV is LottieAnimationView) {
                        liveIV.cancelAnimation()
                    }
                    AppManager.removeView2(callLayout, AppManager.getViewType())
                }
                ThreadUtil.runOnMainThread(r)
            }
        })
        // show on view
        AppManager.addView2(callLayout, AppManager.getViewType())
        animatorSet.start()
    }

    /**
     * A banner for a group-chat message. Its gates match showNotification except for the 10-second
     * spacing, so group banners are neither spaced out nor do they reset lastNotifyTime.
     */
    @JvmStatic
    fun showGroupNotification(data: CommandModel.DataBean) {
        val accountManager = CommonConfig.getInstance()
        if (!accountManager.isNotificationEnabled || GirlInfoSaver.getCallBlocked()) {
            return
        }
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        val lastCallUdid = accountManager.lastCallUdid
        if ("default" == lastCallUdid) {
            return
        }
        // 忽略同一个用户
        if (lastCallUdid.isNotEmpty() && (data.groupUdid == lastCallUdid)) {
            return
        }
        if (lastCallUdid.isNotEmpty() && !accountManager.canShowNotification()) {
            return
        }
        if (currentActivity is PayWebActivity) {
            return
        }
        if (currentActivity is PayActivity) {
            return
        }
        val notifyLayout =
            LayoutInflater.from(
                AppManager.appContext
            )
                .inflate(R.layout.notification_layout, currentActivity.window.decorView as ViewGroup, false)
        // set data
        notifyLayout.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(AppManager.appContext), 0, 0)
        (notifyLayout.findViewById<View>(R.id.name) as AppCompatTextView).text = data.groupTitle
        (notifyLayout.findViewById<View>(R.id.msg) as AppCompatTextView).text = data.description
        // Group styling: the status text is hidden, and the group badge and the current hour and
        // minute are shown.
        notifyLayout.findViewById<AppCompatTextView>(R.id.status_tv).visibility = View.INVISIBLE
        notifyLayout.findViewById<ImageView>(R.id.group_image).visibility = View.VISIBLE
        val rightIc = notifyLayout.findViewById<AppCompatTextView?>(R.id.time_tv)
        rightIc?.visibility = View.VISIBLE
        rightIc?.text = TimeUtils.formatHourMinute(System.currentTimeMillis())
        val girlAvator = notifyLayout.findViewById<ImageView>(R.id.icon)

        // A tap opens GroupChatActivity with the group udid as both the group id and the girl id,
        // plus the owner's avatar and locale, then removes the banner.
        notifyLayout.setOnClickListener { view ->
            val intent = Intent(currentActivity, GroupChatActivity::class.java)
            val bundle = Bundle()
            bundle.putString(GroupChatFragment.Companion.getArgGroupId(), data.groupUdid)
            bundle.putString(GroupChatFragment.Companion.getArgGirlAvatar(), data.groupOwnerAvatar)
            bundle.putString(GroupChatFragment.Companion.getArgGirlCountry(), data.groupOwnerLocale)
            bundle.putString(GroupChatFragment.Companion.getArgPreviousPage(), UserSession.getGroupPage())
            bundle.putString(GroupChatFragment.Companion.getArgGirlId(), data.groupUdid)
            intent.putExtras(bundle)
            currentActivity.startActivity(intent)

            AppManager.removeView2(notifyLayout)
        }
        // The gesture rules match the message banner but use the group fields. Over 25 px of
        // vertical travel dismisses. Over 200 ms with over 20 px on either axis opens the group,
        // here passing data.avatar instead of groupOwnerAvatar. Anything else falls through to the
        // tap.
        notifyLayout.setOnTouchListener { v: View?, event: MotionEvent ->
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    groupTouchX = event.x
                    groupTouchY = event.y
                    groupTotalDragX = 0f
                    groupTotalDragY = 0f
                    groupTouchDownTime = System.currentTimeMillis() // 触摸开始时间
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaX = abs(event.x - groupTouchX)
                    val deltaY = abs(event.y - groupTouchY)
                    groupTotalDragX += deltaX
                    groupTotalDragY += deltaY
                    groupTouchX = event.x
                    groupTouchY = event.y
                }

                MotionEvent.ACTION_UP -> {
                    val touchDuration = System.currentTimeMillis() - groupTouchDownTime

                    if (groupTotalDragY > 25f) {
                        AppManager.removeView2(notifyLayout)
                        return@setOnTouchListener true
                    }
                    if ((touchDuration > 200) && ((groupTotalDragX > 20) || (groupTotalDragY > 20))) {
                        val intent = Intent(
                            currentActivity, GroupChatActivity::class.java
                        )
                        val bundle = Bundle()
                        bundle.putString(
                            GroupChatFragment.Companion.getArgGroupId(),
                            data.groupUdid
                        )
                        bundle.putString(
                            GroupChatFragment.Companion.getArgGirlAvatar(),
                            data.avatar
                        )
                        bundle.putString(
                            GroupChatFragment.Companion.getArgGirlId(),
                            data.groupUdid
                        )
                        bundle.putString(
                            GroupChatFragment.Companion.getArgGirlCountry(),
                            data.groupOwnerLocale
                        )
                        bundle.putString(
                            GroupChatFragment.Companion.getArgPreviousPage(),
                            UserSession.getGroupPage()
                        )
                        intent.putExtras(bundle)
                        currentActivity.startActivity(intent)

                        AppManager.removeView2(notifyLayout)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        // 上浮下坠动画
        val notifyMsgDelay = accountManager.notifyDelaySeconds() * 1000.toLong()
        val hideCall = ObjectAnimator.ofFloat(
            notifyLayout, "translationY",
            0f, -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat()
        ).setDuration(500)
        val showCall = ObjectAnimator.ofFloat(
            notifyLayout, "translationY",
            -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat(), 0f
        ).setDuration(500)
        val animatorSet = AnimatorSet()
        // The delay is notifyDelaySeconds in ms, for example 4 gives 4000. The hide starts at
        // whichever is later of 500 ms and that delay.
        animatorSet.play((hideCall)).after(showCall).after(notifyMsgDelay)
        // 上浮下坠动画结束
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ThreadUtil.runOnMainThread(Runnable { AppManager.removeView2(notifyLayout) })
            }
        })
        animatorSet.play((hideCall)).after(showCall).after(notifyMsgDelay)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ThreadUtil.runOnMainThread(Runnable { AppManager.removeView2(notifyLayout) })
            }
        })
        // 头像加载完成后显示通知
        AvatarLoader.getInstance().loadAvatarWithCallback(
            data.groupOwnerAvatar, data.groupUdid,
            ArrayList(), girlAvator!!,
            RequestOptions().transform(
                CircleCropTransform(
                    AppManager.appContext
                )
            ).placeholder(ConfigR.drawable.girl_blur_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL),
            DrawableTransitionOptions().crossFade(),
            object : ImageLoadListener2.LoadCallback {
                // The banner is attached only after the owner avatar load reports back, and an
                // empty fallback list is passed. On failure, the blurred round placeholder is
                // swapped in 100 ms later.
                override fun onSuccess() {
                    AppManager.addView2(notifyLayout)
                    animatorSet.start()
                }

                override fun onFailure() {
                    val r: Runnable = Runnable { loadBlurAvatar(girlAvator) }
                    ThreadUtil.runOnMainThreadDelayed(r, 100)
                    AppManager.addView2(notifyLayout)
                    animatorSet.start()
                }
            })
    }

    /**
     * The blurred round placeholder used when an avatar fails, circle-cropped like a real avatar.
     */
    private fun loadBlurAvatar(girlAvator: ImageView) {
        ImageLoader2.with(AppManager.appContext).load(ConfigR.drawable.girl_blur_round)
            .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).transform(
                CircleCropTransform(
                    AppManager.appContext
                )
            )
            .placeholder(ConfigR.drawable.girl_blur_round).into(girlAvator)
    }

    /**
     * A text-only network banner; an empty tip shows nothing. It has no gate beyond a current
     * activity. It stays for 6000 ms before sliding away and is removed at about 6500 ms.
     */
    @JvmStatic
    fun showNetworkTip(tip: String) {
        if (tip.isEmpty()) {
            return
        }
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        val notifyLayout =
            LayoutInflater.from(
                AppManager.appContext
            )
                .inflate(R.layout.notification_layout_network, currentActivity.window.decorView as ViewGroup, false)
        // set data
        notifyLayout.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(AppManager.appContext), 0, 0)
        (notifyLayout.findViewById<View>(R.id.msg) as AppCompatTextView).text = tip

        // 上浮下坠动画
        val hideCall = ObjectAnimator.ofFloat(
            notifyLayout, "translationY",
            0f, -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat()
        ).setDuration(500)
        val showCall = ObjectAnimator.ofFloat(
            notifyLayout, "translationY",
            -AutoSizeUtils.dp2px(
                AppManager.appContext,
                80f
            ).toFloat(), 0f
        ).setDuration(500)
        val animatorSet = AnimatorSet()
        animatorSet.play((hideCall)).after(showCall).after(6000.toLong())
        // 动画结束后移除通知
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ThreadUtil.runOnMainThread(Runnable { AppManager.removeView2(notifyLayout) })
            }
        })
        // show on view
        AppManager.addView2(notifyLayout)
        animatorSet.start()
    }

    /**
     * A tip popup with an ok button that follows actionUrl and an exit button. Touching outside
     * also dismisses it. The translation row appears only for native tips on a non-English system.
     */
    fun showPopupTip(tip: String?, actionUrl: String?, tec: String?, isNative: Boolean?) {
        if (tip == null || tip.isEmpty()) {
            return
        }
        val currentActivity = AppManager.getCurrentActivity()
        if (currentActivity == null) {
            return
        }
        // check excluded page if is native
        if (actionUrl != null && actionUrl.isNotEmpty()) {
            // Only the URI path is compared, so scheme, host and query are ignored. A link whose
            // path equals either CallPathConfig path is suppressed while the first
            // LiveRoomActivity in the stack is a multi-host room.
            val currUri = Uri.parse(actionUrl)
            val currPath = currUri.path
            if (isLiveRoomOfType() && ((currPath == CallPathConfig.getPathA()) || (currPath == CallPathConfig.getPathB()))) {
                return
            }
        }

        val dialogView =
            LayoutInflater.from(currentActivity).inflate(ConfigR.layout.popup_notification_layout, null)

        // set view
        val pop = ((((QMUIPopups.popup(AppManager.appContext, -1, -2)
            .preferredDirection(2).view(dialogView)
            .dismissIfOutsideTouch(true).dimAmount(0.6f) as QMUINormalPopup<*>).arrow(false)
                as QMUINormalPopup<*>).animStyle(3)
            .onDismiss({ onPopupDismiss() })) as QMUINormalPopup<*>)
        // The popup is built with width -1 and height -2, the ViewGroup.LayoutParams values
        // MATCH_PARENT and WRAP_CONTENT, and a 0.6 dim. Its dismiss callback does nothing.
        val tipTV = dialogView.findViewById<View>(ConfigR.id.content) as TextView

        // ok button click
        val okBtn = dialogView.findViewById<View>(ConfigR.id.ok)
        // ok hands actionUrl to LinkClickUtils.handleLink and then dismisses the popup. A null or
        // empty actionUrl is still passed on.
        okBtn.singleClick { v -> this.onPopupOkClick(actionUrl, pop, v) }

        // exit button close popup
        val exitBtn = dialogView.findViewById<View>(ConfigR.id.exit)
        exitBtn.singleClick { v -> this.dismissPopup(pop, v) }

        tipTV.text = tip
        setupTranslation(dialogView, tip, tec, isNative)

        // show popup
        if (!currentActivity.isFinishing && !currentActivity.isDestroyed) {
            // Shown only while the activity is alive. Errors from show are printed and swallowed.
            try {
                pop.show(currentActivity.window.decorView)
            } catch (ignore: Throwable) {
                ignore.printStackTrace()
            }
        }
    }

    /**
     * Size of the handled-like list, read without the lock that onNewMessages uses.
     */
    fun getHandledLikeCount(): Int {
        return handledLikeList.size
    }

    /**
     * Returns the live list itself, not a copy, so changes made by callers affect which likes
     * onNewMessages filters out.
     */
    fun getHandledLikes(): ArrayList<Girl> {
        return this.handledLikeList
    }

    private fun onPopupDismiss() {
        // nothing to do
    }

    private fun onPopupOkClick(actionUrl: String?, exitPop: QMUINormalPopup<*>, v: View) {
        LinkClickUtils.handleLink(null, actionUrl)
        exitPop.dismiss()
    }

    private fun dismissPopup(exitPop: QMUINormalPopup<*>, v: View) {
        exitPop.dismiss()
    }

    /**
     * Adds a translate action to the popup. It returns early unless isNative is true and the
     * lowercased system language is not "en". Otherwise it shows the entry and defines three
     * lambdas that move the views between the entry, loading and result states.
     */
    private fun setupTranslation(
        popupView: View, tip: String,
        tec: String?, isNative: Boolean?
    ) {
        if (isNative != true) {
            return
        }
        // Compared as an exact string, so only the value "en" skips translation.
        val systemLang = SystemUtil.getLanguage().lowercase(Locale.getDefault())
        if (("en" == systemLang)) {
            return
        }

        // Translation UI components
        val translateContainer =
            popupView.findViewById<ConstraintLayout>(ConfigR.id.notification_translate_container)
        val translateIcon = popupView.findViewById<ImageView>(ConfigR.id.notification_translate_icon)
        val translateText = popupView.findViewById<TextView>(ConfigR.id.notification_translate_text)
        val translateProgress =
            popupView.findViewById<ProgressBar>(ConfigR.id.notification_translate_progress)
        val translateLine = popupView.findViewById<View>(ConfigR.id.notification_translate_line)
        val translatedText = popupView.findViewById<TextView>(ConfigR.id.notification_translated_content)

        // Show the translate entry, hide progress and result
        translateContainer.visibility = View.VISIBLE
        translateIcon.visibility = View.VISIBLE
        translateText.visibility = View.VISIBLE
        translateProgress.visibility = View.GONE
        translateLine.visibility = View.GONE
        translatedText.visibility = View.GONE

        // Show translated text function
        val showTranslateText: (String) -> Unit = { translated ->
            translateProgress.visibility = View.GONE
            translateLine.visibility = View.VISIBLE
            translatedText.visibility = View.VISIBLE
            translatedText.text = translated
        }

        // Restore the translate entry
        val showOriginalText: () -> Unit = {
            translateProgress.visibility = View.GONE
            translateIcon.visibility = View.VISIBLE
            translateText.visibility = View.VISIBLE
            translateLine.visibility = View.GONE
            translatedText.visibility = View.GONE
        }

        // Start translation function
        val startTranslate: () -> Unit = {
            translateIcon.visibility = View.GONE
            translateText.visibility = View.GONE

            if (!tec.isNullOrEmpty()) {
                // A pre-translated tec is shown at once, with no translation request. Otherwise
                // the spinner runs while TranslateUtils translates tip, and on failure the
                // translate entry comes back.
                showTranslateText(tec)
            } else {
                translateProgress.visibility = View.VISIBLE
                TranslateUtils.translateText(
                    tip, { translatedText -> showTranslateText(translatedText) },
                    { showOriginalText() })
            }
        }

        // Click listeners
        translateIcon.singleClick { startTranslate() }
        // Both the icon and its label start translation. The entry hides once started, so it
        // cannot be pressed again until a failure brings it back.
        translateText.singleClick { startTranslate() }
    }
}
