/*
 * Glide target that sets the loaded bitmap on the ImageView held in the Ref; the element must be
 * an ImageView or the cast throws.
 */
package com.example.other.chat.detail

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.jvm.internal.Ref

internal class BitmapTarget(private val imageRef: Ref.ObjectRef<*>) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        (imageRef.element as ImageView).setImageBitmap(resource)
    }
}
