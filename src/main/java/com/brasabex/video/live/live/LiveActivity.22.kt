package com.brasabex.video.live.live

import android.animation.Animator
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.singleClick
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.view.CenteredImageSpan
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.brasabex.video.live.databinding.ActivityLiveConsumeAnimateLayoutBinding
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.tencent.bugly.crashreport.CrashReport
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import keyboard.KeyboardHeightListener
import insets.DimenHelper
import events.FollowEvent
import me.jessyan.autosize.utils.AutoSizeUtils
import org.jetbrains.anko.backgroundResource
import org.json.JSONObject

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {
    private var binding: ActivityLiveBinding? = null
    private var currentData: VideoCallBean? = null
    private var hasUser = false

    private var currentExit = 0
    private var country: TextView? = null
    var age: TextView? = null
    private var nikeName: TextView? = null
    private var tip: TextView? = null
    private var price: TextView? = null
    private var exitPopup: QMUINormalPopup<*>? = null

    private var isShowedGiftGuide = false
    private var mGiftPopup: QMUINormalPopup<*>? = null

    private var confirmConsumePopup: PopupWindow? = null
    private var confirmPopupIcon: ImageView? = null
    private var confirmPopupView: View? = null
    private var hasShowingConfirmPopup = false
    var showFreeHintPopupWindows: PopupWindow? = null

    fun showConfirmConsumePopupNew() {
        // The popup and its child views are built only on the first call and then reused. Later
        // calls only refresh the icon, the analytics and the texts.
        if (confirmConsumePopup == null) {
            val view = LayoutInflater.from(this).inflate(com.example.other.R.layout.match_play_confirm_pop, null)
            confirmPopupView = view
            view?.setOnKeyListener { v, keyCode, event -> onConfirmPopupKey(v, keyCode, event) }

            val cancel = view.findViewById<TextView>(com.example.other.R.id.cancel)
            val ok = view.findViewById<TextView>(com.example.other.R.id.ok)
            val close = view.findViewById<View>(com.example.other.R.id.close)
            tip = view.findViewById(com.example.other.R.id.tip)
            nikeName = view.findViewById(com.example.other.R.id.nick_name)
            age = view.findViewById(com.example.other.R.id.age)
            country = view.findViewById(com.example.other.R.id.country)
            price = view.findViewById(com.example.other.R.id.price)
            confirmPopupIcon = view.findViewById(com.example.other.R.id.free_popup_icon)

            cancel?.singleClick {
                onConfirmCancelClick(this, it)
            }
            close?.singleClick {
                onConfirmCloseClick(this, it)
            }
            ok?.singleClick {
                onConfirmOkClick(this, it)
            }

            // A width and height of -1 make the window fill the screen. The `true` makes the popup
            // window focusable.
            confirmConsumePopup = PopupWindow(view, -1, -1, true).apply {
                setOnDismissListener { onConfirmPopupDismiss(this@LiveActivity) }
            }
            confirmConsumePopup?.setBackgroundDrawable(null)
        }
        confirmPopupIcon?.let {
            loadIcon(it)
        }
        if (getCurrentPlayType() == "mock") {
            cacheVideo()
        }
        val json = JSONObject()
        try {
            json.put("page_url", "connecting")
            json.put("source_channel", "video_chat")
            // If `currentData` is null, `!!` throws here. The catch below absorbs it, so only this
            // report is skipped.
            json.put("roomid", currentData!!.roomInfo?.roomId)
            json.put("author_id_str", currentData?.girlId)
            UiLogHandler.instance.reportTask(SensorsLogConst.Tasks.ITS_A_MATCH_POP, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val coins = resources.getDrawable(R.drawable.coins, null)
        coins.setBounds(
            0, 0,
            AutoSizeUtils.sp2px(AppManager.getAppContext(), 15f),
            AutoSizeUtils.sp2px(AppManager.getAppContext(), 15f)
        )
        CenteredImageSpan(coins, 1)

        tip?.text = currentData?.desc
        nikeName?.text = currentData?.nickname
        if ("female" == currentData?.gender) {
            age?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_female, 0, 0, 0)
        } else {
            age?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_male, 0, 0, 0)
        }
        age?.text = currentData?.age.toString()
        country?.text = currentData?.locale
        price?.text = "${getCoinsPerMin()}${resources.getString(R.string.coins_min_label)}"

        // The content view is made non-focusable again before every show, not just when it is
        // built.
        confirmPopupView?.isFocusable = false
        confirmPopupView?.isFocusableInTouchMode = false
        confirmConsumePopup?.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
        // This flag is set on every show, even when the popup was already showing.
        hasShowingConfirmPopup = true
    }

    fun showFreeHintPopup() {
        if (currentData != null) {
            val showdata = CallPopupData()
            currentData?.let {
                showdata.setCallBean(it)
            }
            val help = PopupHelper

            // A new popup is created on every call. Both callbacks drop the reference, so the
            // field holds only a popup that is still open.
            showFreeHintPopupWindows = help.createMatchFreePopup(this, showdata, object : CallPopupListener {
                override fun onClose() {
                    showFreeHintPopupWindows = null
                }

                override fun onDismiss() {
                    showFreeHintPopupWindows = null
                }
            })

            showFreeHintPopupWindows?.let {
                // Any failure while showing is reported through CrashReport rather than crashing
                // the activity.
                try {
                    it.showAtLocation(
                        binding?.container,
                        Gravity.CENTER, 0, 0
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(Throwable("LiveActivity showFreeHintPopup", e))
                }
            }
        }
    }

    fun showGiftAnimation() {
        val tv = TextView(this)

        tv.text = resources.getString(R.string.activity_live_tv18)
        val gift = CommonConfig.getInstance().getGiftGuideTip()
        // The built-in string is replaced only when the configured tip is non-blank.
        if (!gift.isNullOrBlank()) {
            tv.text = gift
        }
        tv.setTextColor(Color.parseColor("#201E1E"))
        tv.setPadding(DimenHelper.dp2px(this, 20), 0, DimenHelper.dp2px(this, 20), DimenHelper.dp2px(this, 5))
        tv.gravity = Gravity.CENTER
        // The width wraps the content and the height is fixed at 68dp.
        tv.layoutParams = android.view.ViewGroup.LayoutParams(-2, DimenHelper.dp2px(this, 68))
        tv.setBackgroundResource(R.drawable.icon_gift_animation_bg)

        mGiftPopup = QMUIPopups.popup(this, -2)
            .preferredDirection(0)
            .view(tv)
            .edgeProtection(DimenHelper.dp2px(this, 20))
            .offsetYIfBottom(DimenHelper.dp2px(this, 5))
            .shadow(true)
            .arrow(true)
            .animStyle(3)

        // Nothing is shown once the activity is finishing or destroyed. The guide counts as shown
        // even if `liveGiftBox` is null.
        if (!isFinishing && !isDestroyed) {
            binding?.let {
                it.liveGiftBox?.let { box ->
                    mGiftPopup?.show(box)
                }
            }
            isShowedGiftGuide = true
        }
    }


    private var consumeAnimateView: ActivityLiveConsumeAnimateLayoutBinding? = null

    fun showConsumeAnimation() {

        // A ViewStub has a parent only until it is inflated, so the layout is inflated and bound
        // once. Later calls reuse `consumeAnimateView`.
        if (binding?.consumeAnimateLayoutVs?.parent != null) {
            consumeAnimateView = ActivityLiveConsumeAnimateLayoutBinding.bind(binding?.consumeAnimateLayoutVs?.inflate()!!)
        }

        // The value is padded with spaces, so 60 coins per minute displays as " -60 ".
        consumeAnimateView?.consumePrice?.text = " -${getCoinsPerMin()} "

        consumeAnimateView?.consumeAnimateLayout?.visibility = View.VISIBLE
        // This fades in to full opacity over 2000 ms. The end handler sets alpha back to 0.01f, so
        // each call fades in again.
        consumeAnimateView?.consumeAnimateLayout?.animate()
            ?.alpha(1f)
            ?.setDuration(2000L)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator) {
                    DebugLogger.debug(TAG, "onAnimationCancel: ")
                }

                override fun onAnimationEnd(p0: Animator, p1: Boolean) {
                    DebugLogger.debug(TAG, "onAnimationEnd2: ")
                    // The default two-argument callback forwards to `onAnimationEnd(Animator)`, so
                    // the hiding logic below still runs.
                    super.onAnimationEnd(p0, p1)

                }

                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animation, isReverse)
                }

                override fun onAnimationEnd(p0: Animator) {


                    // Hiding is posted so it runs after the animator has finished dispatching its
                    // callbacks.
                    consumeAnimateView?.consumeAnimateLayout?.post {
                        consumeAnimateView?.consumeAnimateLayout?.visibility = View.GONE
                        consumeAnimateView?.consumeAnimateLayout?.alpha = 0.01f
                    }
                    DebugLogger.debug(TAG, "onAnimationEnd: ")
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

            })
            ?.start()

    }

    fun showExitPopu(currentExit: Int) {
        // Once `hasUser` is set, the exit prompt is never shown.
        if (hasUser) return
        // The exit kind is stored before showing, for the click handlers to read.
        this.currentExit = currentExit
        // Built once and reused. A -2 width and height wrap the content, and touching outside
        // dismisses the popup.
        if (exitPopup == null) {
            val cv = LayoutInflater.from(this).inflate(com.brasabex.video.live.R.layout.popu_exit_live, null)

            val cancel = cv.findViewById<TextView>(com.brasabex.video.live.R.id.exit)
            val ok = cv.findViewById<TextView>(com.brasabex.video.live.R.id.ok)

            cancel?.singleClick {
                onExitClick(this, it)
            }
            ok?.singleClick {
                onExitOkClick(this, it)
            }

            exitPopup = QMUIPopups.popup(this, -2, -2)
                .preferredDirection(2)
                .view(cv)
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f)
                .arrow(false)
                .animStyle(3)
                .onDismiss { onExitPopupDismiss() }
        }
        // The analytics event is sent on each show, but only while the activity is still alive.
        if (!isFinishing && !isDestroyed) {
            val json = JSONObject()
            try {
                json.put("page_url", "connecting")
                json.put("source_channel", "video_chat")
                json.put("roomid", currentData!!.roomInfo?.roomId)
                json.put("author_id_str", currentData?.girlId)
                UiLogHandler.instance.reportTask(SensorsLogConst.Tasks.STOP_CONNECTING_POP, json)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            binding?.let {
                exitPopup?.show(it.liveGiftBox)
            }

        }
    }

    /**
     * This is an RxBus subscriber for the "FOLLOW_EVENT" tag and runs on the main thread. A
     * followed state shows the unfollow control, and a not-followed state shows the follow
     * control.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("FOLLOW_EVENT")])
    fun showFollowState(followModel: FollowEvent) {
        when (followModel.isFollowed()) {
            true -> showUnLike()
            false -> showLike()
        }
    }

    override fun showLike() {
        binding?.blurLike?.backgroundResource = R.drawable.icon_profile_like_background
        binding?.blurLike?.text = "Follow"

    }

}
