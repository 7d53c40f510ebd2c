/*
 * Handles a failed author avatar load by flagging it on the fragment and, if the presenter already
 * holds a girl, scheduling loadOptionIcon on the main thread after 100 ms. The parent
 * ImageLoadListener2 result is returned either way.
 */
package com.example.other.author

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener2
import kotlin.jvm.internal.Ref

/**
 * The URL is read from ref once, at construction, so later changes to the ref are not seen.
 */
class AuthorAvatarLoadListener(
    ref: Ref.ObjectRef<String?>,
    private val fragment: AuthorFragment,
    authorIdLong: Long?
) : ImageLoadListener2(authorIdLong, ref.element ?: "", null) {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // The flag is set before the girl check, so it is raised on every failure.
        fragment.avatarLoadFailed = true
        val fragment = fragment
        if (fragment.presenter!!.girl != null) {
            ThreadUtil.runOnMainThreadDelayed({
                fragment.loadOptionIcon()
            }, 100)
        }
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
