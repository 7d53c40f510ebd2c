/*
 * A GSY video player whose content is clipped to a rounded rectangle. Its player lookup, release
 * and fullscreen or small-window ids all go through PlayerManager.videoManager, keyed by getKey().
 * The corner radius comes from the video_corner_radius attribute and drives the outline provider
 * set up in init. Fullscreen touch gestures do not change position, volume or brightness.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.example.config.R
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge
import player.PlayerManager

/**
 * 切圆角的VideoView
 */
class RoundVideoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : StandardGSYVideoPlayer(context, attrs) {

    private val keyPrefix = "RoundVideoView"

    //切圆角半径
    var radius: Int = context?.obtainStyledAttributes(
        attrs,
        R.styleable.RoundVideoView,
        0, 0
    ).let { array ->
        val value = array?.getDimensionPixelSize(R.styleable.RoundVideoView_video_corner_radius, 0)!!
        array?.recycle()
        value
    }
        set(value) {
            field = value
            // Makes the view query outlineProvider again, so the new radius reaches the clip.
            invalidateOutline()
        }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the measured size, so the rounded clip follows the view's current bounds; a
                // radius of 0 gives a plain rectangle.
                outline.setRoundRect(
                    Rect(0, 0, view.measuredWidth, view.measuredHeight),
                    radius.toFloat()
                )
            }
        }
        clipToOutline = true
    }

    override fun backFromFull(context: Context): Boolean {
        return PlayerManager.videoManager.backFromFull(context, getKey())
    }

    override fun getFullId(): Int {
        return PlayerManager.videoManager.fullId()
    }

    override fun getGSYVideoManager(): GSYVideoViewBridge {
        val manager = PlayerManager.videoManager
        // The player for this key is given the application context before being returned to the
        // base class.
        manager.getPlayer(getKey()).initContext(context.applicationContext)
        return manager.getPlayer(getKey())
    }

    fun getKey(): String {
        if (mPlayPosition == -22) {
            Debuger.printfError("${RoundVideoView::class.java.simpleName} used getKey() " +
                    "******* PlayPosition never set. ********")
        }
        if (TextUtils.isEmpty(mPlayTag)) {
            Debuger.printfError("${RoundVideoView::class.java.simpleName} used getKey() " +
                    "******* PlayTag never set. ********")
        }
        // Both checks only log, and the key is returned anyway. For example, position 3 and tag
        // "feed" give "RoundVideoView3feed", so views with the same position and tag produce the
        // same key.
        return keyPrefix + mPlayPosition + mPlayTag
    }

    override fun getLayoutId(): Int {
        return R.layout.empty_control_video
    }

    override fun getSmallId(): Int {
        return PlayerManager.videoManager.smallId()
    }

    /**
     * 不监听音频焦点变化
     */
    override fun init(context: Context?) {
        super.init(context)
        // Set after super.init, so it overrides whatever value the base setup leaves.
        onAudioFocusChangeListener = null
    }

    override fun releaseVideos() {
        PlayerManager.videoManager.releaseVideo(getKey())
    }

    override fun showSmallVideo(
        size: Point, actionBar: Boolean,
        statusBar: Boolean
    ): GSYBaseVideoPlayer {
        // The cast requires the base class to create the small window as a RoundVideoView. That
        // window's start button is hidden and its reference dropped.
        val baseVideoPlayer = super.showSmallVideo(size, actionBar, statusBar) as RoundVideoView
        baseVideoPlayer.mStartButton.visibility = GONE
        baseVideoPlayer.mStartButton = null
        return baseVideoPlayer
    }

    override fun startWindowFullscreen(
        context: Context?, actionBar: Boolean, statusBar: Boolean
    ): GSYBaseVideoPlayer {
        return super.startWindowFullscreen(context, actionBar, statusBar) as RoundVideoView
    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        // The base class decides which gesture the move starts; clearing the three flags
        // afterwards cancels that choice.
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY)
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false

        //不给触摸音量，如果需要，屏蔽下方代码即可
        mChangeVolume = false

        //不给触摸亮度，如果需要，屏蔽下方代码即可
        mBrightness = false
    }

}
