/*
 * Hides an avatar ImageView when Glide fails to load it and otherwise leaves Glide's own handling
 * in place. Both callbacks return false, so Glide still sets the loaded drawable, or any error
 * drawable, on the target.
 */
package com.example.other.chat.list

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class AvatarLoadListener(private val view: ImageView) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        view.visibility = View.GONE
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        return onDrawableReady(resource, model, target, dataSource, isFirstResource)
    }

    /**
     * Returning false lets Glide display the drawable. Visibility is not restored here, so a view
     * hidden by an earlier failure stays gone.
     */
    fun onDrawableReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        return false
    }
}
