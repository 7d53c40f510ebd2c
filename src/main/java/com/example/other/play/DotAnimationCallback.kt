/*
 * Makes the activity's dot animation visible when an image load finishes, on success and failure
 * alike.
 */
package com.example.other.play

import android.view.View
import com.example.config.ImageLoadListener2

class DotAnimationCallback(private val activity: PlayVideoNewActivity) : ImageLoadListener2.LoadCallback {
    override fun onSuccess() {
        activity.dotAnimationSetVisibility(View.VISIBLE)
    }

    override fun onFailure() {
        activity.dotAnimationSetVisibility(View.VISIBLE)
    }

}
