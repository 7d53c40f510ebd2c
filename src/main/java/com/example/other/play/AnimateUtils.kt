package com.example.other.play

import android.app.Activity
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.config.DensityUtils

/**
 * Small animations of the call screen.
 */
object AnimateUtils {

    /**
     * Shows that a screenshot of the call was taken: the picture at [uri] appears in a corner and
     * fades away.
     */
    fun showProgressbar(activity: Activity, uri: Uri) {
        activity.runOnUiThread {
            if (activity.isFinishing) return@runOnUiThread
            val root = activity.window?.decorView as? ViewGroup ?: return@runOnUiThread
            val size = DensityUtils.dp2px(96f)
            val image = ImageView(activity).apply {
                setImageURI(uri)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            val params = FrameLayout.LayoutParams(size, size * 16 / 9, Gravity.END or Gravity.TOP).apply {
                topMargin = DensityUtils.dp2px(80f)
                rightMargin = DensityUtils.dp2px(12f)
            }
            root.addView(image, params)
            image.animate().alpha(0f).setStartDelay(1500).setDuration(500)
                .withEndAction { root.removeView(image) }
                .start()
        }
    }
}
