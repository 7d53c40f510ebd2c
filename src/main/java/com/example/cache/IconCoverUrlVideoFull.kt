/*
 * Full-screen variant of DoubleUrlVideo that keeps the parent's url switching but loads the cover
 * through AvatarLoader and hides the player controls in its normal, preparing and buffering
 * states. The loading view is hidden after init and is afterwards shown or hidden only through
 * setLoadingShown.
 */
package com.example.cache

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.config.CommonConfig
import com.example.config.R

class IconCoverUrlVideoFull : DoubleUrlVideo {

    var authorId = ""

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId() = R.layout.video_layout_cover_full

    override fun init(context: Context) {
        super.init(context)
        getLoading()?.visibility = View.GONE
    }

    /**
     * Only checks that coverUrlIndex is in range; the request always starts from the first cover
     * url and passes the whole list and authorId along, and an empty list loads nothing.
     */
    override fun loadCoverImage(url1: String, defaultRes: Int, failedRes: Int) {
        if (coverUrlList.isNotEmpty()) {
            if (coverUrlIndex >= coverUrlList.size) {
                return
            }

            setViewShowState(mThumbImageViewLayout, View.VISIBLE)
            // The decoded size is 80% of screen width by 20% of screen height, e.g. 864 x 384 on a
            // 1080 x 1920 screen.
            AvatarLoader.getInstance().loadAvatarTransition(
                coverUrlList[0], authorId, coverUrlList, mCoverImage!!, RequestOptions()
                    .override(
                        (CommonConfig.getInstance().getScreenWidth() * 0.8).toInt(),
                        (CommonConfig.getInstance().getScreenHeight() * 0.2).toInt()
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL), DrawableTransitionOptions.withCrossFade()
            )
            return
        }
    }

    override fun changeUiToNormal() {
        // The start button is set INVISIBLE and then GONE, so it ends GONE; the bottom progress
        // bar is left as it was.
        setByStartedClick(false)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mStartButton, View.GONE)
    }

    override fun changeUiToPreparingShow() {
        // Keeps the thumbnail shown while a url is prepared, including after tryNextUrl switches
        // urls.
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
    }

    override fun changeUiToPlayingBufferingShow() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
    }
    
    /**
     * Does nothing when getLoading() returns null.
     */
    fun setLoadingShown(isShow: Boolean) {
        if (isShow) {
            val loading = getLoading()
            if (loading != null) {
                loading.visibility = View.VISIBLE
            }
        } else {
            val loading = getLoading()
            if (loading != null) {
                loading.visibility = View.GONE
            }
        }
    }
}
