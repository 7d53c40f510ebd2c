/*
 * Glide listener for the unblurred covers from AuthorAdapter.loadCover2. When a load fails, it
 * asks the adapter to load a later coverList entry after 100 ms, and it stops once no later entry
 * exists.
 */
package com.example.other.author

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ImageLoadListener
import com.example.config.ThreadUtil
import java.util.ArrayList

class CoverLoadFallbackListener(
    url: String,
    private val coverList: ArrayList<String>,
    private val adapter: AuthorAdapter,
    private val id: Long?,
    private val viewHolder: AuthorVideoViewHolder,
    coreId: Long
) : ImageLoadListener(coreId, url, null) {

    /**
     * Counts the failures this listener has seen, starting at 0. For example, the first failure
     * with two or more covers loads coverList[1].
     */
    private var retryIndex = 0

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        retryIndex += 1

        // Try the next cover in the list after a short delay
        if (coverList.size > retryIndex) {
            ThreadUtil.runOnMainThreadDelayed(
                {
                    if (coverList.size > retryIndex) {
                        adapter.loadCover2(coverList[retryIndex], coverList, id, viewHolder)
                    }
                },
                100
            )
            return super.onLoadFailed(e, model, target, isFirstResource)
        }

        return false
    }
}
