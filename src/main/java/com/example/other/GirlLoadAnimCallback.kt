/*
 * Handles the end of an image load by adding a view through AppContextHolder and starting an
 * animator set, on both success and failure. On failure it also schedules a reload of a local
 * blurred round image into the image view, on the main thread 100 ms later.
 */
package com.example.other

import android.animation.AnimatorSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.ImageLoadListener2
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.view.CircleCropTransform

class GirlLoadAnimCallback(private val view: View?, private val animSet: AnimatorSet, imageView: ImageView) :
    ImageLoadListener2.LoadCallback {

    private val imageView: ImageView

    init {
        this.imageView = imageView
    }

    override fun onSuccess() {
        // view must be non-null by now, or the !! throws.
        AppContextHolder.addView2(view!!)
        animSet.start()
    }

    override fun onFailure() {
        ThreadUtil.runOnMainThreadDelayed(
            {
                loadGirlImage(imageView)
            },
            100
        )
        AppContextHolder.addView2(view!!)
        animSet.start()
    }

    internal companion object {
        private fun loadGirlImage(view: ImageView) {
            val appContext = AppContextHolder.appContext
            ImageLoader2.with(appContext)
                .load(R.drawable.girl_blur_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .transform(CircleCropTransform(appContext))
                .placeholder(R.drawable.girl_blur_round)
                .into(view)
        }
    }
}
