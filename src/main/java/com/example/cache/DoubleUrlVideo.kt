/*
 * Plays a video by trying the urls of playUrlList in order, and loads its cover from coverUrlList
 * the same way. prepareVideo starts the url at playUrlIndex. onError sorts the error codes, using
 * has199, hasError and httpUrl to decide whether a failure counts. tryNextUrl then reports the
 * failed url, advances the index and prepares again; when the last url fails, the error goes to
 * the parent class and the index returns to 0. onPrepared records the url that worked in
 * successIndex and notifies the VideoExtendCallback, while cover failures are reported and retried
 * with the next cover url after a short delay.
 */
package com.example.cache

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.network.ApiProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.shuyu.gsyvideoplayer.GSYVideoManager

open class DoubleUrlVideo : SampleCoverVideo {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Index into playUrlList of the url being tried; tryNextUrl advances it, and it goes back to 0
     * when every url has failed or when resetPlayUrlIndex is called.
     */
    var playUrlIndex: Int = 0
    var videoId = 0L
    var coverUrlIndex = 0
    /**
     * Set when a -199/-199 error starts a switch; tryNextUrl clears it on moving on, so it stays
     * set only after the last url has failed.
     */
    var has199 = false
    var hasError = false

    /**
     * onError ignores generic errors unless this equals mUrl; nothing in this class assigns it.
     */
    var httpUrl = ""

    /** The page the video came from, as the list item gives it. */
    var link: String? = null

    /**
     * Position of the url that reached playback; -1 before any has, or if mUrl is not in the list.
     */
    var successIndex = -1

    /**
     * Assigning a list points mUrl and mOriginUrl at its first entry (empty strings for an empty
     * list) but leaves playUrlIndex unchanged.
     */
    var playUrlList =ArrayList<String>()
        set(value) {
            field = value
            if (value.isNotEmpty()) {
                mUrl = value[0]
                mOriginUrl = value[0]
            } else {
                mUrl = ""
                mOriginUrl = ""
            }
        }

    var coverUrlList =ArrayList<String>()

    private var videoExtendCallBack: VideoExtendCallback? = null

    /** [callback] hears when the video's first frame is shown. */
    fun setVideoExtendCallBack(callback: VideoExtendCallback?) {
        videoExtendCallBack = callback
    }

    override fun onPrepared() {
        // Read before super.onPrepared() runs, so only a call that finds the view preparing and
        // leaves it playing counts as the first frame.
        val wasPreparing = mCurrentState == CURRENT_STATE_PREPAREING
        super.onPrepared()
        // Playback starts once prepared, so this is when its first frame is drawn.
        if (wasPreparing && mCurrentState == CURRENT_STATE_PLAYING) {
            setSuccessUrl(mUrl)
            videoExtendCallBack?.onFirstFrame()
        }
    }


    override fun onVideoPause() {
        super.onVideoPause()
    }

    override fun init(context: Context) {
        super.init(context)
        mCoverImage = findViewById<View>(R.id.thumbImage) as ImageView
        mThumbImageView = mCoverImage

        if (mThumbImageViewLayout != null && (mCurrentState == -1 || mCurrentState == 0 || mCurrentState == 7)) {
            mThumbImageViewLayout.setVisibility(View.VISIBLE)
        }
        (getGSYVideoManager() as GSYVideoManager).setTimeOut(8000, true)
    }

    /**
     * 内部只播放url[playUrlIndex]
     */
    override fun prepareCurrentUrl() {
        prepareVideo()
    }

    override fun startPlayback() {
        super.startBasePlayback()
    }

    override fun prepareVideo() {
        DebugLogger.debug("onError11", "$mUrl")
        if (playUrlList.isNotEmpty()) {
            // An index past the end, e.g. 3 for a list of 3, goes to handleNoPlayableUrl just like
            // an empty list.
            if (playUrlList.size > playUrlIndex) {
                mUrl = playUrlList[playUrlIndex]
                has199 = false
                hasError = false
                ToastUtils.showIfDebug("Nice$playUrlIndex")
                DebugLogger.debug("video_url", mUrl)
                startPlayback()
                return
            }
            handleNoPlayableUrl()
        } else {
            ToastUtils.showIfDebug("no")
            handleNoPlayableUrl()
        }
    }

    private fun tryNextUrl(what: Int, extra: Int) {
        DebugLogger.debug("onError111:", what.toString())
        // Only urls before the last are reported: with 3 urls, failures at index 0 and 1 are
        // reported, but one at index 2 is not.
        if (playUrlIndex < playUrlList.size && playUrlIndex != playUrlList.size - 1) {
            val curRequestUrl = playUrlList[playUrlIndex]
            reportFailure(curRequestUrl, what)
        }
        // Advances while urls remain; otherwise it rewinds to 0 and passes the error to the
        // parent's onError.
        if (playUrlIndex < playUrlList.size - 1) {
            playUrlIndex++
            mUrl = playUrlList[playUrlIndex]
            has199 = false
            hasError = false
            prepareCurrentUrl()
            changeUiToPreparingShow()
        } else {
            playUrlIndex = 0
            super.onError(what, extra)
        }
    }

    private fun reportFailure(requestUrl: String, what: Int) {
        if (videoId <= 0) {
            return
        }
        ApiProvider.reportLoadError(
            "resource",
            videoId,
            ChannelInfo.userId,
            "$requestUrl",
            "$what"
        )
    }

    private fun setSuccessUrl(url: String) {
        successIndex = playUrlList.indexOf(url)
    }

    // Playback errors switch to the next url of playUrlList
    override fun onError(what: Int, extra: Int) {
        DebugLogger.debug("onError11:", what.toString())
        // -192/-192 always counts: it marks the url failed and switches, even if hasError was
        // already set.
        if (what == -192 && extra == -192) {
            hasError = true
            tryNextUrl(what, extra)
            return
        }

        // -199/-199 switches, passing -194 on, only if no error has counted for this url yet; it
        // never reaches the checks below.
        if (what == -199 && extra == -199) {
            if (!hasError) {
                has199 = true
                tryNextUrl(-194, -194)
            }
            return
        }
        // Any other error is ignored unless httpUrl matches the url being played.
        if (httpUrl != mUrl) {
            return
        }

        // The first such error after a -199 switch is absorbed instead of counted.
        if (has199) {
            has199 = false
            return
        }
        // hasError lets a url count at most one of these errors, which is sent on as -193.
        if (!hasError) {
            hasError = true
            tryNextUrl(-193, -193)
        }
    }

    override fun loadCoverImage(url1: String, defaultRes: Int, failedRes: Int) {
        // url1 is ignored; the cover comes from coverUrlList[coverUrlIndex], and nothing loads
        // once the list is empty or used up.
        if (coverUrlList.isEmpty()) {
            return
        }
        if (coverUrlIndex >= coverUrlList.size) {
            return
        }

        val url = coverUrlList[coverUrlIndex]
        mDefaultRes = defaultRes
        mFailedRes = failedRes
        ImageLoader2.with(AppManager.appContext).setDefaultRequestOptions(
            RequestOptions()
                .centerInside()
                .error(failedRes)
                .placeholder(defaultRes)
        ).load(CacheKeyGlideUrl(url)).skipMemoryCache(false).transition(DrawableTransitionOptions.withCrossFade()).listener(
            object : RequestListener<Drawable?> {
                private fun restartLoad(video: DoubleUrlVideo, nextUrl: String) {
                    video.loadCoverImage(nextUrl, video.mDefaultRes, video.mFailedRes)
                }

                fun handleResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<*>,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the drawable into mCoverImage as usual.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    if (videoId > 0 && coverUrlIndex < coverUrlList.size) {
                        ApiProvider.reportLoadError(
                            "resource",
                            videoId,
                            ChannelInfo.userId,
                            "${coverUrlList[coverUrlIndex]}",
                            e?.localizedMessage ?: ""
                        )
                    }
                    // With 2 covers, a failure at index 0 retries with index 1 after 100; a
                    // failure at index 1 leaves the index at 2, where later calls return early
                    // because this class never resets it.
                    coverUrlIndex++
                    if (coverUrlList.isNotEmpty() && coverUrlIndex < coverUrlList.size) {
                        val nextUrl = coverUrlList[coverUrlIndex]
                        ThreadUtil.runOnMainThreadDelayed({ restartLoad(this@DoubleUrlVideo, nextUrl) }, 100)
                    }
                    // Returning false lets Glide show the error drawable meanwhile.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return handleResourceReady(resource, model, target, dataSource, isFirstResource)
                }
            }).into(mCoverImage!!)
    }

    override fun handleNoPlayableUrl() {
        // Calls the parent's onError directly, so code 101 bypasses this class's url switching and
        // cannot loop back into prepareVideo.
        super@DoubleUrlVideo.onError(101, 101)
    }

    fun resetPlayUrlIndex() {
        playUrlIndex = 0
    }

    /**
     * Starts from the current playUrlIndex, not necessarily the first url; call resetPlayUrlIndex
     * first to start over.
     */
    override fun startPlayLogic() {
        prepareVideo()
    }

}
