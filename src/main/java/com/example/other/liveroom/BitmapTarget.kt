/*
 * Hands a loaded gift image to GiftFlyAnimator, which animates it toward the given positions. The
 * index and the positions are read from shared Ref holders only when a callback fires, so the
 * caller can still change them after the request starts.
 */
package com.example.other.liveroom

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.SystemUtil
import app.gift.GiftFlyAnimator
import kotlin.jvm.internal.Ref

class BitmapTarget(
    private val index: Ref.IntRef,
    private val positions: Ref.ObjectRef<Collection<Int>>
) : CustomTarget<Bitmap>() {

    override fun onLoadFailed(drawable: Drawable?) {
        super.onLoadFailed(drawable)
        drawable?.let {
            // If the load fails but Glide supplies an error drawable, it is turned into a bitmap
            // so the animation still plays. The index is stored one above the value sendGift
            // receives, so an element of 3 sends 2.
            val i = index.element - 1
            val bitmap = SystemUtil.drawableToBitmap(it)
            GiftFlyAnimator.instance.sendGift(
                i,
                bitmap,
                *positions.element.toIntArray()
            )
        }
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        GiftFlyAnimator.instance.sendGift(
            index.element - 1,
            resource,
            *positions.element.toIntArray()
        )
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
