/*
 * Swaps the HD/SD indicator icon once its animation ends. It uses the HD drawable when the
 * activity's stream type is BIG and the SD drawable for any other type.
 */
package com.example.other.play

import android.view.animation.Animation
import com.example.config.R
import im.zego.zegoexpress.constants.ZegoVideoStreamType

class HdSdIconAnimationListener(
    private val activity: PlayVideoNewActivity
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) = Unit

    override fun onAnimationEnd(animation: Animation?) {
        val icon = if (activity.zegoVideoStreamType == ZegoVideoStreamType.BIG)
            R.drawable.icon_hd
        else
            R.drawable.icon_sd
        activity.binding?.ivHdSd?.setImageResource(icon)
    }

    override fun onAnimationRepeat(animation: Animation?) = Unit
}
