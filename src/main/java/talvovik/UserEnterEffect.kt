/*
 * Queues and plays a user entrance effect: each accepted entry loads the user's avatar, fills the
 * name and level badge, plays the gift's cached video in an AnimView and then fades the user
 * banner in and out. Entries wait in a queue of at most three runnables. playNext posts one to the
 * main thread only while the shared playing flag is false, and that flag stays set until a missing
 * view, setPlayingFlag or reset clears it. Views are held through weak references written by the
 * latest enqueue call. outfit, giftId and key are shared fields that the running entry overwrites
 * before its avatar load starts.
 */
package talvovik

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.AnimFileManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DirsUtils
import com.example.config.LevelDrawables
import com.example.config.OutfitAnimationUtil
import com.example.config.TextHelper
import com.example.config.model.OutfitAnimationModel
import com.example.config.model.gift.GiftModel
import com.example.config.view.AvatarFrameView
import com.example.config.view.CircleCropTransform
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ScaleType
import com.tencent.qgame.animplayer.AnimConfig
import android.graphics.drawable.Drawable
import data.callback.VideoEventListener
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

object UserEnterEffect {

    private const val QUEUE_NAME = "UserEnterEffectQueue"

    /**
     * Queued entries are posted to the main thread through this handler; reset drops any that are
     * posted but not yet run by removing all its callbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val runQueue: LinkedBlockingQueue<Runnable> by lazy { LinkedBlockingQueue() }

    /**
     * Resolved once, on first use. The download path in showGiftAnimation and the file opened in
     * playFromFile are both this directory plus the entry key, so they name the same file.
     */
    private val cacheDirLazy = lazy { DirsUtils.getDirPath("GIFMP4") }

    /**
     * Guards playNext so only one entry runs at a time; it is set when an entry is taken.
     */
    private var playing = false

    private var layoutRef: WeakReference<ConstraintLayout>? = null
    /**
     * Readable from outside, but written only by enqueue.
     */
    var avatarRef: WeakReference<AvatarFrameView>? = null
        private set
    private var nameRef: WeakReference<TextView>? = null
    private var typeRef: WeakReference<TextView>? = null
    private var imageRef: WeakReference<ImageView>? = null
    private var animRef: WeakReference<AnimView>? = null
    private var activityRef: WeakReference<FragmentActivity>? = null
    var outfit: OutfitAnimationModel? = null
        private set
    private var giftId: Int? = null
    /**
     * The gift id followed by the account config suffix. It names the cached video file, and an
     * empty key makes showGiftAnimation do nothing.
     */
    private var key = ""
    private var animStarted = false
    private var readyToShow = false
    /**
     * Set by whichever acts first, the video-start timer or video completion, so the banner is
     * shown once per entry; playNext and reset clear it.
     */
    private var finished = false
    /**
     * Kept as one instance so reset can cancel a pending timed hide with
     * ThreadUtil.cancelMainTask.
     */
    val hideTask = Runnable { stopAnimAndFadeIn() }

    fun enqueue(
        activity: FragmentActivity?,
        headUrl: String?,
        displayName: String?,
        badgeText: String?,
        level: Int?,
        allCl: ConstraintLayout,
        avatarImage: AvatarFrameView,
        user_name: TextView,
        user_type: TextView,
        animImage: ImageView,
        animView: AnimView,
        defResId: Int,
        useNetwork: Boolean?,
        giftId: Int?,
        vipLevel: Int?
    ) {
        // Nothing is queued when network use is explicitly off or the gift id is missing or not
        // positive; a null useNetwork still passes.
        if (useNetwork == false || giftId == null || giftId <= 0) return

        val safeName = displayName.orEmpty()
        val maskedName = TextHelper.maskSensitiveWords(
            safeName,
            CommonConfig.AccountManager.getInstance().getConfigData()?.liveSensitiveWordList
        )

        // The view references are shared by every queued entry. They are written even when the
        // size check below drops the entry. The outfit, gift id and key are captured per entry,
        // along with the avatar url, frame level, name, badge and level, and applied when it runs.
        val entryOutfit = OutfitAnimationUtil.findOutfitById(giftId)
        val entryKey = "${giftId}${CommonConfig.AccountManager.getInstance().configSuffix()}"
        layoutRef = WeakReference(allCl)
        avatarRef = WeakReference(avatarImage)
        nameRef = WeakReference(user_name)
        typeRef = WeakReference(user_type)
        activityRef = WeakReference(activity)
        imageRef = WeakReference(animImage)
        animRef = WeakReference(animView)

        // At most three pending entries are kept
        if (getQueue().size < 3) {
            getQueue().offer(Runnable {
                outfit = entryOutfit
                this@UserEnterEffect.giftId = giftId
                key = entryKey
                // This runs later on the main thread. The shared fields are set here rather than
                // in enqueue, so a later enqueue can't change the values this entry plays with.
                loadAvatar(headUrl, defResId, vipLevel, maskedName, badgeText, level)
            })
            // Starts this entry at once if nothing is playing; otherwise it waits for a later
            // playNext after playing is cleared. A dropped entry does not reach this call.
            playNext()
        }
    }

    private fun bindAndPlayFrom(displayName: String?, badgeText: String?, level: Int?) {
        playing = true
        val activity = activityRef?.get()
        val layout = layoutRef?.get()
        val avatarView = avatarRef?.get()
        val nameView = nameRef?.get()
        val badgeView = typeRef?.get()
        val imageView = imageRef?.get()
        val animView = animRef?.get()

        // If the activity or any view has been collected, the entry is abandoned and playing is
        // cleared so a later playNext can move on.
        if (activity == null || layout == null || avatarView == null || nameView == null || badgeView == null || imageView == null || animView == null) {
            playing = false
            finished = false
            return
        }

        nameView.text = displayName
        badgeView.text = badgeText
        // A null level is treated as 0 for both the badge background and its leading icon.
        badgeView.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(level ?: 0))
        badgeView.setCompoundDrawablesWithIntrinsicBounds(
            LevelDrawables.getIconLevelDrawable(level ?: 0), 0, 0, 0
        )

        Glide.with(AppManager.appContext)
            .load(CacheKeyGlideUrl(outfit?.imageUrl.orEmpty()))
            .into(imageView)

        showInQueue(activity, layout, animView, level ?: 0)
    }

    private fun loadAvatar(
        headUrl: String?,
        defResId: Int,
        vipLevel: Int?,
        maskedName: String?,
        badgeText: String?,
        level: Int?
    ) {
        val avatarView = avatarRef?.get() ?: return
        // Both listener callbacks go on to bindAndPlayFrom, so a failed avatar load still plays
        // the effect with the defResId image. Returning false lets Glide still set the resource or
        // error drawable on the view.
        Glide.with(AppManager.appContext)
            .load(CacheKeyGlideUrl(headUrl))
            .transform(CircleCropTransform(AppManager.appContext))
            .error(defResId)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    bindAndPlayFrom(maskedName, badgeText, level)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    bindAndPlayFrom(maskedName, badgeText, level)
                    return false
                }
            }).into(avatarView.avatarIv)

        // Runs right after the request is started, not after it finishes; a null vipLevel becomes
        // -1.
        avatarView.setFrameFromServer(vipLevel ?: -1)
    }

    fun showInQueue(
        activity: FragmentActivity?,
        allCl: ConstraintLayout,
        anm: AnimView?,
        level: Int
    ) {
        playing = true
        // The banner fade is passed in as a callback and runs only after the video file has been
        // prepared and playback has started or completed.
        showGiftAnimation(key, activity, anm) {
            fadeIn(allCl)
        }
    }

    private fun showGiftAnimation(
        key: String,
        context: Context?,
        anm: AnimView?,
        showUser: () -> Unit
    ) {
        // With an empty key or no activity, nothing plays and nothing here clears playing.
        if (key.isEmpty() || context == null) return
        var animations: ArrayList<GiftModel>? = null

        // If giftId is missing or not positive, the list stays null and showAnimations is never
        // called.
        giftId?.takeIf { it > 0 }?.let {
            val giftModel = OutfitAnimationUtil.findOutfitById(it)
            val model = GiftModel().apply {
                animationUrl = giftModel?.animationUrl.orEmpty()
                // Same path that playFromFile opens: for key 12abc this is the cache directory
                // plus /12abc.
                MP4Locacl = "${getCacheDir()}/$key"
                setName(giftModel?.id.toString())
            }
            animations = arrayListOf(model)
        }

        animations?.let { list ->
            AnimFileManager.showAnimations(context, list) {
                startShowWhenReady(anm, key, showUser)
            }
        }
    }

    private fun startShowWhenReady(anm: AnimView?, key: String, showUser: () -> Unit) {
        readyToShow = true
        // Playback setup is posted to the main thread, whatever thread the AnimFileManager
        // callback runs on.
        ThreadUtil.runOnMainThread {
            if (readyToShow) {
                playAnim(anm, key) { fadeInCallback(showUser) }
            }
        }
    }

    private fun playAnim(anm: AnimView?, key: String, function: () -> Unit) {
        if (outfit != null) {
            // Sound plays only when playSound is 1; any other value, null included, mutes. With no
            // outfit, the mute setting is left as it was.
            val shouldMute = outfit?.playSound != 1
            anm?.setMute(shouldMute)
        }
        anm?.enableVersion1(true)
        anm?.setScaleType(ScaleType.FIT_XY)
        // A new listener for each run, wrapping this entry's banner callback.
        anm?.setAnimListener(AnimPlayCallback(function))
        animStarted = true
        loadFileAsync(key, anm)
    }

    private fun fadeInCallback(showUser: () -> Unit) {
        showUser.invoke()
    }

    private class AnimPlayCallback(private val showUser: () -> Unit) : VideoEventListener, IAnimListener {
        override fun onVideoStart() {
            // Example: a showSeconds of 3 schedules hideTask after 3000 ms, which stops the video
            // early and fades the banner in. A null or non-positive value leaves the banner to
            // onVideoComplete.
            val seconds = outfit?.showSeconds?.toInt() ?: return
            if (seconds <= 0 || finished) return
            finished = true
            ThreadUtil.runOnMainThreadDelayed(hideTask, seconds * 1000L)
        }

        override fun onVideoComplete() {
            // Skipped when the timer has already been scheduled, so the banner fades in only once.
            if (finished) return
            finished = true
            ThreadUtil.runOnMainThread { showUser.invoke() }
        }

        override fun onVideoDestroy() = Unit

        override fun onVideoRender(frameIndex: Int, config: AnimConfig?) = Unit

        /**
         * Only logs the message; the error type is ignored and no banner is shown.
         */
        fun onErrorWithMessage(what: Int, message: String?) {
            DebugLogger.error(UserEnterEffectLog.klog, message)
        }

        override fun onFailed(errorType: Int, errorMsg: String?) {
            onErrorWithMessage(errorType, errorMsg)
        }
    }

    private fun loadFileAsync(path: String, anm: AnimView?) {
        // startPlay is called from a new background thread on the file named by the key in the
        // cache directory.
        Thread { playFromFile(path, anm) }.start()
    }

    private fun playFromFile(path: String, anm: AnimView?) {
        anm?.startPlay(File("${getCacheDir()}/$path"))
    }

    /**
     * Body of hideTask; it does nothing if the layout has been collected.
     */
    private fun stopAnimAndFadeIn() {
        val layout = layoutRef?.get() ?: return
        animRef?.get()?.stopPlay()
        fadeIn(layout)
    }

    /**
     * Timeline: a 600 ms fade in, a 1000 ms hold after it ends, then a 100 ms fade out, after
     * which the layout is GONE, about 1.7 s in all.
     */
    private fun fadeIn(allCl: ConstraintLayout) {
        allCl.visibility = View.VISIBLE
        val fadeIn = ObjectAnimator.ofFloat(allCl, "alpha", 0f, 1f)
        fadeIn.duration = 600
        fadeIn.repeatCount = 0
        fadeIn.addListener(FadeOutAnimListener(allCl))
        fadeIn.start()
    }

    private class FadeOutAnimListener(private val layout: ConstraintLayout) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = Unit

        override fun onAnimationEnd(animation: Animator) {
            ThreadUtil.runOnMainThreadDelayed({ fadeOut(layout) }, 1000)
        }

        override fun onAnimationCancel(animation: Animator) = Unit

        override fun onAnimationRepeat(animation: Animator) = Unit
    }

    private fun fadeOut(allCl: ConstraintLayout) {
        val alpha = ObjectAnimator.ofFloat(allCl, "alpha", 1f, 0f)
        alpha.duration = 100
        alpha.repeatCount = 0
        alpha.addListener(FadeOutCleanupListener(allCl))
        alpha.start()
    }

    private class FadeOutCleanupListener(private val layout: ConstraintLayout) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = Unit

        override fun onAnimationEnd(animation: Animator) {
            // GONE rather than only transparent, so the hidden banner takes no space in the
            // layout.
            layout.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) = Unit

        override fun onAnimationRepeat(animation: Animator) = Unit
    }

    /**
     * Synchronized so two callers can't both see playing as false and post two entries.
     */
    @Synchronized
    fun playNext() {
        if (playing) return
        val runnable: Runnable? = getQueue().poll()
        if (runnable != null) {
            finished = false
            // Taken at once, so a later entry can't run and set its fields while this one loads.
            playing = true
            mainHandler.post(runnable)
        }
    }

    /**
     * Lets the caller mark the current entry done or busy. It doesn't call playNext, so the next
     * entry starts only on a later playNext.
     */
    fun setPlayingFlag(playing: Boolean) {
        this.playing = playing
    }

    /**
     * Removing the listener keeps a late video callback from scheduling a hide. The pending hide
     * is cancelled, waiting entries are cleared and entries already posted to mainHandler are
     * dropped.
     */
    fun reset() {
        avatarRef?.get()?.releaseAnim()
        playing = false
        finished = false
        animRef?.get()?.stopPlay()
        animRef?.get()?.setAnimListener(null)
        layoutRef?.get()?.visibility = View.GONE
        ThreadUtil.cancelMainTask(hideTask)
        getQueue().clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun getCacheDir(): String {
        return cacheDirLazy.value
    }

    /**
     * Returns the live queue itself, so callers can read its size or change its contents directly.
     */
    fun getQueue(): LinkedBlockingQueue<Runnable> {
        return runQueue
    }

}
