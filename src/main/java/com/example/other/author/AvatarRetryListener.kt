/*
 * Reacts to a Glide avatar failure by setting avatarLoadFailed on the fragment. If
 * presenter.getGirl() is non-null, it posts loadOptionIcon to the main thread with a 100 delay,
 * and it passes the Boolean from ImageLoadListener2 back unchanged.
 */
package com.example.other.author

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener2
import kotlin.jvm.internal.Ref

/**
 * The URL is copied out of urlRef here, so later assignments to urlRef are not seen.
 */
class AvatarRetryListener(
    private val fragment: NewAuthorFragment,
    authorId: Long?,
    urlRef: Ref.ObjectRef<String?>
) : ImageLoadListener2(
    authorId,
    urlRef.element ?: "",
    null
) {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        fragment.avatarLoadFailed = true
        if (fragment.presenter.getGirl() != null) {
            ThreadUtil.runOnMainThreadDelayed({ fragment.loadOptionIcon() }, 100)
        }
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
