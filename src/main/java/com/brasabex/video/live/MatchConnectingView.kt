/*
 * Builds the match "connecting" screen inside a caller-supplied container. show() inflates the
 * layout, replaces the container's contents with it, caches its child views and starts a
 * five-second countdown. bind(), setHangUpVisible() and startProgress() all work through those
 * cached view fields, so they do nothing until show() has run. hide() stops the countdown and
 * empties the container.
 */
package com.brasabex.video.live

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CountryHelper
import com.example.config.ImageLoader2
import com.example.config.model.VideoCallBean
import com.example.config.singleClick
import com.example.config.view.CircleProgressView
import com.example.config.view.RoundImageView

class MatchConnectingView(
    view: ViewGroup,
    context: Context
) {
    private var container: ViewGroup? = view
    private var context: Context? = context
    private var progressView: CircleProgressView? = null
    private var avatarView: RoundImageView? = null
    private var nameView: TextView? = null
    private var ageView: TextView? = null
    private var contryView: TextView? = null
    private var timeView: TextView? = null
    private var hangUpView : ImageView? = null
    private val externalDir: String by lazy { resolveExternalDir(context) }
    private var countdownTimer: CountDownTimer? = null

    /**
     * Any earlier timer is cancelled first, so calling show() again leaves only one timer writing
     * to timeView.
     */
    private fun startCountdown() {
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 4999 ms remaining shows as "4s" and 999 ms shows
                // as "0s".
                timeView?.setText("${millisUntilFinished / 1000}s")
            }

            override fun onFinish() {
            }
        }.start()
    }
    companion object {
        /**
         * Uses the app-specific external files directory when it is available. If that call
         * returns null, it falls back to the root of shared external storage.
         */
        private fun resolveExternalDir(context: Context): String {
            return context.getExternalFilesDir(null)?.absolutePath
                ?: Environment.getExternalStorageDirectory().path
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda for the hang-up action.
     */
    fun interface HangUpListener {
        fun onHangUp()
    }


    fun show() {

        context?.let {
            // With a null parent the XML root's layout attributes are dropped, so addView gives
            // the root the container's default layout params.
            val view = LayoutInflater.from(it).inflate(R.layout.layout_match_connecting, null)
            progressView = view.findViewById<CircleProgressView>(R.id.progress_bar)
            avatarView = view.findViewById<RoundImageView>(R.id.avatar_iv)
            nameView = view.findViewById<TextView>(R.id.user_name)
            ageView = view.findViewById<TextView>(R.id.age_tv)
            contryView = view.findViewById<TextView>(R.id.contry_tv)
            timeView = view.findViewById<TextView>(R.id.matchx_time)
            hangUpView = view.findViewById<ImageView>(R.id.loading_hang_up)
            // The countdown starts before the layout is attached; timeView is already assigned at
            // this point, so the first ticks update it anyway.
            startCountdown()
            progressView?.setNormalColor(Color.parseColor("#FFFFFF"))
            progressView?.setProgressColor(Color.parseColor("#30D8A9"))
            container?.apply {
                // Clearing first keeps this layout as the container's only child, whatever it held
                // before.
                removeAllViews()
                addView(view)
            }

        }

    }

    /**
     * The click handler is set only on the visible path. Hiding changes visibility alone and
     * leaves any earlier handler in place. If the listener is null, a click does nothing.
     */
    fun setHangUpVisible(isVisible: Boolean, listener: HangUpListener?) {
        if(isVisible){
            hangUpView?.visibility=View.VISIBLE
            hangUpView?.singleClick{
                listener?.onHangUp()
            }
        }else{
            hangUpView?.visibility=View.GONE
        }
    }

    fun bind(item: VideoCallBean?) {
        item ?: return
        context ?: return

        avatarView?.let {
            // Loads the image with the application context rather than this view's context. If
            // loading fails, the round default icon is shown.
            ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(item.avatar))
                .error(com.example.config.R.drawable.default_icon_round)
                .into(it)
        }
        nameView?.text = item.nickname
        contryView?.text = CountryHelper.getCountryDisplayName(item.locale, "1")
        ageView?.text = item.age.toString()

        val gender = item.gender
        // A null or empty gender leaves the drawable the layout defines. Any value other than
        // "female", including unknown strings, gets the male icon.
        if (!gender.isNullOrEmpty()) {
            when (gender) {
                "female" -> {
                    ageView?.setCompoundDrawablesWithIntrinsicBounds(com.example.config.R.drawable.icon_gender_female, 0, 0, 0)

                }

                else -> {
                    ageView?.setCompoundDrawablesWithIntrinsicBounds(com.example.config.R.drawable.item_male, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Lets a caller stop the timer while keeping the layout on screen.
     */
    fun cancelCountdown() {
        countdownTimer?.cancel()
    }

    /** Takes the connecting layout off the screen and stops its countdown. */
    fun hide() {
        cancelCountdown()
        container?.removeAllViews()
    }

    fun startProgress(){
        // The change listener is registered after the animation starts. It passes each value and
        // max on to onProgressChanged.
        progressView?.animateProgress(100,1000)
        progressView?.setOnChangeListener { value, max ->
            onProgressChanged(value, max)
        }
    }

    private fun onProgressChanged(value: Float, max: Float) {
        // 进度变化回调
    }
}
