package com.example.other.author

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener2
import com.example.config.model.Girl

class AuthorIconRetryListener(
    authorUrl: String,
    private val list: ArrayList<Girl.AvatarBean>?,
    private val receiver: AuthorFragment,
    authorId: Long?
) : ImageLoadListener2(authorId, authorUrl, null) {

    /**
     * Starts at authorUrl's place in list (0 when absent) and indexes the next avatar, so a failure
     * loads the one after the failed URL and list[0] is never retried here.
     */
    private var retryCount: Int = list?.indexOfLast { it.url == authorUrl }?.coerceAtLeast(0) ?: 0

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        retryCount++
        val list2 = this.list
        if (list2 == null || list2.isEmpty()) return false
        // With 3 avatars, counts 1 and 2 load list[1] and list[2], and count 3 gives up.
        if (list2.size <= retryCount) return false
        // Retry with the next avatar of the list
        ThreadUtil.runOnMainThreadDelayed({
            receiver.loadIcon(list2[retryCount].url, list2)
        }, 100)
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
