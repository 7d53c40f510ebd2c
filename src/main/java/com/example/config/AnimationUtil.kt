package com.example.config

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.View

/** The small attention animations of buttons, badges and notice bars. */
object AnimationUtil {

    /** A pulse from [scale] up by a tenth and back; start it and set its repeat count yourself. */
    fun createAnimator(view: View, scale: Float): ObjectAnimator? =
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, scale, scale * 1.1f, scale),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, scale, scale * 1.1f, scale),
        ).setDuration(600L)

    fun createScaleAnimator(view: View, scale: Float): ObjectAnimator? = createAnimator(view, scale)

    /** The same pulse, already started. */
    fun startPulse(view: View, scale: Float): ObjectAnimator? = createAnimator(view, scale)?.also { it.start() }

    /** Fades [view] out and in [times] times within [duration] ms per blink. */
    fun createBlinkAnimator(view: View, times: Int, duration: Long): ObjectAnimator? {
        val values = FloatArray(times * 2 + 1) { if (it % 2 == 0) 1f else 0.2f }
        return ObjectAnimator.ofFloat(view, View.ALPHA, *values).setDuration(duration * times)
    }

    fun createBlinkAnimator(view: View, times: Int, duration: Int): ObjectAnimator? =
        createBlinkAnimator(view, times, duration.toLong())

    /** The like button: a quick grow and settle. */
    fun likeClickAnimator(view: View): AnimatorSet {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f, 1f),
            ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f, 1f),
        )
        set.duration = 400L
        return set
    }

    fun likePulseAnimator(view: View): ObjectAnimator =
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.15f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.15f, 1f),
        ).setDuration(800L).apply { repeatCount = ObjectAnimator.INFINITE }

    /** Slides [view] down into place from above [root]; [onEnd] runs when it has arrived. */
    fun animateIn(view: View, root: View?, onEnd: () -> Unit) {
        val distance = (root?.height ?: view.height).toFloat().coerceAtLeast(view.height.toFloat())
        view.translationY = -distance
        view.visibility = View.VISIBLE
        view.animate().translationY(0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                onEnd()
            }
        }).start()
    }

    /** Slides [view] back up out of sight; [onEnd] runs when it is gone. */
    fun animateOut(context: Context?, view: View, onEnd: () -> Unit) {
        view.animate().translationY(-view.height.toFloat()).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                onEnd()
            }
        }).start()
    }
}
