/*
 * Runs the live-chat entry page, which shows either a local camera preview under a looping
 * "connecting" animation or, while the account's free-end time is still ahead, a countdown panel
 * in its place. Pager visibility and the fragment lifecycle together decide when openLive starts
 * the preview and when stopCamera turns the camera off, using the shared flags isResume and
 * isVisibleChangeStop. Tapping the preview logs a click and then opens LiveActivity, or shows a
 * permission popup if permissions are missing. A FreeEndTimer counts the free-end time down each
 * second and, when it finishes, returns to the preview through hideFreeEnd. RxBus events for a VIP
 * update or engine destruction re-enter that same path.
 */
package com.brasabex.video.live

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieDrawable
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.ViewUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.setClickInterval
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.FragmentLiveChatStartBinding
import com.brasabex.video.live.live.LiveActivity
import app.analytics.LogKeys
import app.analytics.UserSession
import com.tbruyelle.rxpermissions2.RxPermissions
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import com.zyyoona7.popup.EasyPopup
import org.json.JSONException
import org.json.JSONObject

class LiveChatStartFragment : BaseViewPagerFragment() {


    /**
     * Root of the inflated vsEnd stub. A null value means showFreeEnd has not inflated it yet, so
     * the stub is inflated once and the child views below are looked up once. It is reset in
     * onDestroyView so that a new view's stub gets inflated.
     */
    private var vsEndView: View? = null

    private var cl_free_end_root: ConstraintLayout? = null
    private var tv_free_reset: TextView? = null
    private var iv_image: ImageView? = null
    private var tv_desc: TextView? = null
    private var tv_free_count_down: TextView? = null
    private var tv_buy_vip: TextView? = null

    /**
     * Ticks every 1000 ms and writes the remaining time into tv_free_count_down. For 90,000 ms it
     * ticks about 90 times and then calls onFinish, which hides the panel and drops the reference
     * held by the fragment.
     */
    inner class FreeEndTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_free_count_down?.text = TimeUtils.formatTimeSpaced(millisUntilFinished)
        }

        override fun onFinish() {
            hideFreeEnd()
            freeEndTimer = null
        }
    }

    /**
     * Holds at most one running timer, because freeEndTimerStart cancels the old one before
     * replacing it. onDestroy also cancels it.
     */
    private var freeEndTimer: CountDownTimer? = null

    private val TAG = "LiveChatStartFragment"
    private var _binding: FragmentLiveChatStartBinding? = null
    private var param1: String? = null
    private var param2: String? = null

    /**
     * True when the last pager visibility change stopped the camera. It starts true, so the first
     * onResume does not open the preview until the page is reported visible. onResume, hideFreeEnd
     * and engineDestroyed only reopen the preview while it is false.
     */
    private var isVisibleChangeStop = true
    /**
     * True between onResume and onPause. Visibility changes are ignored while it is false.
     */
    private var isResume = false

    private val binding get() = _binding


    var engine: ZegoExpressEngine? = null

    /**
     * Canvas wrapping chatCamera. It is created lazily in openCamera and reused, and it is cleared
     * in onDestroyView because it refers to the old view.
     */
    var localCamera: ZegoCanvas? = null


    /**
     * Last result of checkOrRequestPermission, refreshed by openLive and by each tap on the
     * container.
     */
    var hasPermission = false

    /**
     * Built on the first call to showRequestPermission and reused after that.
     */
    var requestPermissionPopu: EasyPopup? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLiveChatStartBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        vsEndView = null
        localCamera = null
    }

    override fun onDestroy() {
        freeEndTimer?.cancel()
        super.onDestroy()
    }

    override fun showError() {
    }


    /**
     * Visibility drives the camera only while the fragment is resumed. While it is paused the flag
     * keeps its last value, and onResume uses that value to decide whether to reopen.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isResume) {
            if (isVisible) {
                openLive()
                isVisibleChangeStop = false
            } else {
                stopCamera()
                isVisibleChangeStop = true
            }
        }
    }


    override fun onPause() {
        super.onPause()
        stopCamera()
        isResume = false
    }

    /**
     * isResume is set before openLive runs, so that a hideFreeEnd triggered from openLive's path
     * sees the fragment as resumed.
     */
    override fun onResume() {
        isResume = true
        if (!isVisibleChangeStop) {
            openLive()
        }
        super.onResume()
    }

    /**
     * Despite its name, this only checks the permissions and never requests them. It returns false
     * when the fragment is detached.
     */
    private fun checkOrRequestPermission(): Boolean {
        return context?.let {
            SystemUtil.hasPermissions(it)
        } ?: false
    }

    /**
     * If freeEndTime is in the future, for example now + 60,000 ms, the method shows the free-end
     * panel and returns without touching the camera. With freeEndTime at 0 it hides the panel,
     * starts the animation and opens the camera only when permissions are granted. Without
     * permissions the animation runs with no preview until the user taps the container.
     */
    fun openLive() {
        if (CommonConfig.AccountManager.getInstance().freeEndTime > System.currentTimeMillis()) {
            showFreeEnd()
            return
        }

        cl_free_end_root?.visibility = View.GONE
        binding?.container?.visibility = View.VISIBLE
        binding?.connecting?.playAnimation()
        binding?.connecting?.repeatCount = LottieDrawable.INFINITE

        DebugLogger.debug(TAG2, "openLive: ")
        hasPermission = checkOrRequestPermission()
        if (hasPermission) {
            openCamera()
        }
    }

    fun openCamera() {
        // The method returns early when no view exists, which can happen if a visibility change or
        // bus event arrives before onCreateView or after the view is gone.
        if (binding?.chatCamera == null) {
            return
        }
        binding?.chatCamera?.visibility = View.VISIBLE
        if (localCamera == null) {
            localCamera = ZegoCanvas(binding?.chatCamera!!)
            localCamera?.viewMode = ZegoViewMode.ASPECT_FILL
        }
        // The preview is started on every call, even when the canvas already existed, because
        // stopCamera only disabled the camera.
        ZegoEngineHolder.startPreviewMain(localCamera)
        binding?.chatTip1?.setTextColor(resources.getColor(R.color.white))
    }

    /**
     * The animation is cancelled first. The camera is disabled only when a preview view exists.
     */
    fun stopCamera() {
        binding?.connecting?.cancelAnimation()
        if (binding?.chatCamera == null) {
            return
        }
        ZegoEngineHolder.enableCamera(false)
    }


    companion object {
        @JvmStatic
        fun newInstance() =
            LiveChatStartFragment().apply {
                // An empty bundle means onCreate reads null for both params.
                arguments = Bundle()
            }
    }

    val TAG2 = "homeLive"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the account needs a permission check, permissions are requested as soon as the view
        // exists. A denial sends the user to the app settings.
        if (CommonConfig.AccountManager.getInstance().needsPermissionCheck()) {
            RxPermissions(this).request(*SystemUtil.permissions()).subscribe {
                if (!it) {
                    context?.let {
                        SystemUtil.openAppSettings(it)
                    }
                }
            }
        }

        // The click is logged before anything else, and the permission state is re-read because
        // the user may have changed it outside the app. The popup is posted to the view's queue,
        // so it is shown after the current click handling finishes.
        binding?.container?.setClickInterval {
            val jsonObj = JSONObject()
            try {
                jsonObj.put(LogKeys.actionKey(), "call")
                jsonObj.put(LogKeys.elementKey(), "BUTTON")
                jsonObj.put(LogKeys.clickKey(), "REDIRECT")
                jsonObj.put("page_url", "call")
                UiLogHandler.getInstance().reportClick(jsonObj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            hasPermission = checkOrRequestPermission()
            if (hasPermission) {
                toLive()
            } else {
                view.post {
                    showRequestPermission()
                }
            }
        }
    }

    /**
     * The popup is built once. tip3 logs the tap, requests the permissions and reports the result.
     * A grant starts the preview and dismisses the popup, while a denial opens the app settings
     * and leaves the popup showing. tip4 logs the tap and dismisses the popup.
     */
    fun showRequestPermission() {
        if (requestPermissionPopu == null && context != null) {
            requestPermissionPopu =
                EasyPopup.create()
                    .setContentView(
                        activity,
                        R.layout.request_permission_layout,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    .setFocusAndOutsideEnable(false)
                    .apply()
            requestPermissionPopu?.findViewById<View>(R.id.tip3)?.setClickInterval {
                activity?.let { activity ->
                    val jsonObj = JSONObject()
                    try {
                        jsonObj.put(LogKeys.actionKey(), "allow_permission")
                        jsonObj.put(LogKeys.elementKey(), "BUTTON")
                        jsonObj.put(LogKeys.clickKey(), "CLOSE")
                        jsonObj.put("page_url", "permission")
                        UiLogHandler.getInstance().reportClick(jsonObj)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    RxPermissions(activity).request(*SystemUtil.permissions())
                        .subscribe { permits ->
                            val jsonObj = JSONObject()
                            try {
                                jsonObj.put("task_result", permits)
                                UiLogHandler.getInstance().reportTask(
                                    SensorsLogConst.Tasks.REQUEST_PERMISSION,
                                    jsonObj
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (permits) {
                                openCamera()
                                requestPermissionPopu?.dismiss()
                            } else {
                                context?.let { SystemUtil.openAppSettings(it) }
                            }
                        }
                }
            }
            requestPermissionPopu?.findViewById<View>(R.id.tip4)?.setClickInterval {
                val jsonObj = JSONObject()
                try {
                    jsonObj.put(LogKeys.actionKey(), "not_now")
                    jsonObj.put(LogKeys.elementKey(), "BUTTON")
                    jsonObj.put(LogKeys.clickKey(), "CLOSE")
                    jsonObj.put("page_url", "permission")
                    UiLogHandler.getInstance().reportClick(jsonObj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                requestPermissionPopu?.dismiss()
            }
        }

        // The popup is shown only while the activity is neither finishing nor destroyed, and any
        // error from showAtLocation is swallowed.
        activity?.let { act ->
            if (!act.isFinishing && !act.isDestroyed) {
                try {
                    binding?.container?.let { container ->
                        requestPermissionPopu?.showAtLocation(
                            container,
                            Gravity.CENTER,
                            0,
                            0
                        )
                    }
                } catch (e: Throwable) {
                }
            }
        }


    }

    /**
     * The event that closes the picture-in-picture room is posted first. The page names are then
     * recorded for the sensor log before LiveActivity starts with lastCurrentChose as its "data"
     * extra.
     */
    fun toLive() {
        RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
        SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())
        SensorLogReporter.setSecondPageName(UserSession.parentPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.getCurrentPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.parentPageName())
        SensorLogReporter.setPreviousPageAlt(UserSession.fallbackPageName())

        val intent = Intent(context, LiveActivity::class.java)
        intent.putExtra("data", lastCurrentChose)

        startActivity(intent)
    }

    var lastCurrentChose = "unlimited"

    /**
     * The parameter is the total remaining time and is passed as millisInFuture, while the tick
     * stays at 1000 ms.
     */
    private fun freeEndTimerStart(countDownInterval: Long) {
        freeEndTimer?.cancel()
        freeEndTimer = FreeEndTimer(countDownInterval)
        freeEndTimer?.start()
    }


    /**
     * Fills and shows the free-end panel. When the end time is ahead, the reset text puts the end
     * time in red through HTML, and a timer starts for the remaining milliseconds. For example,
     * endTime = now + 3,600,000 runs a one-hour countdown. The panel then replaces the preview
     * container.
     */
    private fun showFreeEnd() {
        if (vsEndView == null) {
            vsEndView = binding?.vsEnd?.inflate()
            cl_free_end_root = vsEndView?.findViewById<ConstraintLayout>(com.example.match.R.id.cl_free_end_root)
            tv_free_reset = vsEndView?.findViewById<TextView>(com.example.match.R.id.tv_free_reset)
            iv_image = vsEndView?.findViewById<ImageView>(com.example.match.R.id.iv_image)
            tv_desc = vsEndView?.findViewById<TextView>(com.example.match.R.id.tv_desc)

            tv_free_count_down = vsEndView?.findViewById<TextView>(com.example.match.R.id.tv_free_count_down)

            tv_buy_vip = vsEndView?.findViewById<TextView>(com.example.match.R.id.tv_buy_vip)
        }

        val endTime = CommonConfig.AccountManager.getInstance().freeEndTime
        if (endTime > System.currentTimeMillis()) {
            tv_free_reset?.visibility = View.VISIBLE
            tv_free_count_down?.visibility = View.VISIBLE
            tv_buy_vip?.visibility = View.VISIBLE
            val resetText = "<font color='#FF4444'>" + TimeUtils.formatDateTimeMinutes(endTime) + "</font>"
            tv_free_reset?.text = Html.fromHtml(resources.getString(R.string.fragment_video_chat_free_end_reset_desc, resetText))
            iv_image?.setImageResource(R.drawable.video_chat_free_end_image)
            tv_desc?.text = resources.getString(R.string.fragment_video_chat_free_end_desc)
            // The remaining time is recomputed because the clock has moved since the check above.
            // If it has reached zero or below, the countdown stays hidden and no timer starts.
            val countDownInterval = endTime - System.currentTimeMillis()
            if (countDownInterval > 0) {
                tv_free_count_down?.visibility = View.VISIBLE
                freeEndTimerStart(countDownInterval)
            } else {
                tv_free_count_down?.visibility = View.INVISIBLE
            }
        } else {
            tv_free_reset?.visibility = View.INVISIBLE
            tv_free_count_down?.visibility = View.INVISIBLE
            tv_buy_vip?.visibility = View.INVISIBLE
        }
        // This overrides the buy-VIP visibility set in both branches above, so only VIP status
        // decides whether the button shows.
        if (CommonConfig.AccountManager.getInstance().isVip) {
            tv_buy_vip?.visibility = View.INVISIBLE
        } else {
            tv_buy_vip?.visibility = View.VISIBLE
        }
        cl_free_end_root?.visibility = View.VISIBLE
        tv_buy_vip?.setClickInterval {
            // An empty string is used for each title when the activity is gone by the time the
            // button is tapped.
            activity?.let { ViewUtils.openVipPage(it, PAGE, activity?.getString(R.string.video_chat_become_vip) ?: "", activity?.getString(R.string.fragment_swipe_card_become_vip) ?: "") }
        }
        // Hiding the container makes the panel replace the preview and its animation.
        binding?.container?.visibility = View.GONE
    }

    /**
     * Called when the timer finishes and on a VIP update, and it acts only while the page is
     * resumed and visible. openLive checks freeEndTime again, so if the end time is still ahead
     * the panel comes straight back.
     */
    fun hideFreeEnd() {
        if (isResume && !isVisibleChangeStop) {
            cl_free_end_root?.visibility = View.GONE
            binding?.container?.visibility = View.VISIBLE
            openLive()
        }
    }


    //发现是否有vip到账了
    @Subscribe(tags = [Tag("UPDATE_VIP")], thread = EventThread.MAIN_THREAD)
    fun updateVip(action: String) {
        // Zeroing the end time makes openLive's check fail, so hideFreeEnd leads to the preview
        // path.
        CommonConfig.AccountManager.getInstance().freeEndTime = 0L
        hideFreeEnd()
    }

    @Subscribe(tags = [Tag("DESTROY_ENGINE")], thread = EventThread.MAIN_THREAD)
    fun engineDestroyed(action: String) {
        // The state is checked when the 500 ms delay runs out, because the page may have been
        // paused, hidden or detached during the wait.
        ThreadUtil.runOnMainThreadDelayed({
            if (isResume && !isVisibleChangeStop && context != null) {
                openLive()
            }
        }, 500)
    }
}
