package com.brasabex.video.live.live

import android.animation.Animator
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import app.constants.PageKeys
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.base.BasePayActivity
import com.example.config.singleClick
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.example.config.view.CenteredImageSpan
import com.example.other.R
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.ActivityLiveConsumeAnimateLayoutBinding
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.qmuiteam.qmui.widget.popup.b_2
import com.qmuiteam.qmui.widget.popup.c_2
import com.tencent.bugly.crashreport.CrashReport
import keyboard.KeyboardHeightListener
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject
import event.FollowEvent
import com.example.config.R as ConfigR
import com.brasabex.video.live.R as LiveR

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

	var binding: ActivityLiveMatchxBinding? = null
	var currentData: VideoCallBean? = null
	private var confirmConsumePopup: PopupWindow? = null
	var showFreeHintPopupWindows: PopupWindow? = null
	private var confirmPopupView: View? = null
	private var confirmPopupIcon: ImageView? = null
	private var currentExit = 0
	private var hasShowingConfirmPopup = false
	private var price: TextView? = null
	private var tip: TextView? = null
	private var nikeName: TextView? = null
	var age: TextView? = null
	private var country: TextView? = null
	private var exitPopup: b_2? = null
	private var hasUser = false
	private var consumeAnimateView: ActivityLiveConsumeAnimateLayoutBinding? = null
	fun showConfirmConsumePopup() {
		// The window is built once and reused, and it is shared with showConfirmConsumePopupNew.
		// Whichever of the two runs first fixes the layout, and later calls only refresh the icon
		// and the text.
		if (confirmConsumePopup == null) {
			confirmPopupView = LayoutInflater.from(this@LiveActivityMatchX)
				.inflate(
					R.layout.free_play_pop2,
					null
				)
			confirmPopupView?.setOnKeyListener { view, keyCode, event ->
				onConfirmPopupKey(view, keyCode, event)

			}
			val cancel: TextView? = confirmPopupView?.findViewById(R.id.cancel)
			val ok: TextView? = confirmPopupView?.findViewById(R.id.ok)
			tip = confirmPopupView?.findViewById(R.id.tip)
			confirmPopupIcon = confirmPopupView?.findViewById(R.id.free_popup_icon)
			cancel?.let {
				it.singleClick {
					onConfirmCancelClick(this@LiveActivityMatchX, it)
				}

			}
			ok?.let {
				it.singleClick {
					onConfirmOkClick(this@LiveActivityMatchX, it)
				}
			}
			confirmConsumePopup = PopupWindow(confirmPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
				setOnDismissListener {
					onConfirmPopupDismiss(this@LiveActivityMatchX)

				}
			}
			confirmConsumePopup?.setBackgroundDrawable(null)
		}

		confirmPopupIcon?.let { loadIcon(it) }

		// Only the "mock" play type caches the video when the confirm popup opens.
		if (currentPlayType == "mock") {
			cacheVideo()
		}
		val logParams = JSONObject()
		try {
			logParams.put("page_url", "connecting")
			logParams.put("source_channel", PageKeys.matchX)
			// A missing room id is logged as an empty string. A null girlId makes JSONObject.put
			// drop the "author_id_str" key entirely.
			logParams.put("roomid", currentData?.roomInfo?.roomId ?: "")
			logParams.put("author_id_str", currentData?.girlId)
			UiLogHandler.getInstance().reportTask(Tasks.ITS_A_MATCH_POP, logParams)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		val imgDrawable1 = resources.getDrawable(ConfigR.drawable.coins, null)
		AppManager.let {
			// Makes the coin icon a 15sp square so it matches the surrounding text size.
			imgDrawable1.setBounds(0, 0, AutoSizeUtils.sp2px(it.appContext, 15f), AutoSizeUtils.sp2px(it.appContext, 15f))
		}
		val span = CenteredImageSpan(imgDrawable1, 1)
		// A null nickname appears in the text as "null".
		val spanText = SpannableString("Video call with " + currentData?.nickname + " will cost $coinsPerMin icon/min")
		// The image span covers the five characters just before "/min", which is the word " icon"
		// at the end of the text above, so the coin drawable replaces it. Any change to the
		// literal's ending moves the span onto other characters.
		spanText.setSpan(
			span,
			spanText.length - 9,
			spanText.length - 4,
			Spanned.SPAN_INCLUSIVE_EXCLUSIVE
		)
		tip?.text = spanText
		confirmPopupView?.isFocusable = false
		confirmPopupView?.isFocusableInTouchMode = false
		// Sets the flag only after showAtLocation returns. If the call throws, the flag stays
		// unchanged.
		confirmConsumePopup?.showAtLocation(binding?.hackIcon, Gravity.CENTER, 0, 0)
		hasShowingConfirmPopup = true


	}

	fun showConfirmConsumePopupNew() {
		if (confirmConsumePopup == null) {
			confirmPopupView = LayoutInflater.from(this@LiveActivityMatchX)
				.inflate(
					R.layout.match_play_confirm_pop,
					null
				)
			confirmPopupView?.setOnKeyListener { view, keyCode, event ->
				onConfirmNewPopupKey(view, keyCode, event)

			}
			val cancel: TextView? = confirmPopupView?.findViewById(R.id.cancel)
			val ok: TextView? = confirmPopupView?.findViewById(R.id.ok)
			val close: View? = confirmPopupView?.findViewById(R.id.close)
			tip = confirmPopupView?.findViewById(R.id.tip)
			nikeName = confirmPopupView?.findViewById(LiveR.id.nick_name)
			age = confirmPopupView?.findViewById(R.id.age)
			country = confirmPopupView?.findViewById(R.id.country)
			price = confirmPopupView?.findViewById(R.id.price)
			confirmPopupIcon = confirmPopupView?.findViewById(R.id.free_popup_icon)
			cancel?.let {
				it.singleClick {
					onConfirmNewCancelClick(this@LiveActivityMatchX, it)
				}

			}
			close?.let {
				it.singleClick {
					onConfirmNewCloseClick(this@LiveActivityMatchX, it)
				}
			}
			ok?.let {
				it.singleClick {
					onConfirmNewOkClick(this@LiveActivityMatchX, it)
				}
			}
			confirmConsumePopup = PopupWindow(confirmPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
				setOnDismissListener {
					onConfirmNewPopupDismiss(this@LiveActivityMatchX)

				}
			}
			confirmConsumePopup?.setBackgroundDrawable(null)
		}

		confirmPopupIcon?.let { loadIcon(it) }

		if (currentPlayType == "mock") {
			cacheVideo()
		}
		val logParams = JSONObject()
		try {
			logParams.put("page_url", "connecting")
			logParams.put("source_channel", PageKeys.matchX)
			logParams.put("roomid", currentData?.roomInfo?.roomId ?: "")
			logParams.put("author_id_str", currentData?.girlId)
			UiLogHandler.getInstance().reportTask(Tasks.ITS_A_MATCH_POP, logParams)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		val imgDrawable1 = resources.getDrawable(ConfigR.drawable.coins, null)
		AppManager.let {
			imgDrawable1.setBounds(0, 0, AutoSizeUtils.sp2px(it.appContext, 15f), AutoSizeUtils.sp2px(it.appContext, 15f))
		}
		val span = CenteredImageSpan(imgDrawable1, 1)
		tip?.text = currentData?.desc
		nikeName?.text = currentData?.nickname
		if ("female" == currentData?.gender) {
			age?.setCompoundDrawablesWithIntrinsicBounds(ConfigR.drawable.drawable_female, 0, 0, 0)
		} else {
			age?.setCompoundDrawablesWithIntrinsicBounds(ConfigR.drawable.drawable_male, 0, 0, 0)
		}
		// A null age is shown as the text "null".
		age?.text = "${currentData?.age}"
		country?.text = currentData?.locale
		price?.text = "$coinsPerMin" + "${resources.getString(ConfigR.string.coins_min_label)}"
		confirmPopupView?.isFocusable = false
		confirmPopupView?.isFocusableInTouchMode = false
		confirmConsumePopup?.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
		hasShowingConfirmPopup = true


	}

	fun showConsumeAnimation() {
		// A ViewStub has a parent only until it is inflated, so this inflates the layout on the
		// first call only. Later calls reuse the stored binding.
		if (binding?.consumeAnimateLayoutVs?.parent != null) {
			consumeAnimateView = ActivityLiveConsumeAnimateLayoutBinding.bind(binding?.consumeAnimateLayoutVs?.inflate()!!)
		}
		consumeAnimateView?.consumePrice?.text = " -$coinsPerMin "
		consumeAnimateView?.consumeAnimateLayout?.visibility = View.VISIBLE
		consumeAnimateView?.consumeAnimateLayout
			?.animate()
			?.alpha(1.0f)
			?.setDuration(2000)
			?.setListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {}

				override fun onAnimationEnd(animation: Animator) {
					// Hiding is posted so that it runs after the listener returns instead of
					// inside the animator callback.
					consumeAnimateView?.consumeAnimateLayout?.post {
						consumeAnimateView?.consumeAnimateLayout?.visibility = View.GONE
						// The alpha is left just above zero, so the next animate() call to 1.0
						// fades in again rather than finishing at once.
						consumeAnimateView?.consumeAnimateLayout?.alpha = 0.01f

					}
					AppLogger.debug(tag, "onAnimationEnd: ")
				}

				override fun onAnimationEnd(
					animation: Animator,
					isReverse: Boolean
				) {
					AppLogger.debug(tag, "onAnimationEnd2: ")
					super.onAnimationEnd(animation, isReverse)
				}

				override fun onAnimationStart(
					animation: Animator,
					isReverse: Boolean
				) {
					super.onAnimationStart(animation, isReverse)


				}

				override fun onAnimationCancel(animation: Animator) {
					AppLogger.debug(tag, "onAnimationCancel: ")
				}

				override fun onAnimationRepeat(animation: Animator) {}
			})
			?.start()
	}

	/**
	 * Does nothing while hasUser is true. The exit code is stored so the popup's click handlers
	 * can read it later.
	 */
	fun showExitPopu(currentExit: Int) {
		if (!hasUser) {
			this.currentExit = currentExit
			if (exitPopup == null) {
				val view = LayoutInflater.from(this@LiveActivityMatchX).inflate(LiveR.layout.popu_exit_live, null)
				val exit = view.findViewById<TextView>(LiveR.id.exit)
				val ok = view.findViewById<TextView>(LiveR.id.ok)
				exit?.let {
					it.singleClick {
						onExitPopupExitClick(this@LiveActivityMatchX, it)
					}
				}
				ok?.let {
					it.singleClick {
						onExitPopupOkClick(this@LiveActivityMatchX, it)
					}
				}
				exitPopup = c_2.b(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					.preferredDirection(2)
					.view(view)
					.dismissIfOutsideTouch(true)
					.dimAmount(0.6f)
					.arrow(false)
					.animStyle(3)
					.onDismiss { onExitPopupDismiss() }
				view.findViewById<View>(LiveR.id.exit)?.let {
					it.singleClick {
						onExitPopupExitViewClick(this@LiveActivityMatchX, it)
					}
				}
			}
			// Showing a window on an activity that is finishing or destroyed fails, so both the
			// report and show() are skipped then.
			if (!isFinishing && !isDestroyed) {
				val logParams = JSONObject()
				try {
					logParams.put("page_url", "connecting")
					logParams.put("source_channel", PageKeys.matchX)
					logParams.put("roomid", currentData?.roomInfo?.roomId ?: "")
					logParams.put("author_id_str", currentData?.girlId ?: null)
					UiLogHandler.getInstance().reportTask(Tasks.STOP_CONNECTING_POP, logParams)
				} catch (e: Exception) {
					e.printStackTrace()
				}
				binding?.liveGiftBox?.let {
					exitPopup?.show(it)
				}
			}
		}
	}
	/**
	 * A followed state shows the unlike control, and any other state shows the like control.
	 */
	@Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("FOLLOW_EVENT")])
	fun showFollowState(followModel: FollowEvent) {
		if (followModel.isFollowed) {
			showUnLike()

		} else {
			showLike()

		}
	}

	/**
	 * Does nothing without currentData. A new window is created on every call.
	 */
	fun showFreeHintPopup() {
		if (currentData != null) {
			val data = CallPopupData()
			currentData?.let {
				data.bindVideoCall(it)
			}
			val window = PopupHelper.createMatchFreePopup(this, data, object : CallPopupListener {
				override fun onCancel() {
					// The field is cleared once the user answers, so it never holds a window that
					// has already closed.
					this@LiveActivityMatchX.showFreeHintPopupWindows = null
				}

				override fun onConfirm() {
					this@LiveActivityMatchX.showFreeHintPopupWindows = null
				}
			})
			showFreeHintPopupWindows = window
			// createMatchFreePopup may return null, and then nothing is shown.
			if (window != null) {
				try {
					// A failure while showing is reported to Bugly instead of crashing the
					// activity.
					window.showAtLocation(binding?.container, Gravity.CENTER, 0, 0)
				} catch (e: Throwable) {
					e.printStackTrace()
					CrashReport.postCatchedException(Throwable("LiveActivityMatchX showFreeHintPopup", e))

				}

			}
		}

	}
	companion object {
		val tag: String
			get() = TAG

	}
}
