/*
 * Drives the PK battle overlay of a live room. A single shared instance gets its views once
 * through bindViews, and the rest of the program then drives it with startCountDown,
 * showBonusRatio, startUserAccelerate, updateProgressBar, handlePkResult and the string commands
 * sent to handleUpdateType. A PkCountDownTimer ticks once per second and writes the remaining
 * seconds into the shared live room data. On each tick it steps through five opening countdown
 * images, then switches to the timer text and progress bar, and it expires boost banners whose end
 * second has passed. The hidden flag stops most visual work while time is still recorded, and
 * pkVisible gates incoming updates. Views are positioned in one-shot global layout listeners that
 * translate the info, card and bottom layouts against the root and then resize the recycler
 * through setHeightFor.
 */
package com.example.other.liveroom

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.CountDownTimer
import android.transition.TransitionManager
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.config.ThreadUtil
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.TimeUtils
import com.example.config.BadgeMedalHelper
import com.example.config.ViewClickUtils
import com.example.config.R.drawable
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.PkBonusValueInfo
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.UserInfo
import com.example.other.R
import app.analytics.LogKeys
import app.constants.CardTypes
import app.constants.FreeTicketTypes
import app.constants.PkBonusType
import app.constants.PkResults
import org.json.JSONObject

/**
 * Callers reach it only through the companion's lazily created instance, so every live room shares
 * one set of view references and one PK state. Every view field stays null until bindViews runs.
 * Calls made before that skip those views through the safe calls.
 */
class LiveRoomPkView {
    private var countDownImage: ImageView? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Position in countdownImageIds for the opening countdown. A value of 0 starts the sequence
     * and -1 marks the countdown phase as over. Both -1 and any value past the last index send a
     * tick to the timer-text branch.
     */
    private var countDownIndex: Int = 0
    private var timeText: TextView? = null
    private var timeLayout: LinearLayout? = null
    private var progressLayout: ConstraintLayout? = null
    private var pkRootLayout: ConstraintLayout? = null
    private var progressLeftView: View? = null
    private var progressLeftValue: TextView? = null
    private var progressRightView: View? = null
    private var progressRightValue: TextView? = null
    private var resultLeftImage: ImageView? = null
    private var resultRightImage: ImageView? = null
    private var viewLeft: View? = null
    private var viewRight: View? = null
    private var nameLeft: TextView? = null
    private var nameRight: TextView? = null
    private var progressImage: LottieAnimationView? = null
    private var startAnimView: LottieAnimationView? = null
    private var topShadowBg: ImageView? = null
    private var accelerateLayout: LinearLayout? = null
    private var accelerateRatio: TextView? = null
    private var accelerateTime: TextView? = null
    private var userAccelerateRatio: TextView? = null
    private var userAccelerateTime: TextView? = null
    private var userAccelerateMiniRatio: TextView? = null
    private var userAccelerateMiniTime: TextView? = null
    private var userAccelerateLayout: LinearLayout? = null
    private var userAccelerateMiniLayout: LinearLayout? = null
    private var cardLayout: ConstraintLayout? = null
    private var cardCountText: TextView? = null
    private var cardIcon: ImageView? = null
    private var timeLeftImage: ImageView? = null
    private var timeRightImage: ImageView? = null
    private var userAccelerateView: View? = null
    /**
     * When true, a tick returns right after recording the remaining seconds. pulseText,
     * startUserAccelerate and updateBoostCards also check this flag, and showBonusRatio checks it
     * before showing banners.
     */
    private var hidden: Boolean = false
    /**
     * Set by startCountDown and showPkPanel and cleared by clearPk. handleUpdateType ignores every
     * command while this is false.
     */
    private var pkVisible: Boolean = false
    private var userInfo: UserInfo? = null
    private var pkEndTime: Long = 0
    /**
     * Read only in handlePkResult, where it gives the PK duration in seconds for the quit event.
     */
    private var pkStartTime: Long = 0
    private var pkTopLine: View? = null
    private var progressInfoLayout: LinearLayout? = null
    private var bottomLayout: ConstraintLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Each of the three boost fields holds the active bonus of one type. Its endTime is a count of
     * remaining PK seconds, compared against curPkLeftSec on each tick. hideBoostInfo sets the
     * field back to null.
     */
    private var normalBoostInfo: PkBonusValueInfo? = null
    private var userBoostInfo: PkBonusValueInfo? = null
    private var miniBoostInfo: PkBonusValueInfo? = null
    private var leftBadgeUrl: String? = null
    private var rightBadgeUrl: String? = null
    private var boostLayout: ConstraintLayout? = null
    private var badgeLeftImage: ImageView? = null
    private var badgeRightImage: ImageView? = null
    /**
     * Step of countdownRunnable. startUserAccelerate resets it to 0, and each run of the runnable
     * increments it by one.
     */
    private var cardCountdownStep: Int = 0
    /**
     * Posted with a 10-second delay once a result is shown. startCountDown cancels it so that a
     * new PK is not cleared by the previous one's reset.
     */
    private val pkResultResetRunnable = Runnable { resetPkViews() }
    /**
     * Smallest share of the progress bar either side may take. With maxRatio at 0.85, a side never
     * drops below 15% of the width.
     */
    private val minRatio = 0.15f
    private val maxRatio = 1 - minRatio
    /**
     * Card type of a boost-card animation in progress. An empty value means none is pending. While
     * it is non-empty, showBonusRatio leaves the user and mini banners for the animation to
     * reveal.
     */
    private var boostCardType: String? = ""
    /**
     * Five opening countdown images. updateCountDown maps remaining seconds to an index with size
     * minus left, so 5 seconds gives index 0 and 1 second gives index 4.
     */
    private val countdownImageIds = listOf(
        drawable.pk_count_down_5,
        drawable.pk_count_down_4,
        drawable.pk_count_down_3,
        drawable.pk_count_down_2,
        drawable.pk_count_down_1
    )

    /**
     * Ticks every 1000 ms. With resumed set, it skips the opening image sequence and goes straight
     * to the timer text, as when rejoining a running PK. The view is reached through the explicit
     * pk reference.
     */
    private inner class PkCountDownTimer(
        millisInFuture: Long,
        private val pk: LiveRoomPkView,
        private val resumed: Boolean
    ) : CountDownTimer(millisInFuture, 1000) {
        // Runs when time runs out. It hides the timer, clears every boost banner and the card
        // layout through hideBoostInfo(null), rewinds the image index and zeroes the shared
        // remaining seconds.
        override fun onFinish() {
            pk.timeLayout?.visibility = View.GONE
            pk.hideBoostInfo(null)
            pk.countDownIndex = 0
            CommonConfig.AccountManager.getInstance().liveRoomData().curPkLeftSec = 0
        }

        override fun onTick(msUntilFinished: Long) {
            val liveRoomData = CommonConfig.AccountManager.getInstance().liveRoomData()
            // Integer division truncates, so 4999 ms left becomes 4. CountDownTimer ticks need not
            // land exactly on whole seconds.
            val left = (msUntilFinished / 1000).toInt()
            // Written before the hidden check, so showBonusRatio and the "updateTime" command read
            // a current value even while the panel is hidden.
            liveRoomData.curPkLeftSec = left
            if (pk.hidden) return
            // The normal boost is counted down only while its banner is shown. A banner hidden by
            // hidePkPanel keeps its info until resumePk shows it again.
            if (pk.accelerateLayout?.visibility == View.VISIBLE) {
                pk.normalBoostInfo?.let { info ->
                    val endTime = info.endTime ?: return@let
                    // Seconds of boost remaining. For example, with 120 seconds of PK left and an
                    // endTime of 90, 30 seconds are formatted into the banner.
                    val time = left - endTime.toLong()
                    // A negative value means the PK clock has passed the boost's end.
                    // hideBoostInfo removes that banner and re-checks whether the boost card
                    // layout may return.
                    if (time < 0) {
                        pk.hideBoostInfo(pk.normalBoostInfo)
                    } else {
                        pk.accelerateTime?.text = TimeUtils.formatMinuteSecond(time * 1000)
                    }
                }
            }
            pk.userBoostInfo?.let { info ->
                val endTime = info.endTime ?: return@let
                val time = left - endTime.toLong()
                if (time < 0) pk.hideBoostInfo(pk.userBoostInfo) else {
                    // The user banner appears by itself only once fewer than 26 boost seconds
                    // remain and the banner is gone. Both branches refresh the time text every
                    // tick.
                    if (time < 26 && pk.userAccelerateLayout?.visibility == View.GONE) {
                        pk.userAccelerateLayout?.visibility = View.VISIBLE
                        pk.userAccelerateTime?.text = TimeUtils.formatMinuteSecond(time * 1000)
                    } else {
                        pk.userAccelerateTime?.text = TimeUtils.formatMinuteSecond(time * 1000)
                    }
                }
            }
            // Works the same way as the user boost above, but for the mini banner and its own time
            // text.
            pk.miniBoostInfo?.let { info ->
                val endTime = info.endTime ?: return@let
                val time = left - endTime.toLong()
                if (time < 0) pk.hideBoostInfo(pk.miniBoostInfo) else {
                    if (time < 26 && pk.userAccelerateMiniLayout?.visibility == View.GONE) {
                        pk.userAccelerateMiniLayout?.visibility = View.VISIBLE
                        pk.userAccelerateMiniTime?.text = TimeUtils.formatMinuteSecond(time * 1000)
                    } else {
                        pk.userAccelerateMiniTime?.text = TimeUtils.formatMinuteSecond(time * 1000)
                    }
                }
            }
            // Resumed path: there are no opening images. Every tick shows the timer, except in the
            // final five seconds.
            if (resumed) {
                // The last five seconds always go to updateCountDown, whatever the current index
                // is.
                if (left <= 5) {
                    pk.updateCountDown(msUntilFinished, left)
                    return
                } else {
                    pk.countDownIndex = -1
                    pk.timeText?.text = TimeUtils.formatMinuteSecond(msUntilFinished)
                    if (pk.timeLayout?.visibility == View.GONE) pk.timeLayout?.visibility =
                        View.VISIBLE
                    // The progress layout is revealed only once. The listener waits for the next
                    // layout pass so that setHeightFor reads measured sizes, then removes itself
                    // so it runs a single time.
                    if (pk.progressLayout?.visibility == View.GONE) {
                        pk.progressLayout?.visibility = View.VISIBLE
                        pk.pkRootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                pk.setHeightFor(true)
                                pk.pkRootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            }
                        })
                    }
                    if (pk.pkTopLine?.visibility == View.GONE) pk.pkTopLine?.visibility =
                        View.VISIBLE
                    // Called on every tick, which keeps the progress Lottie animation running
                    // after a pause.
                    pk.progressImage?.playAnimation()
                }
                return
            }
            // Non-resumed path. The final five seconds are handled the same way as on the resumed
            // path.
            if (left <= 5) {
                pk.updateCountDown(msUntilFinished, left)
                return
            }
            // At index 4, the last opening image shows and the start animation plays with its
            // Lottie view. The index then becomes 5, so the next tick falls into the timer branch.
            if (pk.countDownIndex == pk.countdownImageIds.size - 1) {
                pk.countDownImage?.setImageResource(pk.countdownImageIds[pk.countDownIndex])
                pk.playStartAnimation(true)
                pk.countDownIndex++
                return
            }
            // Indexes 0 to 3 each show one image per tick. CountDownTimer fires its first onTick
            // as soon as it starts, so image 0 appears immediately.
            if (pk.countDownIndex != -1 && pk.countDownIndex < pk.countdownImageIds.size) {
                pk.countDownImage?.visibility = View.VISIBLE
                // The badges appear on the third opening image. playStartAnimation(true) hides
                // them again when the start animation ends.
                if (pk.countDownIndex == 2) {
                    if (!pk.leftBadgeUrl.isNullOrEmpty()) {
                        pk.badgeLeftImage?.visibility = View.VISIBLE
                        // The field is read again after the isNullOrEmpty check, hence the
                        // non-null assertion.
                        pk.badgeLeftImage?.setImageResource(BadgeMedalHelper.getBigMedalIcon(pk.leftBadgeUrl!!))
                    }
                    if (!pk.rightBadgeUrl.isNullOrEmpty()) {
                        pk.badgeRightImage?.visibility = View.VISIBLE
                        pk.badgeRightImage?.setImageResource(BadgeMedalHelper.getBigMedalIcon(pk.rightBadgeUrl!!))
                    }
                }
                pk.countDownImage?.setImageResource(pk.countdownImageIds[pk.countDownIndex])
                pk.countDownIndex++
                return
            } else {
                if (pk.timeLayout?.visibility == View.GONE) pk.timeLayout?.visibility = View.VISIBLE
                pk.timeText?.text = TimeUtils.formatMinuteSecond(msUntilFinished)
                if (pk.progressLayout?.visibility == View.GONE) {
                    pk.progressLayout?.visibility = View.VISIBLE
                    pk.pkRootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            pk.setHeightFor(true)
                            pk.pkRootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
                // The getter returns the same pkTopLine field used on the resumed path.
                if (pk.getPkTopLine()?.visibility == View.GONE) pk.getPkTopLine()?.visibility =
                    View.VISIBLE
                pk.progressImage?.playAnimation()
                pk.countDownIndex = -1
            }
        }
    }

    /**
     * Second stage of the boost-card countdown begun by startUserAccelerate. Step 0 swaps the
     * digit images and reposts itself after one second. Step 1 swaps them again and then animates
     * the overlay out. Any later step does nothing but increment.
     */
    private val countdownRunnable = object : Runnable {
        override fun run() {
            when (cardCountdownStep) {
                0 -> {
                    timeLeftImage?.setImageResource(drawable.pk_count_down_2)
                    timeRightImage?.setImageResource(drawable.pk_count_down_9)
                    // This self-repost makes step 1 run one second later. cancelMainTask in
                    // resetPkViews, hidePkPanel and startUserAccelerate breaks the chain.
                    ThreadUtil.runOnMainThreadDelayed(this, 1000)
                }

                1 -> {
                    timeLeftImage?.setImageResource(drawable.pk_count_down_2)
                    timeRightImage?.setImageResource(drawable.pk_count_down_8)
                    // Posted so that the overlay's width, height and position are measured before
                    // the animation reads them.
                    userAccelerateView?.post {
                        fun animateCountDownOut(pk: LiveRoomPkView) {
                            pk.userAccelerateView?.setBackgroundColor(Color.TRANSPARENT)
                            // x and y already include any translation, so this is the overlay's
                            // current centre in its parent.
                            val w = pk.userAccelerateView?.width?.toFloat() ?: 0f
                            val h = pk.userAccelerateView?.height?.toFloat() ?: 0f
                            val centerX = (pk.userAccelerateView?.x ?: 0f) + w / 2
                            val centerY = (pk.userAccelerateView?.y ?: 0f) + h / 2
                            val targetLoc = IntArray(2)
                            // The non-null assertion requires the root layout to be bound before a
                            // boost card is used.
                            pk.pkRootLayout!!.getLocationOnScreen(targetLoc)
                            // The target is the bottom edge of the root layout on screen.
                            val targetScreenY = targetLoc[1] + pk.pkRootLayout!!.height
                            // dx moves the centre to 14 dp from the left edge. dy is the gap from
                            // the centre down to the root's bottom edge.
                            val dx = DensityUtils.dpToPx(14f) - centerX
                            val dy = (targetScreenY - centerY)
                            // Over 800 ms the overlay shrinks to nothing, fades out and moves
                            // toward that point.
                            pk.userAccelerateView?.animate()?.scaleX(0f)?.scaleY(0f)
                                ?.translationXBy(dx)?.translationYBy(dy)?.alpha(0f)
                                ?.setDuration(800)?.setInterpolator(AccelerateInterpolator())
                                ?.withEndAction {
                                    // Restores visibility, scale, translation, alpha and
                                    // background, so the next startUserAccelerate starts from the
                                    // overlay's original look.
                                    fun resetCountDownImage(pk: LiveRoomPkView) {
                                        pk.userAccelerateView?.let { v ->
                                            v.visibility = View.GONE
                                            v.scaleX = 1f
                                            v.scaleY = 1f
                                            v.translationX = 0f
                                            v.translationY = 0f
                                            v.alpha = 1f
                                            v.setBackgroundColor(Color.parseColor("#66000000"))
                                        }
                                    }

                                    resetCountDownImage(pk)
                                }
                                ?.start()
                            // Runs after the same 800 ms as the fly-out. It grows the banner that
                            // matches the pending card type.
                            ThreadUtil.runOnMainThreadDelayed({
                                fun showBoostAfterCountDown(pk: LiveRoomPkView) {
                                    if (pk.boostCardType == CardTypes.NORMAL) {
                                        pk.userAccelerateLayout?.scaleX = 0f
                                        // With pivotX at 0, the banner grows from its left edge
                                        // outward over 500 ms.
                                        pk.userAccelerateLayout?.pivotX = 0f
                                        pk.userAccelerateLayout?.visibility = View.VISIBLE
                                        pk.userAccelerateLayout?.animate()?.scaleX(1f)
                                            ?.setDuration(500)
                                            ?.setInterpolator(DecelerateInterpolator())?.start()
                                    } else if (pk.boostCardType == CardTypes.MINI) {
                                        pk.userAccelerateMiniLayout?.scaleX = 0f
                                        pk.userAccelerateMiniLayout?.pivotX = 0f
                                        pk.userAccelerateMiniLayout?.visibility = View.VISIBLE
                                        pk.userAccelerateMiniLayout?.animate()?.scaleX(1f)
                                            ?.setDuration(500)
                                            ?.setInterpolator(DecelerateInterpolator())?.start()
                                    }
                                    // Cleared here so that showBonusRatio may show banners again
                                    // and startUserAccelerate finds no pending animation.
                                    pk.boostCardType = ""
                                }

                                showBoostAfterCountDown(pk)
                            }, 800)
                        }
                        animateCountDownOut(this@LiveRoomPkView)
                    }
                }
            }
            // Increments after every run, so after step 1 any further run does nothing.
            cardCountdownStep++
        }
    }


    /**
     * Places the top of the boost layout 53 dp below the root's top on screen when the progress
     * bar shows, and 30 dp below otherwise.
     */
    private fun positionBoostLayout() {
        val root = pkRootLayout ?: return
        val boost = boostLayout ?: return
        val rootLoc = IntArray(2)
        root.getLocationOnScreen(rootLoc)
        val targetScreenY = rootLoc[1] + if (progressLayout?.visibility == View.VISIBLE) {
            DensityUtils.dpToPx(53f).toInt()
        } else {
            DensityUtils.dpToPx(30f).toInt()
        }
        val boostLoc = IntArray(2)
        boost.getLocationOnScreen(boostLoc)
        // getLocationOnScreen includes the current translation, so adding the gap moves the layout
        // to the target from any earlier offset. For example, a boost top at 260 px and a target
        // of 253 px give dy = -7.
        val dy = (targetScreenY - boostLoc[1]).toFloat()
        boost.translationY = boost.translationY + dy
    }

    /**
     * Aligns three layouts to the root's bottom edge on screen. The info layout's bottom sits 8 dp
     * above it, the card layout's bottom 32 dp above it, and the bottom layout's top exactly on
     * it. If any of the four views is unbound, nothing moves.
     */
    private fun positionPkInfo() {
        val root = pkRootLayout ?: return
        val pkInfo = progressInfoLayout ?: return
        val bottom = bottomLayout ?: return
        val card = cardLayout ?: return
        val rootLoc = IntArray(2)
        root.getLocationOnScreen(rootLoc)
        val targetScreenY = rootLoc[1] + root.height
        val pkInfoLoc = IntArray(2)
        pkInfo.getLocationOnScreen(pkInfoLoc)
        val pkInfoBottom = pkInfoLoc[1] + pkInfo.height
        val dy = targetScreenY - pkInfoBottom - DensityUtils.dpToPx(8f).toInt()
        pkInfo.translationY = pkInfo.translationY + dy
        val cardLoc = IntArray(2)
        card.getLocationOnScreen(cardLoc)
        val cardBottom = cardLoc[1] + card.height
        val cardDy = targetScreenY - cardBottom - DensityUtils.dpToPx(32f).toInt()
        card.translationY = card.translationY + cardDy
        val bottomLoc = IntArray(2)
        bottom.getLocationOnScreen(bottomLoc)
        val bottomDy = targetScreenY - bottomLoc[1]
        bottom.translationY = bottom.translationY + bottomDy
        // Must come after the bottom layout has moved, because setHeightFor reads its
        // translationY.
        setHeightFor(true)
    }

    /**
     * Scales the label from 1 to 1.5 and back on both axes together over 300 ms. It does nothing
     * while hidden.
     */
    private fun pulseText(view: TextView) {
        if (hidden) return
        val animX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.5f, 1.0f)
        val animY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.5f, 1.0f)
        animX.duration = 300
        animY.duration = 300
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animX, animY)
        animatorSet.start()
    }

    /**
     * Puts a vertical gradient shader on the label's paint. The gradient spans the text size, not
     * the view height, and CLAMP holds the end colour below that. The shader stays on the paint
     * until it is replaced.
     */
    private fun applyGradientText(textView: TextView) {
        val paint: Paint = textView.paint
        val width = textView.measuredWidth.toFloat()
        val height = textView.textSize
        val colors = intArrayOf(Color.parseColor("#FFF2FF00"), Color.parseColor("#FFFFB400"))
        val gradient = LinearGradient(0f, 0f, 0f, height, colors, null, Shader.TileMode.CLAMP)
        paint.setShader(gradient)
        textView.invalidate()
    }

    /**
     * Fades the countdown image to half opacity over one second and then hides it. With showStart
     * it also plays the Lottie start animation and, when the fade ends, stops it and hides it
     * along with both badges.
     */
    private fun playStartAnimation(showStart: Boolean) {
        if (showStart) {
            startAnimView?.visibility = View.VISIBLE
            startAnimView?.playAnimation()
        }
        val alpha = AlphaAnimation(1.0f, 0.5f)
        alpha.duration = 1000
        alpha.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                countDownImage?.visibility = View.GONE
                if (showStart) {
                    startAnimView?.pauseAnimation()
                    startAnimView?.visibility = View.GONE
                    badgeLeftImage?.visibility = View.GONE
                    badgeRightImage?.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        countDownImage?.startAnimation(alpha)
    }

    /**
     * Maps remaining seconds straight to an image. For example, left 3 gives index 2. Left 1 gives
     * index 4, which fades out. Left 0 gives index 5, where no image changes and only the timer
     * text updates. The increment at the end is overwritten on the next call.
     */
    private fun updateCountDown(msUntilFinished: Long, left: Int) {
        countDownIndex = countdownImageIds.size - left
        countDownImage?.visibility = View.VISIBLE
        if (countDownIndex == countdownImageIds.size - 1) {
            countDownImage?.setImageResource(countdownImageIds[countDownIndex])
            playStartAnimation(false)
        } else if (countDownIndex < countdownImageIds.size) {
            countDownImage?.visibility = View.VISIBLE
            countDownImage?.setImageResource(countdownImageIds[countDownIndex])
        }
        timeText?.text = TimeUtils.formatMinuteSecond(msUntilFinished)
        countDownIndex++
    }

    /**
     * Hides every PK part below the root and stops both the boost-card runnable and the timer. It
     * does not hide the root or change pkVisible, unlike clearPk.
     */
    private fun resetPkViews() {
        progressInfoLayout?.visibility = View.GONE
        boostLayout?.visibility = View.GONE
        bottomLayout?.visibility = View.GONE
        setHeightFor(false)
        resultLeftImage?.visibility = View.GONE
        resultRightImage?.visibility = View.GONE
        progressLayout?.visibility = View.GONE
        progressImage?.pauseAnimation()
        pkTopLine?.visibility = View.GONE
        countDownImage?.visibility = View.GONE
        timeLayout?.visibility = View.GONE
        badgeLeftImage?.visibility = View.GONE
        badgeRightImage?.visibility = View.GONE
        ThreadUtil.cancelMainTask(countdownRunnable)
        userAccelerateView?.visibility = View.GONE
        hideBoostInfo(null)
        // Passes force so the zeros get past updateProgressBar's check against the stored totals.
        // That check also writes 0 back into the shared totals.
        updateProgressBar(0, 0, true)
        countDownIndex = 0
        // CountDownTimer.cancel does not call onFinish, so the shared remaining seconds keep their
        // last value here.
        countDownTimer?.cancel()
    }

    fun hideCardLayout() {
        cardLayout?.visibility = View.GONE
    }

    fun getPkTopLine(): View? = pkTopLine

    fun getPkEndTime(): Long = pkEndTime

    fun getPkStartTime(): Long = pkStartTime

    /**
     * With an info, it hides only the banner of that info's type and then re-checks the card
     * layout, which may reappear once no user or mini boost is active. An unknown type clears all
     * three banners and still re-checks. With null, it clears all three and hides the card layout
     * without a re-check.
     */
    fun hideBoostInfo(info: PkBonusValueInfo?) {
        if (info != null) {
            when (info.type) {
                PkBonusType.USER -> {
                    userAccelerateLayout?.visibility = View.GONE
                    userBoostInfo = null
                }

                PkBonusType.MINI -> {
                    userAccelerateMiniLayout?.visibility = View.GONE
                    miniBoostInfo = null
                }

                PkBonusType.NORMAL -> {
                    accelerateLayout?.visibility = View.GONE
                    normalBoostInfo = null
                }

                else -> {
                    userAccelerateLayout?.visibility = View.GONE
                    userBoostInfo = null
                    userAccelerateMiniLayout?.visibility = View.GONE
                    miniBoostInfo = null
                    accelerateLayout?.visibility = View.GONE
                    normalBoostInfo = null
                }
            }
            updateBoostCards()
        } else {
            userAccelerateLayout?.visibility = View.GONE
            userBoostInfo = null
            userAccelerateMiniLayout?.visibility = View.GONE
            miniBoostInfo = null
            accelerateLayout?.visibility = View.GONE
            normalBoostInfo = null
            hideCardLayout()
        }
    }

    /**
     * Full teardown. It resets the views, empties the shared card list, hides the root and stops
     * handleUpdateType from acting.
     */
    fun clearPk() {
        pkVisible = false
        resetPkViews()
        CommonConfig.AccountManager.getInstance().setCardList(null)
        setHeightFor(false)
        pkRootLayout?.visibility = View.GONE
    }

    /**
     * Hides the panel but keeps the boost infos, and keeps the timer running while its ticks
     * record only seconds. This lets resumePk restore the same PK.
     */
    fun hidePkPanel() {
        hidden = true
        progressLayout?.visibility = View.GONE
        pkTopLine?.visibility = View.GONE
        nameLeft?.visibility = View.GONE
        nameRight?.visibility = View.GONE
        timeLayout?.visibility = View.GONE
        accelerateLayout?.visibility = View.GONE
        userAccelerateLayout?.visibility = View.GONE
        userAccelerateMiniLayout?.visibility = View.GONE
        ThreadUtil.cancelMainTask(countdownRunnable)
        userAccelerateView?.visibility = View.GONE
        startAnimView?.pauseAnimation()
        startAnimView?.visibility = View.GONE
        progressImage?.pauseAnimation()
        resultLeftImage?.visibility = View.GONE
        resultRightImage?.visibility = View.GONE
        countDownImage?.visibility = View.GONE
        topShadowBg?.visibility = View.GONE
        bottomLayout?.visibility = View.GONE
        hideCardLayout()
        setHeightFor(false)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the instance is created once on first access.
         */
        private val instanceLazy = lazy { LiveRoomPkView() }
        val instance: LiveRoomPkView
            get() = instanceLazy.value
    }

    /**
     * Stores the layouts passed in and looks up the rest under view. It then resets and clears, so
     * the panel starts hidden and idle. Calling it again replaces every reference.
     */
    fun bindViews(
        view: View,
        info: LinearLayout?,
        progress: ConstraintLayout?,
        recycler: RecyclerView?,
        card: ConstraintLayout?,
        cardCount: TextView?,
        cardIcon: ImageView?,
        boostLayout: ConstraintLayout?
    ) {
        this.progressInfoLayout = info
        // The layout passed as progress becomes bottomLayout. positionPkInfo moves it under the
        // root, and setHeightFor sizes the recycler from it.
        this.bottomLayout = progress
        this.recyclerView = recycler
        this.boostLayout = boostLayout
        this.cardLayout = card
        this.cardCountText = cardCount
        this.cardIcon = cardIcon
        countDownImage = view.findViewById(R.id.pk_count_down)
        timeText = view.findViewById(R.id.pk_time)
        timeLayout = view.findViewById(R.id.pk_time_ll)
        progressLayout = view.findViewById(R.id.pk_progress_cl)
        pkRootLayout = view.findViewById(R.id.live_room_pk_cl)
        progressLeftView = view.findViewById(R.id.progress_left)
        progressLeftValue = view.findViewById(R.id.progress_left_value)
        progressRightView = view.findViewById(R.id.progress_right)
        progressRightValue = view.findViewById(R.id.progress_right_value)
        resultLeftImage = view.findViewById(R.id.pk_result_left)
        resultRightImage = view.findViewById(R.id.pk_result_right)
        viewLeft = view.findViewById(R.id.view_left)
        viewRight = view.findViewById(R.id.view_right)
        nameLeft = view.findViewById(R.id.pk_name_left)
        nameRight = view.findViewById(R.id.pk_name_right)
        progressImage = view.findViewById(R.id.progress_image)
        startAnimView = view.findViewById(R.id.pk_start_anim)
        topShadowBg = view.findViewById(R.id.top_shadow_bg)
        pkTopLine = view.findViewById(R.id.pk_top_line)
        accelerateLayout = view.findViewById(R.id.pk_accelerate_ll)
        accelerateRatio = view.findViewById(R.id.pk_accelerate_ratio)
        accelerateTime = view.findViewById(R.id.pk_accelerate_time)
        userAccelerateLayout = view.findViewById(R.id.pk_user_accelerate_ll)
        userAccelerateRatio = view.findViewById(R.id.pk_user_accelerate_ratio)
        userAccelerateTime = view.findViewById(R.id.pk_user_accelerate_time)
        userAccelerateMiniLayout = view.findViewById(R.id.pk_user_accelerate_mini_ll)
        userAccelerateMiniRatio = view.findViewById(R.id.pk_user_accelerate_mini_ratio)
        userAccelerateMiniTime = view.findViewById(R.id.pk_user_accelerate_mini_time)
        badgeLeftImage = view.findViewById(R.id.badge_left_iv)
        badgeRightImage = view.findViewById(R.id.badge_right_iv)
        // clearPk runs resetPkViews again and also hides the root and clears pkVisible.
        resetPkViews()
        clearPk()
    }

    /**
     * These values are read only on the non-resumed countdown, at the third opening image.
     */
    fun setBadgeUrls(left: String?, right: String?) {
        leftBadgeUrl = left
        rightBadgeUrl = right
    }

    /**
     * Left name comes from the anchor, right name from the room data's anotherGirlNick. Clicks go
     * through ViewClickUtils.singleClick. While hidden, the names and shadow stay gone.
     */
    fun bindPlayers(
        anchor: UserInfo?,
        audienceInfo: IMLiveRoomData?,
        clickLeft: () -> Unit,
        clickRight: () -> Unit
    ) {
        userInfo = anchor
        nameLeft?.text = anchor?.nickname
        nameRight?.text = audienceInfo?.anotherGirlNick
        viewLeft?.let { view ->
            ViewClickUtils.singleClick(view) { clickLeft() }
        }
        viewRight?.let { view ->
            ViewClickUtils.singleClick(view) { clickRight() }
        }
        if (hidden) {
            nameLeft?.visibility = View.GONE
            nameRight?.visibility = View.GONE
            topShadowBg?.visibility = View.GONE
        }
    }

    fun setHidden(hide: Boolean) {
        hidden = hide
    }

    fun setPkEndTime(v: Long) {
        pkEndTime = v
    }

    fun setPkStartTime(v: Long) {
        pkStartTime = v
    }

    /**
     * Stores the info in the field for its type and formats the ratio to one decimal percent. For
     * example, 0.1234 gives round(123.4) = 123, then 12.3, then "+12.3%". A null ratio gives
     * "+0.0%". Any type other than MINI or USER is treated as normal.
     */
    fun showBonusRatio(it: PkBonusValueInfo) {
        if (it.type == PkBonusType.MINI) {
            miniBoostInfo = it
            userAccelerateMiniRatio?.let { tv ->
                tv.text = "+" + Math.round((it.bonusRatio ?: 0.0) * 1000) / 10.0 + "%"
                applyGradientText(tv)
            }
            // While a card animation is pending, the banner is left for countdownRunnable or
            // startUserAccelerate to reveal.
            if (!hidden && boostCardType.isNullOrEmpty()) {
                val t =
                    CommonConfig.AccountManager.getInstance().liveRoomData().curPkLeftSec?.toLong()
                        ?: 0
                // Seconds of boost remaining. For example, 100 seconds left and an endTime of 80
                // give 20, inside 1..26, so the banner shows. Outside that range, onTick reveals
                // it once fewer than 26 seconds remain.
                val cd = t - (it.endTime ?: 0).toLong()
                if (cd in 1..26) {
                    userAccelerateMiniLayout?.visibility = View.VISIBLE
                }
            }
        } else if (it.type == PkBonusType.USER) {
            userBoostInfo = it
            userAccelerateRatio?.let { tv ->
                tv.text = "+" + Math.round((it.bonusRatio ?: 0.0) * 1000) / 10.0 + "%"
                applyGradientText(tv)
            }
            if (!hidden && boostCardType.isNullOrEmpty()) {
                val t =
                    CommonConfig.AccountManager.getInstance().liveRoomData().curPkLeftSec?.toLong()
                        ?: 0
                val cd = t - (it.endTime ?: 0).toLong()
                if (cd in 1..26) {
                    userAccelerateLayout?.visibility = View.VISIBLE
                }
            }
        } else {
            normalBoostInfo = it
            accelerateRatio?.let { tv ->
                tv.text = "+" + Math.round((it.bonusRatio ?: 0.0) * 1000) / 10.0 + "%"
                applyGradientText(tv)
            }
            // The normal banner has no time window and shows at once unless hidden.
            if (!hidden) {
                accelerateLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only shows the root and opens handleUpdateType. It starts no timer.
     */
    fun showPkPanel() {
        pkVisible = true
        pkRootLayout?.visibility = View.VISIBLE
    }

    /**
     * The card layout shows only when not hidden and no user or mini boost is active. Mini cards
     * take priority over normal ones. For example, two mini and three normal cards give "×2" with
     * the mini icon. After the next layout, positionPkInfo runs once.
     */
    fun updateBoostCards() {
        if (hidden || userBoostInfo != null || miniBoostInfo != null) {
            hideCardLayout()
            return
        }
        val cards = CommonConfig.AccountManager.getInstance().allCards()
        if (cards.isNullOrEmpty()) {
            hideCardLayout()
            return
        }
        val miniCount = cards.count { it.cardType == CardTypes.MINI }
        val normalCount = cards.count { it.cardType == CardTypes.NORMAL }
        if (miniCount > 0) {
            cardLayout?.visibility = View.VISIBLE
            cardCountText?.text = "×$miniCount"
            cardIcon?.setImageResource(drawable.image_pk_boost_mini_card)
            cardLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    positionPkInfo()
                    cardLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        } else if (normalCount > 0) {
            cardLayout?.visibility = View.VISIBLE
            cardCountText?.text = "×$normalCount"
            cardIcon?.setImageResource(drawable.image_pk_boost_card)
            cardLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    positionPkInfo()
                    cardLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        } else {
            hideCardLayout()
        }
    }

    /**
     * Stops the timer and stores the result in the shared data, where the "updateDate" command can
     * replay it. Any value other than WIN, DRAW or LOSE shows the draw images.
     */
    fun handlePkResult(result: String) {
        countDownTimer?.cancel()
        CommonConfig.AccountManager.getInstance().liveRoomData().pkResult = result
        countDownIndex = 0
        // While hidden, nothing is shown and the panel goes straight back to its idle state.
        if (hidden) {
            resetPkViews()
            return
        }
        countDownImage?.visibility = View.GONE
        timeLayout?.visibility = View.GONE
        hideBoostInfo(null)
        when (result) {
            PkResults.WIN -> {
                resultLeftImage?.setImageResource(drawable.live_pk_win)
                resultRightImage?.setImageResource(drawable.live_pk_lose)
            }

            PkResults.DRAW -> {
                resultLeftImage?.setImageResource(drawable.live_pk_draw)
                resultRightImage?.setImageResource(drawable.live_pk_draw)
            }

            PkResults.LOSE -> {
                resultLeftImage?.setImageResource(drawable.live_pk_lose)
                resultRightImage?.setImageResource(drawable.live_pk_win)
            }

            else -> {
                resultLeftImage?.setImageResource(drawable.live_pk_draw)
                resultRightImage?.setImageResource(drawable.live_pk_draw)
            }
        }
        // If the result images are already visible, it returns here. A repeated result then only
        // swaps the images, without a second event or a second scheduled reset.
        if (resultLeftImage?.visibility == View.VISIBLE) return
        // Whole seconds since pkStartTime. A value that is not positive is reported as 0.
        val duration = ((System.currentTimeMillis() - pkStartTime) / 1000).toInt()
        val map = JSONObject()
        // JSONObject.put declares JSONException. Catching it keeps the result images and the
        // scheduled reset going.
        try {
            map.put(LogKeys.UDID, userInfo?.udid ?: "")
            map.put(LogKeys.COUNTRY, userInfo?.country ?: "")
            map.put(LogKeys.DURATION, if (duration > 0) duration else 0)
            UiLogHandler.getInstance()
                .reportEvent(SensorsLogSender.Events.live_broadcast_PK_quit, map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resultLeftImage?.visibility = View.VISIBLE
        resultRightImage?.visibility = View.VISIBLE
        // Clears the panel 10,000 ms later unless startCountDown cancels the reset first.
        ThreadUtil.runOnMainThreadDelayed(pkResultResetRunnable, 10000)
    }

    /**
     * Clears hidden. If the account's PK status matches FreeTicketTypes.PK, it restores the
     * progress bar, timer, bottom layout, the banners of every stored boost and the card layout,
     * then repositions everything once. Names and shadow show in every case.
     */
    fun resumePk() {
        hidden = false
        val acc = CommonConfig.AccountManager.getInstance()
        if (acc.pkStatus() == FreeTicketTypes.PK) {
            progressLayout?.visibility = View.VISIBLE
            pkTopLine?.visibility = View.VISIBLE
            progressImage?.playAnimation()
            // -1 sends the next non-resumed tick to the timer branch instead of replaying the
            // opening images.
            countDownIndex = -1
            timeLayout?.visibility = View.VISIBLE
            bottomLayout?.visibility = View.VISIBLE
            if (normalBoostInfo != null) accelerateLayout?.visibility = View.VISIBLE
            if (userBoostInfo != null) userAccelerateLayout?.visibility = View.VISIBLE
            if (miniBoostInfo != null) userAccelerateMiniLayout?.visibility = View.VISIBLE
            updateBoostCards()

            // 在一个全局布局监听里统一调整位置和高度
            pkRootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    positionBoostLayout()   // 调整 boostLayout.translationY
                    positionPkInfo()        // 调整 pkInfo、card、bottom 的 translationY
                    pkRootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
        nameLeft?.visibility = View.VISIBLE
        nameRight?.visibility = View.VISIBLE
        topShadowBg?.visibility = View.VISIBLE
    }

    /**
     * Starts the card-use overlay. If another card animation is still pending, its runnable is
     * cancelled and its banner is grown at once, because the cancelled runnable would never show
     * it. The overlay starts on the pk_count_down_3 and pk_count_down_0 images. countdownRunnable
     * takes over after 1 s, and the banner appears about 2.8 s in.
     */
    fun startUserAccelerate(
        pk_user_accelerate_cl: View,
        time_left: ImageView,
        time_right: ImageView,
        cardType: String
    ) {
        if (hidden) return
        if (!boostCardType.isNullOrEmpty()) {
            ThreadUtil.cancelMainTask(countdownRunnable)
            if (boostCardType == CardTypes.NORMAL) {
                userAccelerateLayout?.scaleX = 0f
                userAccelerateLayout?.pivotX = 0f
                userAccelerateLayout?.visibility = View.VISIBLE
                userAccelerateLayout?.animate()?.scaleX(1f)
                    ?.setDuration(500)?.setInterpolator(DecelerateInterpolator())?.start()
            } else if (boostCardType == CardTypes.MINI) {
                userAccelerateMiniLayout?.scaleX = 0f
                userAccelerateMiniLayout?.pivotX = 0f
                userAccelerateMiniLayout?.visibility = View.VISIBLE
                userAccelerateMiniLayout?.animate()?.scaleX(1f)
                    ?.setDuration(500)?.setInterpolator(DecelerateInterpolator())?.start()
            }
        }
        this.boostCardType = cardType
        this.timeLeftImage = time_left
        this.timeRightImage = time_right
        userAccelerateView = pk_user_accelerate_cl
        cardCountdownStep = 0
        pk_user_accelerate_cl.visibility = View.VISIBLE
        // The user banner is hidden while the overlay plays. countdownRunnable shows the banner
        // for the new card type afterwards.
        userAccelerateLayout?.visibility = View.GONE
        time_left.setImageResource(drawable.pk_count_down_3)
        time_right.setImageResource(drawable.pk_count_down_0)
        ThreadUtil.runOnMainThreadDelayed(countdownRunnable, 1000)
    }

    /**
     * Restarts the PK clock. It cancels any earlier timer and any pending result reset, shows the
     * PK layouts, and schedules one positioning pass before starting a new PkCountDownTimer.
     */
    fun startCountDown(millis: Long, resumed: Boolean = false) {
        countDownTimer?.cancel()
        ThreadUtil.cancelMainTask(pkResultResetRunnable)
        countDownIndex = 0
        pkVisible = true
        // takeIf changes only views that are GONE. A view that is INVISIBLE keeps its state.
        progressInfoLayout?.takeIf { it.visibility == View.GONE }?.visibility = View.VISIBLE
        boostLayout?.takeIf { it.visibility == View.GONE }?.visibility = View.VISIBLE
        bottomLayout?.takeIf { it.visibility == View.GONE }?.visibility = View.VISIBLE
        pkRootLayout?.takeIf { it.visibility == View.GONE }?.visibility = View.VISIBLE

        // 在一个全局布局监听里统一调整位置和高度
        pkRootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                positionBoostLayout()   // 调整 boostLayout.translationY
                positionPkInfo()        // 调整 pkInfo、card、bottom 的 translationY
                pkRootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
        // CountDownTimer.start returns the timer itself, which is kept so later calls can cancel
        // it.
        countDownTimer = PkCountDownTimer(millis, this, resumed).start()
    }

    /**
     * Applies pushed updates while the PK is visible and ignores unknown commands.
     * "updateProgress" redraws from the shared totals. "updateTime" restarts the clock in resumed
     * mode from the shared seconds. "updateDate" replays a stored result.
     */
    fun handleUpdateType(type: String) {
        if (!pkVisible) return
        when (type) {
            "updateProgress" -> {
                val account = CommonConfig.AccountManager.getInstance()
                val myTotal = account.liveRoomData().myTotalPkGiftValues ?: 0
                val hisTotal = account.liveRoomData().herTotalPkGiftValues ?: 0
                updateProgressBar(myTotal, hisTotal, false)
            }

            "updateTime" -> {
                // Returns unless the countdown image is GONE, so a running opening sequence is not
                // restarted. It also returns when that view is unbound.
                if (countDownImage?.visibility != View.GONE) return
                val secs =
                    CommonConfig.AccountManager.getInstance().liveRoomData().curPkLeftSec ?: return
                // Seconds are widened to milliseconds as a Long. For example, 95 seconds gives
                // 95000.
                startCountDown(secs * 1000L, true)
            }

            "updateDate" -> {
                val liveRoomData = CommonConfig.AccountManager.getInstance().liveRoomData()
                if (liveRoomData.pkResult != null) {
                    handlePkResult(liveRoomData.pkResult!!)
                }
            }
        }
    }

    /**
     * When open, the recycler height runs from the bottom layout's lower edge to the recycler's
     * bottom. For example, a bottom of 1500 px, a translationY of 900 and a height of 200 give 400
     * px. Without a bottom layout it is 200 dp, and when closed 240 dp. An unchanged height skips
     * the relayout, and non-ConstraintLayout params are left alone.
     */
    fun setHeightFor(forOpen: Boolean) {
        val recycler = recyclerView ?: return
        val height = if (forOpen) {
            if (bottomLayout != null) {
                val bottom = recycler.bottom - (bottomLayout!!.translationY + bottomLayout!!.height).toInt()
                bottom
            } else {
                DensityUtils.dpToPx(200f).toInt()
            }
        } else {
            DensityUtils.dpToPx(240f).toInt()
        }
        val lp = recycler.layoutParams as? ConstraintLayout.LayoutParams
        if (lp?.height == height) return
        lp?.height = height
        if (lp != null) {
            recycler.layoutParams = lp
        }
    }

    /**
     * Unless forced, a value below the stored total is ignored, so an out-of-order update cannot
     * pull the bar back. The values pass only if neither is lower.
     */
    fun updateProgressBar(myGift: Int, herGift: Int, force: Boolean = false) {
        if (!force) {
            val account = CommonConfig.AccountManager.getInstance()
            if (myGift < (account.liveRoomData().myTotalPkGiftValues ?: 0)) return
            if (herGift < (account.liveRoomData().herTotalPkGiftValues ?: 0)) return
        }
        CommonConfig.AccountManager.getInstance().liveRoomData().myTotalPkGiftValues = myGift
        CommonConfig.AccountManager.getInstance().liveRoomData().herTotalPkGiftValues = herGift
        progressLeftValue?.let { view ->
            if (view.text.toString().toInt() != myGift) {
                view.text = myGift.toString()
                pulseText(view)
            }
        }
        progressRightValue?.let { view ->
            if (view.text.toString().toInt() != herGift) {
                view.text = herGift.toString()
                pulseText(view)
            }
        }
        // Both zero gives an even split. For example, 30 and 70 give 0.3 and 0.7.
        val leftRatio = if (myGift == 0 && herGift == 0) 0.5f else myGift.toFloat() / (myGift + herGift)
        val rightRatio = if (myGift == 0 && herGift == 0) 0.5f else herGift.toFloat() / (myGift + herGift)
        progressLayout?.let { cl ->
            val set = ConstraintSet()
            set.clone(cl)
            when {
                // Shares beyond the limits are clamped. For example, 10 and 90 give 0.1, so the
                // widths become 0.15 and 0.85.
                leftRatio < minRatio -> {
                    set.constrainPercentWidth(R.id.progress_left, minRatio)
                    set.constrainPercentWidth(R.id.progress_right, maxRatio)
                }

                leftRatio > maxRatio -> {
                    set.constrainPercentWidth(R.id.progress_left, maxRatio)
                    set.constrainPercentWidth(R.id.progress_right, minRatio)
                }

                else -> {
                    set.constrainPercentWidth(R.id.progress_left, leftRatio)
                    set.constrainPercentWidth(R.id.progress_right, rightRatio)
                }
            }
            // Starting a delayed transition before applyTo animates the width change instead of
            // jumping.
            TransitionManager.beginDelayedTransition(cl)
            set.applyTo(cl)
        }
    }
}
