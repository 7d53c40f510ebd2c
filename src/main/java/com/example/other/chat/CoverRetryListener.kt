/*
 * Retries a failed cover load by posting, 100 ms later on the main thread, a loadCover call for
 * the next URL of coverList with the same resource id and holder.
 */
package com.example.other.chat

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener

/**
 * ChatAdapter 的封面加载重试监听器
 * 加载失败后延迟 100ms 尝试列表中的下一个封面
 */
class CoverRetryListener(
    private val resourceId: Long,
    url: String?,
    private val coverList: ArrayList<String>,
    private val adapter: ChatAdapter,
    private val holder: ChatViewHolder
) : ImageLoadListener(resourceId, url ?: "", null) {

    private var retryCount = 0

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // A coverList of size 0 or 1 stops at the first failure. Otherwise the entry at retryCount
        // is read when the posted call runs.
        retryCount++
        if (coverList.size <= retryCount) return false
        
        ThreadUtil.runOnMainThreadDelayed({
            adapter.loadCover(coverList[retryCount], coverList, resourceId, holder)
        }, 100)
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
