package com.example.match.hunt

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener2
import com.example.config.model.Girl

// On a failed load, retries the thumb with the next avatar of the list.
class AvatarRetryListener(
    url2: String?,
    private val avatarList: ArrayList<Girl.AvatarBean>?,
    private val adapter: HuntAdapter,
    private val girl: Girl,
    private val holder: HuntAdapter.ViewHolder,
    authorUid2: Long?
) : ImageLoadListener2(authorUid2, url2 ?: "", null) {

    private var retryCount = avatarList?.indexOfLast { it.url == url2 }?.coerceAtLeast(0) ?: 0

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Starts at url2's place in avatarList (0 when absent), so a failure loads the next one.
        retryCount++

        if (avatarList == null || avatarList.isEmpty()) return false
        // With one avatar or none, there is nothing to retry. Returning false leaves failure
        // handling to Glide.
        if (avatarList.size <= retryCount) return false

        // The reload runs on the main thread 100 ms later, outside this callback.
        ThreadUtil.runOnMainThreadDelayed(
            {
                adapter.loadUserAvatar(
                    avatarList[retryCount].url,
                    girl,
                    holder,
                    avatarList
                )
            },
            100
        )

        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
