/*
 * Shows one gift banner and drives its animation chain: flyIn moves the root view in to a target
 * x, FlyInListener then starts slideIn for the gift image, and GiftAnimationEndListener either
 * pops the count or arms a five-second hide. Each pop runs a short scale-up and scale-down on the
 * count text through popNumber and PopBackListener, repeating while the bound GiftWrapper still
 * has count left. HideRunnable fades the banner out and passes the end event to the caller's
 * listener, while CommandCallback restarts popping when the wrapper reports progress. bind must
 * run before the chain reaches the gift slide, because the later listeners dereference the bound
 * command with `!!`.
 */
package app.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.os.Handler
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ChannelInfo
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.example.other.R.id

/**
 * Finds its child views once from rootView; the same Handler, HideRunnable and CommandCallback
 * instances are reused across binds, so removeCallbacks(hideRunnable) clears whichever hide is
 * pending.
 */
class GiftBannerView(private val rootView: View) {

    /**
     * The wrapper being shown; it is null before bind and after release, and PopBackListener
     * checks for null before popping.
     */
    private var currentCommand: GiftWrapper? = null
    private var userNameView: TextView = rootView.findViewById(id.txt_user_name)
    private var animView: ImageView = rootView.findViewById(id.img_gift_anim)
    val command: GiftWrapper?
        get() = this.currentCommand

    private var infoLayout: View = rootView.findViewById(id.layout_gift_info)
    private var descView: TextView = rootView.findViewById(id.txt_gift_desc)
    private var numView: TextView = rootView.findViewById(id.txt_gift_num)
    private var headView: AvatarFrameView = rootView.findViewById(id.img_user_head)
    private var giftImage: ImageView = rootView.findViewById(id.img_gift)
    /**
     * The no-argument Handler uses the looper of the thread that constructs this object, so
     * delayed hides run on that thread.
     */
    private val handler :Handler = Handler()
    private var hideRunnable: HideRunnable = HideRunnable()
    private val commandCallback = CommandCallback()
    private val interpolator = BounceInterpolator()

    init {
        infoLayout .setBackgroundResource(R.drawable.gift_double_bg)
        rootView.visibility = View.INVISIBLE
    }

    /**
     * Returns "To you" when the sender's userId equals ChannelInfo.userId, otherwise "To "
     * followed by the sender's name.
     */
    private fun describeTarget(cmd : GiftCommand): String {
        return if (cmd.sender != null && cmd.sender!!.userId == ChannelInfo.userId) "To you" else "To " + cmd.sender!!.name
    }

    private fun onCountChanged(j: Int) {

    }

    /**
     * Fades the whole banner to alpha 0 over 500 ms on a hardware layer; the caller's listener
     * gets onAnimationEnd only when this fade ends, and flyIn resets alpha to 1 for the next run.
     */
    private fun fadeOut(listener: Animator.AnimatorListener?) {
        val animator = rootView.animate()
        var videoAnimatorListener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
               this@GiftBannerView.rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            override fun onAnimationEnd(animation: Animator) {
                // View.animate() hands back the same animator for every call on rootView, so this
                // end handler is detached and will not run again for a later animation.
                animator.setListener(null)
                this@GiftBannerView.rootView.setLayerType(View.LAYER_TYPE_NONE, null)
                listener?.onAnimationEnd(animation)
            }
        }

        animator.alpha(0.0f).setDuration(500L)
            .setListener(videoAnimatorListener).start()
    }

    /**
     * Ends one pop: while the command still has count left it pops again, so a backlog of three
     * steps plays as three back-to-back 100 ms pops; once count is 0 it arms the five-second hide
     * with the caller's listener.
     */
    private inner class PopBackListener(internal val listener: Animator.AnimatorListener?) :
        AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            this@GiftBannerView.numView.setLayerType(View.LAYER_TYPE_NONE, null)
            // After release clears the command, a pop that is still running ends here without
            // popping or arming a hide.
            if (this@GiftBannerView.command != null) {
                if (command!!.count > 0) {
                    this@GiftBannerView.popNumber(listener)
                    return
                }
                this@GiftBannerView.hideRunnable.setListener(listener)
                this@GiftBannerView.handler.postDelayed(
                    this@GiftBannerView.hideRunnable,
                    5000L
                )
            }
        }

        override fun onAnimationStart(animation: Animator) {
            this@GiftBannerView.numView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    /**
     * Advances the wrapper with takeStep and shows the returned value, e.g. 3 becomes " x3". Scale
     * is reset to 1 first, so every pop grows from normal size to 1.7 over 50 ms and then shrinks
     * back over 50 ms.
     */
    private fun popNumber(listener: Animator.AnimatorListener?) {
        val count = command!!.takeStep()
        onCountChanged(count)
        numView!!.text = String.format(" x%d", *arrayOf<Any>(Integer.valueOf(count)))
        numView.scaleX = 1.0f
        numView.scaleY = 1.0f
        // Neither this animator nor the scale-down calls start(); a ViewPropertyAnimator begins on
        // its own on the next frame after its properties are set.
        val scaleUpAnimator = numView.animate()
        scaleUpAnimator.scaleX(1.7f)
        scaleUpAnimator.scaleY(1.7f)
        scaleUpAnimator.setDuration(50L)
        scaleUpAnimator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // numView.animate() is the same animator as above, so this setListener replaces
                // the scale-up listener and PopBackListener alone handles the end of the pop.
                numView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(50L)
                    .setListener(PopBackListener(listener))
            }
        })
    }

    /**
     * Runs five seconds after the last pop or gift slide. If more count arrived in the meantime it
     * pops instead of hiding; otherwise it cancels the wrapper and fades out with the listener
     * given to flyIn.
     */
    private inner class HideRunnable : Runnable {
        private var listener :Animator.AnimatorListener? = null

        fun setListener(listener: Animator.AnimatorListener?){
            this.listener = listener
        }

        override fun run() {
            if (command!!.count > 0) {
                popNumber(listener)
                return
            }
            command!!.cancel()
            fadeOut(listener)
        }
    }

    /**
     * Stops any running property animation on the root, the gift image and the count text; a
     * pending hide stays queued, and only release removes it.
     */
    fun cancelAnimations() {
        if (rootView != null) {
            val currentOuterAnimator = rootView.animate()
            if (currentOuterAnimator != null) {
                currentOuterAnimator.cancel()
            }
        }

        if (giftImage != null) {
            val currentGiftAnimator = giftImage.animate()
            if (currentGiftAnimator != null) {
                currentGiftAnimator.cancel()
            }
        }

        if (numView != null) {
            val currentNumbersAnimator = numView.animate()
            if (currentNumbersAnimator != null) {
                currentNumbersAnimator.cancel()
            }
        }
    }

    /**
     * Links the fly-in to the gift slide: the caller's onAnimationStart fires as the banner starts
     * moving, and the end starts slideIn, so the caller's onAnimationEnd arrives only later, from
     * fadeOut.
     */
    private inner class FlyInListener(
        private val listener: Animator.AnimatorListener,
        private val animator: ViewPropertyAnimator
    ) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            animator.setListener(null)
            this@GiftBannerView.rootView.setLayerType(View.LAYER_TYPE_NONE, null)
            this@GiftBannerView.slideIn(listener)
        }

        override fun onAnimationStart(animation: Animator) {
            listener.onAnimationStart(animation)
            this@GiftBannerView.rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }


    /**
     * Stops the avatar frame animation, drops any pending hide and unbinds the command, so a pop
     * that is still running stops at PopBackListener's null check.
     */
    fun release() {
        headView?.releaseAnim()
        handler.removeCallbacks(hideRunnable)
        currentCommand = null
    }

    /**
     * i is the banner's resting x. The root starts one width to its left and moves there over 300
     * ms; for example, width 600 and i 40 start it at -560. The animator is returned already
     * configured and starts on the next frame.
     */
    fun flyIn(i: Float, listener: Animator.AnimatorListener): ViewPropertyAnimator {
        rootView.x = i - rootView.width
        rootView.alpha = 1.0f
        giftImage.visibility = View.INVISIBLE
        numView.text = String.format(" x%d", 1)
        // Stored so that pops triggered through onProgress can later pass the same listener on to
        // the hide and the fade.
        commandCallback.setListener(listener)
        val flyInAnimator = rootView.animate()
        flyInAnimator.x(i).setDuration(300L).setStartDelay(0L)
            .setListener(FlyInListener(listener!!, flyInAnimator!!))
        return flyInAnimator
    }

    fun setVisibility(i: Int) {
        this.rootView.visibility = i
    }

    /**
     * Receives progress from the bound GiftWrapper. A positive value removes a waiting hide and
     * pops at once, so gifts that arrive during the five-second wait keep the banner up.
     */
    private inner class CommandCallback : GiftWrapper.GiftWrapperListener {

        private var listener: Animator.AnimatorListener? = null

        override fun onProgress(i: Int) {
            if (i > 0) {
                handler?.removeCallbacks(hideRunnable)
                popNumber(listener)
            }
        }

        fun setListener(listener: Animator.AnimatorListener) {
            this.listener = listener
        }
    }

    /**
     * Fills in the name, target line, avatar, frame and gift image from the wrapper's command, and
     * registers commandCallback for its progress. It swaps in a different background from the one
     * set in init.
     */
    fun bind(cmdWrapper: GiftWrapper) {
        infoLayout?.setBackgroundResource(R.drawable.gift_double_luckygift_bg)
        currentCommand = cmdWrapper
        currentCommand?.listener = commandCallback
        onCountChanged(currentCommand!!.shown)
        val cmd = currentCommand!!.command
        val sender = cmdWrapper.command.sender
        userNameView.text = sender!!.nickname
        descView.text = describeTarget(cmd)
        ImageLoader2.with(headView).load(CacheKeyGlideUrl(cmd.sender!!.avatarUrl)).placeholder(R.drawable.default_icon_round)
            .transform(CircleCropTransform(headView.context)).into(headView.avatarIv)
        // A sender without a level passes -1 to setFrameFromServer.
        val level = cmd.sender?.level ?: -1
        headView.setFrameFromServer(level)

        //礼物图片
        if (cmd.info?.message.isNullOrEmpty()) {
            // With no gift image URL, info.level is used as a drawable resource id, falling back
            // to laser_ball when it is 0 or below.
            if (cmd.info!!.level > 0) {
                giftImage.setImageResource(cmd.info!!.level)
            } else {
                giftImage.setImageResource(R.drawable.laser_ball)
            }
        } else {
            // Loads the gift URL with info.level as the error drawable, and keeps both the source
            // and the transformed results in Glide's disk cache.
            ImageLoader2.with(headView).load(CacheKeyGlideUrl(cmd.info?.message)).error(cmd.info!!.level)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(giftImage)
        }
    }

    /**
     * Runs when the gift image has finished sliding in, and decides between popping the remaining
     * count and arming the five-second hide.
     */
    private inner class GiftAnimationEndListener(
        internal val listener: Animator.AnimatorListener?,
        private val animator: ViewPropertyAnimator
    ) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            animator.setListener(null)
            this@GiftBannerView.giftImage.setLayerType(View.LAYER_TYPE_NONE, null)
            if (command!!.count > 0) {
                this@GiftBannerView.popNumber(listener)
            } else if (command!!.shown == 0) {
                // A pop that already ran arms the hide from PopBackListener, so it is armed here
                // only when none has run.
                this@GiftBannerView.hideRunnable.setListener(listener)
                this@GiftBannerView.handler.postDelayed(this@GiftBannerView.hideRunnable, 5000L)
            }
        }

        override fun onAnimationStart(animation: Animator) {
            this@GiftBannerView.giftImage.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    /**
     * Places the gift image one image-width left of the root's left edge and slides it over 400 ms
     * to end flush with infoLayout's right edge; for example, right 500 and width 120 give a
     * target x of 380.
     */
    private fun slideIn(listener: Animator.AnimatorListener?) {
        giftImage.x = rootView.left.toFloat() - giftImage.width.toFloat()
        giftImage.visibility = View.VISIBLE
        val animator = giftImage.animate()
        animator.x((infoLayout.right + (-giftImage.width)).toFloat())
            .setDuration(400L)
            .setListener(GiftAnimationEndListener(listener, animator))
            .start()
    }

    /**
     * Four parabolic segments with scale 7.5625: the value rises from 0 to 1 at BOUNCE_FACTOR_0,
     * overshoots to 1.25 at BOUNCE_FACTOR_H_0, dips to 0.9375 at BOUNCE_FACTOR_H_2 and peaks at
     * 1.015625 at BOUNCE_FACTOR_H_4. Each segment meets the next at 1.0.
     */
    private class BounceInterpolator : TimeInterpolator {
        override fun getInterpolation(f: Float): Float {
            return when {
                // For example, f = 0.2 gives 7.5625 × 0.04 = 0.3025.
                f < BOUNCE_FACTOR_0 -> 7.5625f * f * f
                f < BOUNCE_FACTOR_1 -> {
                    BOUNCE_FACTOR_H_1 - (f - BOUNCE_FACTOR_H_0) * (f - BOUNCE_FACTOR_H_0) * 7.5625f
                }
                f < BOUNCE_FACTOR_2 -> {
                    (f - BOUNCE_FACTOR_H_2) * (f - BOUNCE_FACTOR_H_2) * 7.5625f + BOUNCE_FACTOR_H_3
                }
                else -> {
                    // At f = 1 this gives 1.015625 − 0.04545² × 7.5625 ≈ 1.0, so the curve ends at
                    // rest.
                    BOUNCE_FACTOR_H_5 - (f - BOUNCE_FACTOR_H_4) * (f - BOUNCE_FACTOR_H_4) * 7.5625f
                }
            }
        }

        companion object {

            internal const val BOUNCE_FACTOR_0: Float = 0.36363637f
            internal const val BOUNCE_FACTOR_1: Float = 0.72727275f
            internal const val BOUNCE_FACTOR_2: Double = 0.9090909090909091
            internal const val BOUNCE_FACTOR_H_0: Float = 0.54545456f
            internal const val BOUNCE_FACTOR_H_1: Float = 1.25f
            internal const val BOUNCE_FACTOR_H_2: Float = 0.8181818f
            internal const val BOUNCE_FACTOR_H_3: Float = 0.9375f
            internal const val BOUNCE_FACTOR_H_4: Float = 0.95454544f
            internal const val BOUNCE_FACTOR_H_5: Float = 1.015625f
        }
    }

}
