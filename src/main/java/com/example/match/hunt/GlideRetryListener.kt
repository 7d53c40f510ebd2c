package com.example.match.hunt

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ImageLoadListener2
import com.example.config.ThreadUtil
import com.example.config.model.Girl

/**
 * 自定义 Glide 请求监听器，当加载失败时尝试重新加载列表中的下一个头像 URL
 */
internal class GlideRetryListener(
    url: String,
    private val list: java.util.ArrayList<Girl.AvatarBean>?,
    private val owner: MatchFragmentNew,
    private val girl: Girl,
    currentTime: Long?
) : ImageLoadListener2(currentTime, url, null) {
    /**
     * Starts at url's place in list (0 when absent). After a failure it is the index of the next
     * avatar to try.
     */
    private var retryCount = list?.indexOfLast { it.url == url }?.coerceAtLeast(0) ?: 0

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // With three avatars, failures 1 and 2 retry list[1] and list[2]. The third failure
        // returns false and stops retrying.
        retryCount++
        if (list == null || list.isEmpty() || list.size <= retryCount) return false
        
        // The next load runs on the main thread after 100 ms.
        ThreadUtil.runOnMainThreadDelayed(Runnable {
            owner.loadIcon(list[retryCount].url, girl, list)
        }, 100L)
        
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
