/*
 * Shows a full-screen incoming-call style prompt for one matched Girl and, when the user accepts,
 * opens PlayVideoNewActivity for that Girl. initView loads both avatars, starts a pulsing
 * animation on the accept button and plays the call sound. Accepting goes through videoCall, which
 * may first show a coin-consumption confirm popup, and then toMessage, which logs the click, sets
 * analytics page names and launches the video screen. The ringing stops when the user accepts,
 * when the animation ends on its own, or when the dialog is dismissed. Every dismissal posts
 * "MATCH_SWITCH_NEXT" on RxBus.
 */
package com.example.other.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.example.config.AnimationUtil
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.base.SoundEffectManager
import com.example.config.dialog.BaseDialogFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.other.databinding.MatchCallLayoutBinding
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import analytics.ConsumeLogParams
import app.analytics.LogKeys
import app.analytics.UserSession
import constants.ChannelSource
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import org.json.JSONObject

/**
 * 匹配视频通话
 */
class MatchCallDialog : BaseDialogFragment() {

    /**
     * Set only by getLayoutResView; initView dereferences it with !!, so the view must be inflated
     * before initView runs.
     */
    private var binding: MatchCallLayoutBinding? = null
    /**
     * Read by initView for the avatar and nickname, and by the accept handler; a null value makes
     * accept do nothing but stop the ringing.
     */
    var girl: Girl? = null

    /**
     * Does nothing for a null girl; otherwise it reports the click, sets the page names and starts
     * the video activity, in that order.
     */
    private fun toMessage(girl: Girl?) {
        girl?.let {
            val jsonObj = JSONObject()
            // A failure while building or reporting the JSON is only printed, so navigation still
            // happens.
            try {
                jsonObj.put(LogKeys.elementName(), "video_call")
                jsonObj.put(LogKeys.getElementType(), "BUTTON")
                jsonObj.put(LogKeys.actionType, "REDIRECT")
                jsonObj.put("page_url_parameter", "title=rank")
                jsonObj.put("page_url", "show")
                jsonObj.put("author_id_str", it.udid)
                jsonObj.put(LogKeys.getAuthorLocale(), it.locale ?: "")
                UiLogHandler.getInstance().reportClick(jsonObj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // These page names are set before startActivity so they are already in place when the
            // next screen starts.
            SensorLogReporter.setSecondPageName(UserSession.matchPageName)
            SensorLogReporter.setFirstPageName(UserSession.videoPageName)
            SensorLogReporter.setPreviousPageAlt(UserSession.previousPageName())
            SensorLogReporter.setPreviousPageDefault(UserSession.matchPageName)
            SensorLogReporter.setTriggerPageDefault(UserSession.videoPageName)

            val intent = Intent(activity, PlayVideoNewActivity::class.java)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, it)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "rank_page")
            intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
            // A blank type is sent as "mock".
            if (it.type.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
            } else {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, it.type)
            }
            // The id and udid extras each fall back to the other field; for example, authorId ""
            // and udid "u1" send "u1" in both extras.
            if (it.authorId.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, it.udid)
            } else {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, it.authorId)
            }
            if (it.udid.isNullOrBlank()) {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, it.authorId)
            } else {
                intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, it.udid)
            }
            intent.putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL,
                ChannelSource.matchChannel()
            )
            startActivity(intent)
        }
    }

    /**
     * Only a non-null saved-state bundle is read, under PARAMS_ARG; with a null bundle, girl keeps
     * its current value.
     */
    override fun getIntentData(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            girl = savedInstanceState.getSerializable(PARAMS_ARG) as Girl?
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = MatchCallLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // repeatCount is set only when createAnimator returns an animator, so a null result leaves
        // the set with nothing to repeat.
        val accendAnimator = AnimationUtil.createAnimator(binding!!.accept, 1f)
        accendAnimator?.repeatCount = 100
        val animatorSet = AnimatorSet()
        animatorSet.play(accendAnimator)
        // Each initView call attaches a fresh listener, so its cancelled flag starts out false.
        animatorSet.addListener(CancelTrackingListener())

        Glide.with(this).load(CacheKeyGlideUrl(CommonConfig.AccountManager.getInstance().getUserAvatar()))
            .placeholder(R.drawable.default_icon)
            .error(R.drawable.default_icon)
            .into(binding!!.ownHeader)

        // If there is no avatar url, toString() turns null into the text "null", and the Glide
        // placeholder and error drawables cover the image.
        Glide.with(this).load(CacheKeyGlideUrl(girl?.avatarList?.get(0)?.url.toString()))
            .placeholder(R.drawable.blur1)
            .error(R.drawable.blur1)
            .into(binding!!.girlHeader)

        binding?.back?.let {
            singleClick(it) {
                dismiss()
            }
        }

        // Accepting silences the ringtone and cancels the pulse whether or not a call is actually
        // started.
        binding?.accept?.let {
            singleClick(it) {
                girl?.let { it1 -> videoCall(it1) }
                SoundEffectManager.getInstance().pauseAll()
                // Cancelling marks the listener as cancelled, so its end callback does not pause
                // the sounds a second time.
                animatorSet.cancel()
            }
        }

        binding?.hangUp?.let {
            singleClick(it) {
                dismiss()
            }
        }

        binding?.desc?.let {
            it.text = String.format(
                resources.getString(R.string.mach_call_layout_tv2),
                girl?.nickname
            )
        }

        // The animation and the ringtone start together, so the animation's natural end can stop
        // the ringing.
        animatorSet.start()
        SoundEffectManager.getInstance().playCallSound()
    }

    /**
     * Every way out of the dialog, back, hang up or any other dismiss, stops the sounds and asks
     * listeners for the next match.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        SoundEffectManager.getInstance().pauseAll()
        RxBus.get().post("MATCH_SWITCH_NEXT", "")
    }

    /**
     * Shows the confirm popup only when both the consume-confirm setting and the coin check for
     * "coinsPerVideoCall" pass; in every other case it navigates straight away.
     */
    fun videoCall(girl: Girl) {
        // 需要确认扣费时，先弹出确认框，确认后再进入视频
        if (CommonConfig.AccountManager.getInstance().isConsumeConfirmEnabled() &&
            CommonConfig.AccountManager.getInstance().isCoinsEnough("coinsPerVideoCall")
        ) {
            val popupData = CallPopupData()
            popupData.bindGirl(girl)
            // With no attached activity no popup is built, and the early return below still skips
            // navigation.
            val dialog: Dialog? = activity?.let {
                PopupHelper.createConfirmDialog(it, popupData, object : CallPopupListener {
                    override fun onCancel() {
                        SensorLogReporter.logConsumeCancel(girl.authorId, ConsumeLogParams.scene())
                    }

                    // Navigation happens only on confirm; cancel only logs.
                    override fun onConfirm() {
                        toMessage(girl)
                        SensorLogReporter.logConsumeConfirm(girl.authorId, ConsumeLogParams.scene())
                    }
                })
            }
            dialog?.let {
                // Errors from show() are printed and reported to CrashReport rather than allowed
                // to crash the app.
                try {
                    it.show()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(
                        Throwable("MatchCallDialog showConfirmConsumeDialog", e)
                    )
                }
            }
            return
        }
        toMessage(girl)
    }

    /**
     * Width and height both fill the parent, so the dialog is full screen.
     */
    public override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    public override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }


    /**
     * Tells a natural animation end apart from a cancel; cancelled is never reset, so one instance
     * covers one run.
     */
    class CancelTrackingListener : AnimatorListenerAdapter() {
        private var cancelled = false
        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            // 动画未被取消而自然结束时，停止铃声
            if (!cancelled) {
                ThreadUtil.runOnMainThread {
                    SoundEffectManager.getInstance().pauseAll()
                }
            }
        }
    }

    companion object {
        const val PARAMS_ARG: String = "PARAMS_ARG"

        @JvmStatic
        fun newInstance(girl: Girl): MatchCallDialog {
            val fragment = MatchCallDialog()
            val bundle = Bundle()
            bundle.putSerializable(PARAMS_ARG, girl)
            fragment.arguments = bundle
            return fragment
        }
    }
}
