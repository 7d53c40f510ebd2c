/*
 * Shows a short, muted live-stream preview inside an author page's card and hides it again once
 * the room's play time runs out. bind wires the views, the click actions and the timed hide task,
 * and registers for RxBus events. onResume then starts pulling the stream and arms the timer, the
 * first-frame event re-arms it, and a NO_PLAY state cancels it. release stops the stream and
 * unregisters. Every step is driven by roomInfo's streamId and playSec, so bind must run before
 * onResume; until then roomInfo is null and onResume does nothing.
 */
package com.example.other.author

import android.app.Activity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.ThreadUtil
import com.example.config.ZegoEngineHolder
import com.example.config.singleClick
import com.example.config.model.liveroom.ChatGirlRoomInfo
import com.example.config.model.zego.ZegoPlayerStateUpdate
import com.example.config.view.RoundOutlineProvider
import com.example.other.CallNotificationManager
import com.example.other.R
import com.example.config.R as ConfigR
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas

class AuthorLiveController {
    private val TAG = "AuthorLiveController"
    private var container: ViewGroup? = null
    private var textureView: TextureView? = null
    private var activity: Activity? = null
    private var roomInfo: ChatGirlRoomInfo? = null
    /**
     * Set by startPlay and cleared by release, so release only stops a stream that this controller
     * started.
     */
    private var streaming: Boolean = false
    private var hideTask: Runnable? = null
    private var blurView: ImageView? = null
    private var connectView: ImageView? = null
    private var callView: ImageView? = null
    private var callText: AppCompatTextView? = null
    private var closeView: ImageView? = null
    /** Called when pulling the stream starts, and when its first frame shows. */
    private var onLoading: () -> Unit = {}
    /**
     * Invoked when the first video frame of this room's stream renders.
     */
    private var onPrepared: () -> Unit = {}

    fun bind(
        textureView: TextureView?,
        container: ViewGroup?,
        activity: Activity?,
        roomInfo: ChatGirlRoomInfo?,
        imageUrl: String? = null,
        isParty: Boolean = false,
        closeAction: () -> Unit,
        callAction: () -> Unit,
        onLoading: () -> Unit = {},
        onPrepared: () -> Unit = {}
    ) {
        this.onLoading = onLoading
        this.onPrepared = onPrepared
        // Needed for the two @Subscribe handlers below; release undoes it.
        RxBus.get().register(this)
        this.container = container
        this.textureView = textureView
        this.activity = activity
        this.roomInfo = roomInfo

        // The same 10 dp rounded outline goes on both the video and the blur image, so their
        // corners match.
        val cornerPx = DensityUtils.dpToPx(10f)
        textureView?.outlineProvider = RoundOutlineProvider(cornerPx.toFloat())
        textureView?.clipToOutline = true

        blurView = container?.findViewById<ImageView>(R.id.blur_iv)
        blurView?.let {
            // Image shown under the video; if the load fails, it falls back to a bundled blur
            // drawable.
            ImageLoader2.with(it).load(CacheKeyGlideUrl(imageUrl)).centerCrop()
                .error(ConfigR.drawable.show_blur)
                .into(it)
        }
        blurView?.outlineProvider = RoundOutlineProvider(cornerPx.toFloat())
        blurView?.clipToOutline = true
        blurView?.invalidate()

        connectView = container?.findViewById(R.id.connect)
        callView = container?.findViewById(R.id.call_iv)
        callText = container?.findViewById(R.id.call_tv)
        closeView = container?.findViewById(R.id.close_iv)

        // Party rooms only relabel the call button; its click still runs callAction.
        if (isParty) {
            callText?.text = activity?.resources?.getString(ConfigR.string.enter_party)
            callView?.setImageResource(ConfigR.drawable.icon_profile_party)
        }
        callView?.singleClick {
            DebugLogger.info(TAG, "call_iv?.singleClick")
            callAction.invoke()
        }
        closeView?.singleClick { closeAction.invoke() }

        // Stops the preview once the room's play time has elapsed
        hideTask = Runnable {
            roomInfo?.run {
                ZegoEngineHolder.stopPulling(streamId)
            }
            resetViews()
            // Cleared after running, so a later cancelHideTask has nothing to cancel.
            hideTask = null
        }
    }

    /**
     * Puts the card back to idle: video and connecting indicator hidden, call and close controls
     * shown. The container keeps whatever visibility it had.
     */
    private fun resetViews() {
        textureView?.visibility = View.GONE
        connectView?.visibility = View.GONE
        callView?.visibility = View.VISIBLE
        callText?.visibility = View.VISIBLE
        closeView?.visibility = View.VISIBLE
    }

    /**
     * Renders into textureView scaled to fill and crop, and mutes both speaker and microphone so
     * the preview stays silent.
     */
    private fun startPlay(streamId: String) {
        streaming = true
        val canvas = ZegoCanvas(textureView)
        canvas.viewMode = ZegoViewMode.ASPECT_FILL

        val playDomain = CommonConfig.getInstance().playDomain
        ZegoEngineHolder.startPlaying(streamId, canvas, playDomain)
        ZegoEngineHolder.muteSpeaker(true)
        ZegoEngineHolder.muteMicrophone(true)
    }

    fun onResume() {
        DebugLogger.info(TAG, "pullStream")
        roomInfo?.run {
            // A playSec of zero or less turns the preview off entirely.
            if (playSec > 0) {
                if (ZegoEngineHolder.getStreamState(streamId) == ZegoPlayerState.PLAYING) {
                    // In picture-in-picture the card is hidden and no second playback starts.
                    // Otherwise play restarts into this view without the connecting indicator,
                    // because the stream is already playing.
                    if (CallNotificationManager.isInPictureInPictureMode2()) {
                        container?.visibility = View.GONE
                    } else {
                        startPlay(streamId)
                        container?.visibility = View.VISIBLE
                        ThreadUtil.runOnMainThreadDelayed(hideTask, playSec * 1000L)
                    }
                    connectView?.visibility = View.GONE
                } else {
                    // A stream that is not yet playing shows the connecting indicator, calls
                    // onLoading and posts the close-picture-in-picture event with an empty
                    // payload. With playSec 8, the hide runs 8000 ms later.
                    startPlay(streamId)
                    container?.visibility = View.VISIBLE
                    ThreadUtil.runOnMainThreadDelayed(hideTask, playSec * 1000L)
                    connectView?.visibility = View.VISIBLE
                    onLoading()
                    RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
                }
            }
        }
    }

    fun release() {
        if (streaming) {
            // Only a stream started by startPlay is stopped.
            roomInfo?.let { ZegoEngineHolder.stopPulling(it.streamId) }
            streaming = false
        }
        cancelHideTask()
        // Any exception from unregistering is ignored, so release always finishes.
        try {
            RxBus.get().unregister(this)
        } catch (_: Exception) {
        }
    }

    /**
     * Resets the views even when no task is pending, so it also serves to return the card to idle.
     */
    fun cancelHideTask() {
        hideTask?.let {
            ThreadUtil.cancelMainTask(it)
            hideTask = null
        }
        resetViews()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("PlayerRenderVideoFirstFrame")])
    fun onPlayerRenderVideoFirstFrame(streamID: String) {
        DebugLogger.info(TAG, "onPlayerRenderVideoFirstFrame: streamID:$streamID")
        roomInfo?.run {
            // Events for other streams are ignored. Rescheduling here restarts the countdown from
            // the first frame: with playSec 8 and a 3 s connect delay, the preview ends about 11 s
            // after onResume rather than 8.
            if (streamID == streamId && playSec > 0) {
                connectView?.visibility = View.GONE
                onPrepared()
                hideTask?.let { ThreadUtil.cancelMainTask(it) }
                ThreadUtil.runOnMainThreadDelayed(hideTask, playSec * 1000L)
            }
        }
    }

    @Subscribe(tags = [Tag("PlayerStateUpdate")], thread = EventThread.MAIN_THREAD)
    fun onPlayerStateUpdate(zegoPlayerStateUpdate: ZegoPlayerStateUpdate) {
        DebugLogger.info(TAG, "onPlayerStateUpdate: streamID = ${zegoPlayerStateUpdate.streamID}, state = ${zegoPlayerStateUpdate.state}, errCode = ${zegoPlayerStateUpdate.errorCode}" +
                    ",errorMsg:${CommonConfig.getInstance().zegoErrorMessages[zegoPlayerStateUpdate.errorCode]}")
        roomInfo?.let {
            // A NO_PLAY state for this room's stream drops the timer and returns the card to idle
            // at once. streaming stays set, so release still stops pulling.
            if (zegoPlayerStateUpdate.streamID == it.streamId &&
                zegoPlayerStateUpdate.state == ZegoPlayerState.NO_PLAY
            ) {
                cancelHideTask()
            }
        }
    }
}
