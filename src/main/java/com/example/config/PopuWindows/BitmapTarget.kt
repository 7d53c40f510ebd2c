/*
 * Glide target that shows a loaded bitmap in the given ImageView, doing nothing when that view is
 * null.
 */
package com.example.config.PopuWindows

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class BitmapTarget(private val view: ImageView?) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        view?.setImageBitmap(resource)
    }
}
