package com.example.other.author

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/**
 * Ends the "no page before this one" shake of the top pager: once the pager has moved aside, it is
 * animated back to its place in the same time.
 */
class LeftAnimatorListener(
    private val fragment: AuthorFragment,
    private val animator: ObjectAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val target = animator.target as? android.view.View ?: return
        if (!fragment.isAdded) {
            target.translationX = 0f
            return
        }
        ObjectAnimator.ofFloat(target, "translationX", target.translationX, 0f)
            .setDuration(animator.duration)
            .start()
    }
}
