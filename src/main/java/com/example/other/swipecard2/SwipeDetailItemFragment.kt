/*
 * Shows one swipe-card item, either a looping muted video or a still image, and drives one video
 * player that every instance shares through the companion field. Playback starts or resumes only
 * while the fragment is resumed and its parentPosition equals the value in SharedIntHolder, or
 * when it is a detail page. Lifecycle callbacks and RxBus tags feed videoToPlay, videoToResume and
 * videoToPause, which move the shared player into this item's flPlayer container. The player is
 * released only in onDestroy, and only when its activity is finishing or being recreated.
 */
package com.example.other.swipecard2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.cache.VideoExtendCallback
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.SharedIntHolder
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.SwipeDetialModel
import com.example.config.view.RoundOutlineProvider
import com.example.other.databinding.ItemSwipeCardDetailBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import app.constants.TaskResultCode

@StabilityInferred(parameters = 0)
class SwipeDetailItemFragment : BaseJavisFragment() {

    companion object {

        /**
         * Held statically, so one player view outlives any single fragment and is re-parented into
         * whichever item plays next; it is kept until onDestroy drops it.
         */
        private var currentPlayer: NoLoadWithDoubleUrlVideo? = null

        @JvmStatic
        fun newInstance(
            model: SwipeDetialModel,
            parentPosition: Int,
            isDetail: Boolean,
            cover: String?
        ): SwipeDetailItemFragment {
            // Same as createInstance; the argument keys written there must match those read back
            // in onCreate.
            return createInstance(model, parentPosition, isDetail, cover)
        }

        fun createInstance(
            model: SwipeDetialModel,
            parentPosition: Int,
            isDetail: Boolean,
            cover: String?
        ): SwipeDetailItemFragment {
            val fragment = SwipeDetailItemFragment()
            val bundle = Bundle()
            bundle.putSerializable("model", model)
            bundle.putInt("parent_position", parentPosition)
            bundle.putBoolean("is_detail", isDetail)
            // A null cover is stored as is, which later makes videoToPlay fall back to an empty
            // thumbnail string.
            bundle.putString("cover", cover)
            fragment.arguments = bundle
            return fragment
        }
    }

    val TAG = "SwipeDetailItemFragment"

    /**
     * Page name passed to SensorLogReporter for load and start events.
     */
    val pageUrl = "swipe_new"
    private var _binding: ItemSwipeCardDetailBinding? = null

    private val binding get() = _binding

    private var model: SwipeDetialModel? = null
    private var parentPosition = 0
    private var cover: String? = null
    private var isDetail = false
    /**
     * Set true in onResume before videoToResume runs and false in onPause, so bus events that
     * arrive while paused are ignored.
     */
    var isResume = false
    /**
     * Set by the replay tag when it arrives while paused; videoToResume then forces a full
     * videoToPlay, and videoToPlay clears it.
     */
    var videoCallPopDismiss = false //用来判断是否视频通话弹窗dismiss了

    /**
     * Time of the last resume that got past the debounce; videoToResume ignores calls less than
     * 1000 ms after it.
     */
    var videoResumeLastTime: Long = 0 //视频页面onResume防抖时间
    private fun videoToPause() {
        AppLogger.info(TAG, "videoToPause")
        currentPlayer?.onVideoPause()
        currentPlayer?.afterVideoPause()
    }

    private fun videoToPlay() {
        AppLogger.info(TAG, "videoToPlay")
        // Only the item whose parentPosition equals the shared value, or a detail page, may take
        // the player; any other item returns without doing anything.
        if (parentPosition == SharedIntHolder.instance.getValue() || isDetail) {

            if (model?.isVideo() ?: false) {
                videoCallPopDismiss = false
                // The player is built once from this fragment's context and reused by later calls
                // from any instance; with a null context nothing is created and the calls on
                // currentPlayer below do nothing.
                if (currentPlayer == null) {
                    context?.let {
                        val currentPlayerTmp = NoLoadWithDoubleUrlVideo(it)
                        currentPlayer = currentPlayerTmp
                        // Card items get rounded corners of 20 dp converted to pixels; detail
                        // pages show the video unclipped.
                        if (!isDetail) {
                            val px = DensityUtils.dp2px(20F)
                            currentPlayerTmp.outlineProvider = RoundOutlineProvider(px.toFloat())
                            currentPlayer?.clipToOutline = true
                        } else {
                            currentPlayerTmp.clipToOutline = false
                        }
                    }
                }
                // Re-parenting is posted to the container's message queue; the player is detached
                // from its previous container first, because Android throws when adding a view
                // that already has a parent.
                binding?.flPlayer?.post {
                    // 移除旧的父容器
                    val playParentViewGroup = (currentPlayer?.parent) as? ViewGroup
                    AppLogger.info(
                        TAG,
                        "videoToPlay playParentViewGroup:${playParentViewGroup?.hashCode()} " +
                                "fl_player_layout:${binding?.flPlayer?.hashCode()}" +
                                " parentPosition:${parentPosition}"
                    )
                    playParentViewGroup?.removeView(currentPlayer)
                    // 添加到新的父容器
                    binding?.flPlayer?.addView(currentPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                // Captured by the first-frame callback below and assigned only after
                // startPlayLogic, so the logged duration counts from that call to the first
                // rendered frame.
                var startTime = 0L
                GSYVideoType.setShowType(4)

                GSYVideoOptionBuilder().setIsTouchWiget(false)
                    ?.setRotateViewAuto(false)
                    ?.setUrl(model?.getUrl())
                    ?.setCacheWithPlay(true)
                    ?.setLooping(true)
                    ?.setReleaseWhenLossAudio(true)?.setPlayPosition(0)
                    ?.setVideoAllCallBack(object : GSYSampleCallBack() {
                        // While preparing, the connecting indicator and cover image are shown and
                        // the task result records that joining started; onPrepared and onPlayError
                        // below replace this code with success or error.
                        override fun onStartPrepared(url: String?, vararg objects: Any?) {
                            super.onStartPrepared(url, *objects)
                            binding?.connect?.visibility = View.VISIBLE
                            binding?.girlImg?.visibility = View.VISIBLE
                            model?.girl?.taskResult = TaskResultCode.GIRL_AGORA_JOIN_VIDEO_VALUE
                        }

                        override fun onPrepared(url: String?, vararg objects: Any?) {
                            super.onPrepared(url, *objects)
                            binding?.connect?.visibility = View.GONE
                            // Playback is muted through GSYVideoManager as soon as the source is
                            // ready.
                            GSYVideoManager.instance().setNeedMute(true)
                            model?.girl?.taskResult = TaskResultCode.GIRL_AGORA_JOIN_VIDEO_SUCCESS_VALUE
                        }

                        override fun onPlayError(url: String?, vararg objects: Any?) {
                            super.onPlayError(url, *objects)
                            binding?.connect?.visibility = View.GONE
                            binding?.girlImg?.visibility = View.VISIBLE
                            model?.girl?.taskResult = TaskResultCode.GIRL_AGORA_JOIN_VIDEO_ERROR_VALUE
                        }
                    })?.build(currentPlayer)

                currentPlayer?.setVideoExtendCallBack(object : VideoExtendCallback {
                    // The cover image is hidden only once a frame is drawn, so no blank frame
                    // shows between cover and video.
                    override fun onFirstFrame() {
                        binding?.girlImg?.visibility = View.GONE
                        val duration = System.currentTimeMillis() - startTime
                        model?.girl?.let {
                            SensorLogReporter.logLoadSwipeVideo(it, pageUrl, duration)
                        }
                    }
                })

                // Cover and play URL lists are set only for non-null values; a null value leaves
                // the shared player's previous list in place.
                cover?.let {
                    currentPlayer?.coverUrlList = arrayListOf(it)
                }
                model?.getUrl()?.let {
                    currentPlayer?.playUrlList = arrayListOf(it)
                }
                currentPlayer?.videoId = 0

                val thumb = cover ?: ""

                currentPlayer?.loadCoverImage(
                    thumb, R.drawable.black_corner,
                    R.drawable.black_corner
                )
                // Starting comes last, after options, callbacks and URLs are set on the player.
                currentPlayer?.startPlayLogic()
                startTime = System.currentTimeMillis()
                binding?.play?.visibility = View.GONE
            }
        }
    }

    private fun videoToResume() {
        AppLogger.info(TAG, "videoToResume parentPosition:${parentPosition}")
        // Leaves early when not resumed, or when this is a card item not at the current shared
        // position.
        if (!isResume || (parentPosition != SharedIntHolder.instance.getValue() && !isDetail)) return
        if (model?.isVideo() ?: false) {
            // Example: a call at 5000 ms after the last accepted one at 4500 ms gives an interval
            // of 500, below 1000, so it returns; the same call at 5600 ms passes and records 5600.
            val interval = System.currentTimeMillis() - videoResumeLastTime //防抖优化, 1s内无法进行此操作
            AppLogger.info(TAG, "videoToResume interval:${interval}")
            if (interval < 1000) return
            videoResumeLastTime = System.currentTimeMillis()

            // A full restart is needed when the shared player has no URL, holds another item's
            // URL, or the replay tag arrived while paused; otherwise the current stream is only
            // resumed.
            if ((currentPlayer?.getCurrentPlayUrl() == null) || (currentPlayer?.getCurrentPlayUrl() != model?.getUrl()) || videoCallPopDismiss) {
                videoToPlay()
                return
            }
            binding?.flPlayer?.post {
                // 移除旧的父容器
                val playParentViewGroup = (currentPlayer?.parent) as? ViewGroup
                AppLogger.info(
                    TAG,
                    "videoToResume playParentViewGroup:${playParentViewGroup?.hashCode()} " +
                            "fl_player_layout:${binding?.flPlayer?.hashCode()}" +
                            " parentPosition:${parentPosition}"
                )
                playParentViewGroup?.removeView(currentPlayer)
                // 添加到新的父容器
                binding?.flPlayer?.addView(currentPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Corner clipping is set again because the player may last have been styled by an
                // instance with the other isDetail value.
                if (!isDetail) {
                    val px = DensityUtils.dp2px(20F)
                    currentPlayer?.outlineProvider = RoundOutlineProvider(px.toFloat())
                    currentPlayer?.clipToOutline = true
                } else {
                    currentPlayer?.clipToOutline = false
                }
            }


            GSYVideoType.setShowType(4)
            currentPlayer?.onVideoResume()
            // Starts the manager only if resuming left it stopped.
            if (!GSYVideoManager.instance().isPlaying) {
                GSYVideoManager.instance().start()
            }
            binding?.play?.visibility = View.GONE
        }
    }

    /**
     * Toggles pause for the item whose position matches the posted string; position.toInt() throws
     * NumberFormatException for a non-numeric string.
     */
    @Subscribe(tags = [(Tag("SWIPE_VIDEO_PLAY_CONTAINER_CLICK"))], thread = EventThread.MAIN_THREAD)
    fun videoContrl(position: String) {
        if (position.toInt() == this.parentPosition) {
            if (model?.isVideo() ?: false) {
                // A visible play button means this item is paused, so the tap resumes and hides
                // it; otherwise the tap pauses and shows it.
                if (binding?.play?.visibility == View.VISIBLE) {
                    currentPlayer?.onVideoResume()
                    binding?.play?.visibility = View.GONE
                    return
                }
                videoToPause()
                binding?.play?.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(tags = [(Tag("SWIPE_CARD_FRAGMENT_VISIABLE_CHANGE"))], thread = EventThread.MAIN_THREAD)
    /**
     * Only the literal string "true" resumes; any other value pauses, and detail pages and paused
     * fragments ignore the event.
     */
    fun visiableChange(isVisible: String) {
        if (!isDetail && isResume) {
            if (isVisible == "true") {
                AppLogger.info(TAG, "visiableChange")
                videoToResume()
                return
            }
            videoToPause()
        }
    }

    @Subscribe(tags = [(Tag("SWIPE_CARD2_REPLAY"))], thread = EventThread.MAIN_THREAD)
    /**
     * While resumed the video restarts at once; otherwise the flag defers the restart to the next
     * videoToResume.
     */
    fun VideoCallPopDismiss(arg: String) {
        if (isResume) {
            videoToPlay()
        } else {
            videoCallPopDismiss = true
        }
    }


    @Subscribe(tags = [(Tag("SWIPE_APPEARD_POSITION"))], thread = EventThread.MAIN_THREAD)
    /**
     * A matching position resumes a video item, and logs a player start for any item that has a
     * girl, video or not.
     */
    fun onShow(position: String) {
        if (!isDetail && isResume) {
            if (position.toInt() == parentPosition && (model?.isVideo() ?: false)) {
                AppLogger.info(TAG, "onShow")
                videoToResume()
            }
            if (position.toInt() == parentPosition) {
                model?.girl?.let {
                    SensorLogReporter.logPlayerStart(it, pageUrl)
                }
            }
        }
    }

    @Subscribe(tags = [Tag("SWIPE_DISAPPEARD_POSITION")], thread = EventThread.MAIN_THREAD)
    fun onDisappeard(position: String) {
        if (!isDetail && isResume) {
            // Pauses only a video card whose position matches; detail pages are left alone.
            if (position.toInt() == parentPosition && (model?.isVideo() ?: false)) {
                videoToPause()
            }
        }
    }

    override fun onCreate(inSate: Bundle?) {
        super.onCreate(inSate)
        // Arguments come from createInstance; when they are absent the field defaults stay in
        // place.
        if (arguments != null) {
            // Extract value from arguments
            model = arguments?.getSerializable("model") as SwipeDetialModel?
            parentPosition = arguments?.getInt("parent_position")!!
            isDetail = arguments?.getBoolean("is_detail")!!
            cover = arguments?.getString("cover")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Detail pages show the image without rounded corners.
        if (isDetail) {
            binding?.let { binding ->
                binding.girlImg?.setCornerRadius(0)
            }
        }

        model?.let {
            if (it.isVideo()) {
                GSYVideoType.setShowType(4)
                // Video items show the cover URL at 125 dp until the first frame hides it;
                // binding!! and girlImg!! throw if the view was not inflated.
                ImageLoader2.withFragment(this)
                    .load(CacheKeyGlideUrl(cover))
                    .override(DensityUtils.dp2px(125.0f))
                    .placeholder(R.drawable.swipe_video_cover)
                    .error(R.drawable.swipe_video_cover)
                    .into(binding!!.girlImg!!)
            } else {
                // Image items never play, so all player controls are hidden and the task result is
                // set directly to channel success.
                it.girl?.taskResult = TaskResultCode.GIRL_AGORA_CREATE_CHANNEL_SUCCESS_VALUE
                binding?.pause?.visibility = View.GONE
                binding?.play?.visibility = View.GONE
                binding?.progressBar?.visibility = View.GONE
                binding?.connect?.visibility = View.GONE

                // The image item's own URL is loaded with the application context rather than the
                // fragment.
                ImageLoader2.withContext(AppContextHolder.appContext).load(CacheKeyGlideUrl(it.getUrl()))
                    .placeholder(R.drawable.swipe_video_cover)
                    .error(R.drawable.swipe_video_cover).into(binding?.girlImg!!)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        _binding = ItemSwipeCardDetailBinding.inflate(inflater, container, false)

        return binding?.getRoot()
    }

    override fun onResume() {
        // The flag is set before videoToResume, which returns early while it is false.
        isResume = true
        super.onResume()
        videoToResume()

    }

    override fun onPause() {
        // Cleared first so bus events arriving during or after the pause are ignored.
        isResume = false
        super.onPause()
        videoToPause()
    }

    override fun onDestroy() {
        val host = activity
        // The shared player is released only when the host activity is finishing or changing
        // configuration and the player's context is that same activity; otherwise it stays for
        // other instances.
        if (host != null && (host.isFinishing || host.isChangingConfigurations) && currentPlayer?.context === host) {
            (currentPlayer?.parent as? ViewGroup)?.removeView(currentPlayer)
            currentPlayer?.release()
            currentPlayer = null
        }
        super.onDestroy()
    }
}
