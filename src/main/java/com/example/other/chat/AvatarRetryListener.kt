/*
 * Retries a failed avatar load by asking the adapter, 100 ms later on the main thread, to load the
 * next URL of the avatar list into the same holder.
 */
package com.example.other.chat

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener2
import com.example.config.model.Girl

/**
 * ChatAdapter 的头像加载重试监听器
 * 加载失败后延迟 100ms 尝试列表中的下一个头像
 */
class AvatarRetryListener(
    url: String?,
    private val list: ArrayList<Girl.AvatarBean>?,
    private val adapter: ChatAdapter,
    private val holder: ChatViewHolder,
    authorId: Long?
) : ImageLoadListener2(authorId, url ?: "", null) {

    private var retryCount = 0

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Counted before the checks, so the first failure targets index 1. With 3 entries, the
        // third failure reaches 3 and stops without calling the base listener.
        retryCount++
        if (list.isNullOrEmpty()) return false
        if (retryCount >= list.size) return false
        
        ThreadUtil.runOnMainThreadDelayed({
            adapter.loadMessageAvatar(list[retryCount].url, holder, list)
        }, 100)
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
