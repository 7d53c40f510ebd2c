package com.example.other.chat

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener2
import com.example.config.model.Girl

/**
 * ChatAdapter 的视频通话头像加载重试监听器
 * 加载失败后延迟 100ms 尝试列表中的下一个头像
 */
class VideoCallAvatarRetryListener(
    url: String?,
    private val list: ArrayList<Girl.AvatarBean>?,
    private val adapter: ChatAdapter,
    private val holder: ChatVideoCallViewHolder,
    authorId: Long?
) : ImageLoadListener2(authorId, url ?: "", null) {

    private var retryCount = 0

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // The count rises before the checks, so the first failure tries list[1]. A two-entry list
        // allows exactly one retry, and a null or empty list allows none.
        retryCount++
        if (list.isNullOrEmpty()) return false
        if (retryCount >= list.size) return false
        
        // loadVideoCallAvatar runs 100 ms later on the main thread. The base listener is called only when
        // a retry is scheduled.
        ThreadUtil.runOnMainThreadDelayed({
            adapter.loadVideoCallAvatar(list[retryCount].url, holder, list)
        }, 100)
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
