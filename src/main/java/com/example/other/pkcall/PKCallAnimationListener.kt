package com.example.other.pkcall

import android.view.View
import android.view.animation.Animation

/**
 * Ends the gift tip of the PK call: once the pick arrows have bounced, the tip layer is hidden
 * again.
 */
class PKCallAnimationListener(
    private val fragment: PKCallFragment,
    private val animation: Animation
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) = Unit

    override fun onAnimationRepeat(animation: Animation) = Unit

    override fun onAnimationEnd(animation: Animation) {
        val binding = fragment.binding ?: return
        binding.animPick1.clearAnimation()
        binding.animPick2.clearAnimation()
        binding.giftAnimLayout.visibility = View.GONE
    }
}
