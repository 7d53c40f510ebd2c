/*
 * Removes the given view through AppContextHolder once the animation ends, posting the removal to
 * the main thread. view must be non-null by then, or the !! throws.
 */
package com.example.other

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil

class ViewHideOnAnimEndCopyListener(private val view: View?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        ThreadUtil.runOnMainThread {
            hideView(view)
        }
    }

    internal companion object {
        private fun hideView(view: View?) {
            AppContextHolder.removeView2(view!!)
        }
    }
}
