/*
 * Glide listener for the blurred covers from AuthorAdapter.loadCover. On failure it schedules
 * loadCover for the entry after currentIndex 100 ms later, passing that index on so each new
 * listener knows its place.
 */
package com.example.other.author

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.ImageLoadListener
import com.example.config.ThreadUtil
import java.util.ArrayList

class CoverLoadRetryListener(
    url: String,
    private val currentIndex: Int,
    private val coverList: ArrayList<String>,
    private val adapter: AuthorAdapter,
    private val id: Long?,
    private val viewHolder: AuthorVideoViewHolder,
    coreId: Long
) : ImageLoadListener(coreId, url, null) {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // With no later entry, returning false leaves Glide to show the error drawable. For
        // example, size 2 with currentIndex 1 gives nextIndex 2, so loading stops.
        val nextIndex = currentIndex + 1
        // Try the next cover in the list after a short delay
        if (coverList.size > nextIndex) {
            ThreadUtil.runOnMainThreadDelayed(
                {
                    adapter.loadCover(coverList[nextIndex], coverList, id, viewHolder, nextIndex)
                },
                100
            )
            return super.onLoadFailed(e, model, target, isFirstResource)
        }
        return false
    }
}
