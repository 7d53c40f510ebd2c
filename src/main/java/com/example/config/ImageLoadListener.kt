/*
 * Glide listener that reports failed image loads for a positive resource id through ApiProvider
 * and then calls an optional failure callback. Successful loads are passed to handleResourceReady,
 * which subclasses override.
 */
package com.example.config

import android.graphics.drawable.Drawable
import app.network.ApiProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

abstract class ImageLoadListener(private val resourceId: Long, private val url: String,private val callback: FailureCallback?) :
    RequestListener<Drawable> {

    /**
     * The interface Failure callback.
     */
    interface FailureCallback {
        /**
         * On failed.
         */
        fun onFailed()
    }

    public override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Ids of zero or less are not reported, though the callback still runs.
        if (resourceId > 0) {
            ApiProvider.reportLoadError(
                "resource",
                resourceId,
                ChannelInfo.userId,
                "" + url,
                ""
            )
        }
        if (callback != null) {
            callback.onFailed()
        }
        // Returning false means the failure is not handled here, so Glide goes on with its normal
        // failure handling, such as setting the error drawable.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        return handleResourceReady(
            resource,
            model,
            target,
            dataSource,
            isFirstResource
        )
    }

    /**
     * The default false lets Glide put the drawable into the target as usual; a subclass returns
     * true only if it sets the image itself.
     */
    open fun handleResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        return false
    }
}
