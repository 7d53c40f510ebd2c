/*
 * Shows the match entry screen: an animated tap panel that, once permissions are granted, starts
 * the match activity with the chosen gender filter, alongside coin and free-match labels.
 * Lifecycle and visibility callbacks set isResume and isVisibleFlag, and openLive runs only while
 * both hold. openLive either shows the panel or, when the free-end time lies ahead and coins are
 * below coinThreshold, swaps in a lazily inflated free-end view with a FreeEndTimer countdown and
 * a recharge button. Methods subscribed to RxBus tags refresh the labels and can leave the
 * free-end view once coins rise above the threshold. Pausing or hiding stops the animation and,
 * when the camera view exists, disables the camera.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.LogKeys
import app.analytics.UserSession
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.StatusBarHelper
import com.example.config.ZegoEngineHolder
import com.example.config.ViewUtils
import com.example.config.BillingRepository
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.LayoutMatchXBinding
import com.brasabex.video.live.live.LiveActivityMatchX
import com.tbruyelle.rxpermissions2.RxPermissions
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.entity.ZegoCanvas
import com.zyyoona7.popup.EasyPopup
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import org.json.JSONException
import org.json.JSONObject

class MatchXFragment : BaseViewPagerFragment() {
    private val TAG = "MatchFragmentNew"
    val TAG2 = "homeLive"

    /**
     * Set by freeEndTimerStart and nulled by FreeEndTimer.onFinish; kept here so a new countdown
     * can cancel the previous one and onDestroy can cancel the running one.
     */
    internal var freeEndTimer: CountDownTimer? = null

    /**
     * Holds "male", "female" or "both"; changeGender picks the icon and label from it.
     */
    private var currentGender = "female"
    /**
     * Sent as the "data" extra when the match activity starts; holds "male", "female" or
     * "unlimited", where "unlimited" stands for the "both" choice.
     */
    var lastCurrentChose = "unlimited"
    private var _binding: LayoutMatchXBinding? = null
    /**
     * Null before onCreateView, so every access below goes through safe calls except
     * onActivityCreated.
     */
    private val binding get() = _binding

    /**
     * Refreshed on each openLive and each panel tap from the current permission state.
     */
    var hasPermission = false

    /**
     * Mirrors the last onFragmentVisibleChange value; together with isResume it decides whether
     * openLive may run.
     */
    private var isVisibleFlag = false
    private var isResume = false
    /**
     * Makes updateCoin clear the free-end state only once per rise above coinThreshold; it is
     * reset once coins drop back to or below the threshold.
     */
    private var isUpDateFreeUI = false
    private var animInited = false
    var engine: ZegoExpressEngine? = null
    var localCamera: ZegoCanvas? = null
    private fun checkOrRequestPermission(): Boolean {
        return context?.let { context ->
            SystemUtil.hasPermissions(context)
        } ?: false
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // Uses binding!!, so this assumes onCreateView has already produced the binding.
            StatusBarHelper.applyTopInset(it, binding!!.callHistoryIv)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // vsEndView and cl_free_end_root are reset because the free-end stub belongs to the new
        // binding and must be inflated again by showFreeEnd.
        _binding = LayoutMatchXBinding.inflate(inflater, container, false)
        vsEndView = null
        cl_free_end_root = null
        return binding?.root
    }

    /**
     * Always stops the SVGA animation; the camera is disabled only when the binding exposes a
     * camera view.
     */
    fun stopCamera() {
        pauseAnim()
        if (binding?.chatCamera == null) return

        ZegoEngineHolder.enableCamera(false)

    }

    companion object {
        @JvmStatic
        fun newInstance() : MatchXFragment {
            // Arguments are an empty Bundle, and onCreate reads nothing from them.
            return MatchXFragment().apply {
                arguments = Bundle().apply {}
            }
        }
    }


    fun openLive() {
        // Free matching has ended and the coins do not cover a match: show the free-end view instead
        if (CommonConfig.AccountManager.getInstance().freeEndTime > System.currentTimeMillis()) {
            if (CommonConfig.AccountManager.getInstance().coins < CommonConfig.AccountManager.getInstance().coinThreshold) {
                showFreeEnd()
                return
            }
        }
        // Reached when the free-end time has passed (freeEndTime of 0 included) or coins meet the
        // threshold; for example, a threshold of 60 with 60 coins skips the free-end view even
        // while its time lies ahead.
        cl_free_end_root?.visibility = View.GONE
        binding?.container?.visibility = View.VISIBLE
        // Restarts the tap animation from its first frame each time the panel is shown.
        showAnim()
        DebugLogger.debug(TAG2, "openLive: ")
        // Only records the permission state; requesting happens when the panel is tapped.
        hasPermission = checkOrRequestPermission()
    }

    /**
     * A visibility change acts only while resumed; otherwise onResume picks up the stored flag
     * later.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        isVisibleFlag = isVisible
        if (isResume) {
            if (isVisible) {
                openLive()
            } else {
                stopCamera()
            }
        }
    }

    override fun showError() {
    }

    override fun onDestroy() {
        // Cancelled first so no tick writes into the countdown label after teardown.
        freeEndTimer?.cancel()
        super.onDestroy()
        binding?.tapSvga?.stopAnimation()
        binding?.tapSvga?.clear()
    }

    override fun onPause() {
        super.onPause()
        stopCamera()
        isResume = false
    }

    override fun onResume() {
        // Set before the visibility check so that openLive, and any hideFreeEnd it leads to, see
        // the fragment as resumed.
        isResume = true
        if (isVisibleFlag) {
            openLive()
        }
        super.onResume()
    }

    /**
     * Launches the match activity, first asking for confirmation when the child-review setting is
     * on and the user is not adult-verified.
     */
    fun toLive() {
        val user = CommonConfig.AccountManager.getInstance()
        if (user.configData?.reviewForChild == true && !user.isAdultVerified) {
            activity?.let { fragmentActivity ->
                val msg = resources.getString(R.string.tips_18_years_old)
                val yes = resources.getString(R.string.ok)
                val no = resources.getString(R.string.cancel)
                // The confirm action repeats the direct launch path: it closes picture-in-picture,
                // records page names for logging, then starts the activity with lastCurrentChose.
                val popu = PopuWindowsHint.showTipPopup(fragmentActivity, "", msg, yes, no, {
                    RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
                    SensorLogReporter.setFirstPageName(UserSession.currentPage())
                    SensorLogReporter.setSecondPageName(UserSession.getPreviousPage())
                    SensorLogReporter.setTriggerPageDefault(UserSession.currentPage())
                    SensorLogReporter.setPreviousPageDefault(UserSession.getPreviousPage())
                    SensorLogReporter.setPreviousPageAlt(UserSession.getPreviousPage())
                    val intent = Intent(context, LiveActivityMatchX::class.java)
                    intent.putExtra("data", lastCurrentChose)
                    startActivity(intent)
                }, false, onCancel = { })
                fragmentActivity.window.decorView?.let { decorView ->
                    popu.show(decorView, fragmentActivity, "MatchXFragment toLive")
                }
                // Set as soon as the popup is shown, whether or not the user confirms.
                user.adultPopupShown = true
            }
        } else {
            RxBus.get().post("CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE", "")
            SensorLogReporter.setFirstPageName(UserSession.currentPage())
            SensorLogReporter.setSecondPageName(UserSession.getPreviousPage())
            SensorLogReporter.setTriggerPageDefault(UserSession.currentPage())
            SensorLogReporter.setPreviousPageDefault(UserSession.getPreviousPage())
            SensorLogReporter.setPreviousPageAlt(UserSession.getPreviousPage())
            val intent = Intent(context, LiveActivityMatchX::class.java)
            intent.putExtra("data", lastCurrentChose)
            startActivity(intent)
        }
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        binding?.coinsTv?.text = "${CommonConfig.AccountManager.getInstance().coins}"
        controlFreeLayoutUI()
        // Strictly greater: with a threshold of 60, 61 coins clear the free-end state and 60 coins
        // only reset the flag.
        if (CommonConfig.AccountManager.getInstance().coins > CommonConfig.AccountManager.getInstance().coinThreshold) {
            if (!isUpDateFreeUI) {
                // Zeroing freeEndTime lets the openLive called from hideFreeEnd skip the free-end
                // branch instead of showing it again.
                CommonConfig.AccountManager.getInstance().freeEndTime = 0
                hideFreeEnd()
                isUpDateFreeUI = true
            }
        } else {
            isUpDateFreeUI = false
        }
    }

    @Subscribe(tags = [Tag("UPDATE_VIP")], thread = EventThread.MAIN_THREAD)
    fun updateVip(msg: String?) {

    }


    @Subscribe(tags = [Tag("DESTROY_ENGINE")], thread = EventThread.MAIN_THREAD)
    fun engineDestroyed(msg: String) {
        ThreadUtil.runOnMainThreadDelayed({
            if (isVisibleFlag && isResume) {
                if (this@MatchXFragment.context == null) {
                    return@runOnMainThreadDelayed
                }
                openLive()
            }
        }, 500)
    }

    @Subscribe(tags = [Tag("UPDATE_MATCH_LEFT_COUNT")], thread = EventThread.MAIN_THREAD)
    fun updateFreeMatchLeftToday(count: Int?) {
        count?.let {
            binding?.freeMatchCountTv?.text = resources.getString(R.string.free_match_count, it)
        }
        controlFreeLayoutUI()
    }
    @Subscribe(tags = [Tag("REFRESH_MATCH_PER_COINS")], thread = EventThread.MAIN_THREAD)
    fun refreshMatchPerCoins(msg: String?) {
        binding?.maleCoinCount?.text = "${CommonConfig.AccountManager.getInstance().coinThreshold}"
        binding?.femaleCoinCount?.text = "${CommonConfig.AccountManager.getInstance().coinThreshold}"
        binding?.bothCoinCount?.text = "${CommonConfig.AccountManager.getInstance().coinThreshold}"
        binding?.chooseCoinCount?.text = "${CommonConfig.AccountManager.getInstance().coinThreshold}"

    }
    /**
     * Shows the free-match banner only when roomStatusData exists, both freeMatchDays and
     * freeMatchTimes are positive, and coins are below the threshold; otherwise it is hidden.
     */
    private fun controlFreeLayoutUI() {
        val user = CommonConfig.AccountManager.getInstance()
        if (user.roomStatusData != null && (user.roomStatusData?.freeMatchDays ?: 0) > 0 && (user.roomStatusData?.freeMatchTimes ?: 0) > 0 && user.coins < user.coinThreshold) {
            // The texts are filled only when the banner goes from hidden to visible; while it
            // stays visible, updateFreeMatchLeftToday keeps the count current.
            if (binding?.freeMatchLayout?.visibility != View.VISIBLE) {
                binding?.freeMatchCountTv?.text = resources.getString(R.string.free_match_count, user.roomStatusData?.freeMatchTimes?:0)
                binding?.freeMatchCountLeftTv?.text = resources.getString(R.string.free_match_count_left, user.roomStatusData?.freeMatchDays?:0)
                binding?.freeMatchLayout?.visibility = View.VISIBLE
            }
        } else {
            if (binding?.freeMatchLayout?.visibility != View.GONE) {
                binding?.freeMatchLayout?.visibility = View.GONE
            }
        }
    }

    private var tv_free_reset: TextView? = null
    private var cl_free_end_root: ConstraintLayout? = null
    private var tv_desc: TextView? = null
    private var iv_image: ImageView? = null
    /**
     * Internal so FreeEndTimer can write the remaining time into it.
     */
    internal var tv_free_count_down: TextView? = null
    private var tv_buy_vip: TextView? = null
    /**
     * Inflated stub root; null means the stub has not been inflated for the current binding.
     */
    private var vsEndView: View? = null

    /**
     * Replaces the tap panel with the free-end view. Its views are looked up once per inflation,
     * and the countdown runs only while freeEndTime lies ahead.
     */
    private fun showFreeEnd() {
        if (vsEndView == null) {
            vsEndView = binding?.vsEnd?.inflate()
            cl_free_end_root = vsEndView?.findViewById<ConstraintLayout?>(
                com.example.match.R.id.cl_free_end_root
            )
            tv_free_reset = vsEndView?.findViewById(com.example.match.R.id.tv_free_reset)
            iv_image = vsEndView?.findViewById(com.example.match.R.id.iv_image)
            tv_desc = vsEndView?.findViewById(com.example.match.R.id.tv_desc)
            tv_free_count_down = vsEndView?.findViewById(com.example.match.R.id.tv_free_count_down)
            tv_buy_vip = vsEndView?.findViewById(com.example.match.R.id.tv_buy_vip)
        }
        val endTime: Long = CommonConfig.AccountManager.getInstance().freeEndTime
        if (endTime > System.currentTimeMillis()) {
            tv_free_reset?.visibility = View.VISIBLE
            tv_free_count_down?.visibility = View.VISIBLE
            // The formatted end time is wrapped in a red font tag and the string is parsed as
            // HTML, so only the time is colored.
            tv_free_reset?.text =
                Html.fromHtml(
                    resources.getString(
                        R.string.fragment_video_chat_free_end_reset_desc,
                        "<font color='#FF4444'>" + TimeUtils.formatDateTimeMinutes(endTime) + "</font>"
                    )
                )
            iv_image?.setImageResource(R.drawable.video_chat_free_end_image)
            tv_desc?.text = resources.getString(R.string.fragment_video_chat_free_end_matchx_desc)
            // Checked again because time passes after the test above; for example, an endTime 90
            // 000 ms ahead starts a countdown of about 90 seconds.
            var leftTime = endTime - System.currentTimeMillis()
            if (leftTime > 0) {
                tv_free_count_down?.visibility = View.VISIBLE
                freeEndTimerStart(leftTime)
            } else {
                tv_free_count_down?.visibility = View.INVISIBLE
            }
        } else {
            tv_free_reset?.visibility = View.INVISIBLE
            tv_free_count_down?.visibility = View.INVISIBLE
        }
        // The root, the recharge button and the hidden panel are set on both branches, so the view
        // shows even when no countdown runs.
        cl_free_end_root?.visibility = View.VISIBLE

        tv_buy_vip?.visibility = View.VISIBLE
        tv_buy_vip?.text = resources.getString(R.string.matchx_end_recharge_text)
        // The button opens the same purchase popup as the coins layout.
        tv_buy_vip?.singleClick {
            showBuyPop()
        }
        binding?.container?.visibility = View.GONE

    }

    /**
     * Replaced on every showBuyPop call.
     */
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    private fun showBuyPop() {
        activity?.let { act ->
            SensorLogReporter.setSecondPageName(UserSession.getPreviousPage())
            SensorLogReporter.setFirstPageName(UserSession.currentPage())
            // Builds the purchase popup with empty callbacks, so nothing here reacts to a
            // purchase; coin changes come back through the "UPDATE_TASK" event.
            buyVipAndCoinPopup = ViewUtils.createBuyEasyPopup(
                act,
                UserSession.currentPage(),
                1,
                0,
                "",
                { },
                { },
                object : BillingRepository.BuyCallBack {},
                "",
                "",
                "",
                UserSession.getTriggerPage(),
                "",
                "",
                "",
                "",
                0,
            )
            try {
                // Shown at the bottom of the window only if the activity is neither finishing nor
                // destroyed; any exception while showing is printed and swallowed.
                act.takeIf { !it.isFinishing && !it.isDestroyed }?.let { actNonnull ->
                   buyVipAndCoinPopup?.showAtLocation(actNonnull.window.decorView, Gravity.BOTTOM, 0, 0)
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }
    private fun freeEndTimerStart(leftTime: Long) {
        // Cancelling first ensures only one timer writes the countdown label when showFreeEnd runs
        // again.
        freeEndTimer?.cancel()
        freeEndTimer = FreeEndTimer(leftTime, this)
        freeEndTimer?.start()
    }

    private fun hideFreeEnd() {
        // Does nothing while paused or hidden; the next openLive from onResume or a visibility
        // change decides what to show.
        if (!isResume || !isVisibleFlag) {
            return
        }
        cl_free_end_root?.visibility = View.GONE
        binding?.container?.visibility = View.VISIBLE
        // openLive re-runs the free-end check, which passes after updateCoin has zeroed
        // freeEndTime.
        openLive()
    }
    /**
     * Both isClick branches set the same visibility, and the chooser label always shows
     * coinThreshold.
     */
    private fun changeGender(isClick: Boolean) {
        if (isClick) {
            binding?.chooseGenderMoreIv?.visibility = View.GONE
            binding?.chooseGenderIv?.visibility = View.VISIBLE
            binding?.chooseCoinCount?.visibility = View.VISIBLE
        } else {
            binding?.chooseGenderMoreIv?.visibility = View.GONE
            binding?.chooseGenderIv?.visibility = View.VISIBLE
            binding?.chooseCoinCount?.visibility = View.VISIBLE
        }
        binding?.chooseCoinCount?.text = "${CommonConfig.AccountManager.getInstance().coinThreshold}"
        // Any value other than the three cases leaves the icon and text unchanged.
        when (currentGender) {
            "male" -> {
                binding?.chooseGenderIcon?.setImageResource(
                    R.drawable.icon_match_male
                )
                binding?.chooseGenderTv?.text =
                    resources.getString(R.string.popu_live_filter_tv4)
            }
            "female" -> {
                binding?.chooseGenderIcon?.setImageResource(
                    R.drawable.icon_match_female
                )
                binding?.chooseGenderTv?.text =
                    resources.getString(R.string.popu_live_filter_tv5)
            }
            "both" -> {
                binding?.chooseGenderIcon?.setImageResource(
                    R.drawable.icon_match_gender_both
                )
                binding?.chooseGenderTv?.text = resources
                    .getString(R.string.popu_live_filter_tv2)
            }
        }

    }


    var requestPermissionPopu: EasyPopup? = null

    /**
     * Builds the permission popup once and reuses it, then shows it centered over the panel while
     * the activity is alive; errors while showing are swallowed.
     */
    fun showRequestPermission() {
        if (requestPermissionPopu == null && context != null) {
            requestPermissionPopu = EasyPopup.create()
                .setContentView(
                    activity,
                    R.layout.request_permission_layout,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                .setFocusAndOutsideEnable(false).apply()
            // The tip3 button logs the click, then asks for the permissions; if they are granted
            // the popup closes, and if denied the app settings open with the popup still up.
            requestPermissionPopu?.findViewById<View?>(R.id.tip3)?.apply {
                singleClick {
                    activity?.let { act ->
                        try {
                            val jsonObject = JSONObject()
                            jsonObject.put(LogKeys.actionKey(), "allow_permission")
                            jsonObject.put(LogKeys.typeKey(), "BUTTON")
                            jsonObject.put(LogKeys.resultKey(), "CLOSE")
                            jsonObject.put("page_url", "permission")
                            UiLogHandler.getInstance().reportClick(jsonObject)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        RxPermissions(act)
                            .request(*SystemUtil.permissions)
                            .subscribe { granted: Boolean ->
                                try {
                                    val jsonObject = JSONObject()
                                    jsonObject.put("task_result", granted)
                                    UiLogHandler.getInstance()
                                        .reportTask(
                                            Tasks.REQUEST_PERMISSION,
                                            jsonObject,
                                        )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (granted) {
                                    requestPermissionPopu?.dismiss()
                                } else {
                                    context?.let {

                                        SystemUtil.openAppSettings(it)
                                    }
                                }
                            }
                    }
                }
            }
            // The tip4 button logs the click and only dismisses the popup.
            requestPermissionPopu?.findViewById<View?>(R.id.tip4)?.apply {
                singleClick {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put(LogKeys.actionKey(), "not_now")
                        jsonObject.put(LogKeys.typeKey(), "BUTTON")
                        jsonObject.put(LogKeys.resultKey(), "CLOSE")
                        jsonObject.put("page_url", "permission")
                        UiLogHandler.getInstance().reportClick(jsonObject)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    requestPermissionPopu?.dismiss()
                }

            }
        }
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { act ->
            try {
                binding?.container?.let {
                    requestPermissionPopu?.showAtLocation(it, Gravity.CENTER, 0, 0)
                }
            } catch (throwable: Throwable) {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // On first view creation, when the permission popup is enabled and permissions are
        // missing, a hint popup leads to the system request.
        if (CommonConfig.AccountManager.getInstance().isPermissionPopupEnabled) {
            if (context != null && !SystemUtil.hasPermissions(context!!)) {
                activity?.let { it ->
                    PopuWindowsHint.showPermissionPopup(it, {
                        val permissions = SystemUtil.permissions
                        // The request is skipped once the child fragment manager has saved state,
                        // since the request would have to attach to a fragment that is already
                        // saved.
                        if (context != null && !childFragmentManager.isStateSaved) {
                            RxPermissions(this@MatchXFragment)
                                .request(*permissions)
                                .subscribe { granted: Boolean ->
                                    if (!granted) {
                                        context?.let { context ->
                                            SystemUtil.openAppSettings(context)
                                        }
                                    }
                                }
                        }
                    })
                }
            }
        }
        // Each tap logs a "call" click and re-checks permissions; it starts the match when they
        // are granted, otherwise it shows the request popup.
        binding?.container?.singleClick {
            try {
                val jsonObject = JSONObject()
                jsonObject.put(LogKeys.actionKey(), "call")
                jsonObject.put(LogKeys.typeKey(), "BUTTON")
                jsonObject.put(
                    LogKeys.resultKey(),
                    "REDIRECT"
                )
                jsonObject.put("page_url", "call")
                UiLogHandler.getInstance().reportClick(jsonObject)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            hasPermission = checkOrRequestPermission()
            if (hasPermission) {
                toLive()
            } else {
                // Posted to the view's queue so the popup is shown after the current click
                // finishes.
                view.post {
                    showRequestPermission()
                }
            }
        }
        initView()
        initAnim()
    }

    private fun initAnim(){
        // Decoding happens asynchronously; the animation starts from frame 0 only after the asset
        // is parsed, and a failure leaves the panel without it.
        SVGAParser(this.context).decodeFromAssets("match_x.svga", object:SVGAParser.ParseCompletion{
            override fun onComplete(videoItem: SVGAVideoEntity) {
                binding?.tapSvga?.setVideoItem(videoItem)
                animInited = true
                showAnim()
            }

            override fun onError() {
                animInited = false
            }
        })
    }
    private fun initView() {
        val user = CommonConfig.AccountManager.getInstance()
        user.roomStatusData?.let { config ->
            val layoutParams = binding?.layerIv?.layoutParams as? ConstraintLayout.LayoutParams
            // Picks the layer image and height: safeUser with indiaRelatedUser gives the India
            // image at 350 dp; safeUser alone gives the ad image at 240 dp; otherwise the normal
            // image at 240 dp.
            if (config.safeUser == true) {
                if (user.configData?.indiaRelatedUser == true) {
                    binding?.layerIv?.setImageResource(R.drawable.match_users_layer_india)
                    layoutParams?.height = DensityUtils.dpToPx(350f)
                } else {
                    binding?.layerIv?.setImageResource(R.drawable.match_users_layer_ad)
                    layoutParams?.height = DensityUtils.dpToPx(240f)
                }
            } else {
                binding?.layerIv?.setImageResource(R.drawable.match_users_layer_normal)
                layoutParams?.height = DensityUtils.dpToPx(240f)
            }
            // Assigning the params back applies the new height to the view.
            layoutParams?.let { params -> binding?.layerIv?.layoutParams = params }
        }
        changeGender(false)
        binding?.coinsTv?.text = "${user.coins}"
        controlFreeLayoutUI()
        binding?.maleCoinCount?.text = "${user.coinThreshold}"
        binding?.femaleCoinCount?.text = "${user.coinThreshold}"
        binding?.bothCoinCount?.text = "${user.coinThreshold}"
        // This follows currentGender, so launching before any pick sends the gender the label shows.
        lastCurrentChose = if (currentGender == "both") "unlimited" else currentGender
        // Toggles the gender options and their mask together; tapping the mask closes both.
        binding?.genderChooseLayout?.singleClick {
            if (binding?.genderOptionLayout?.visibility == View.VISIBLE) {
                binding?.genderOptionLayout?.visibility = View.GONE
                binding?.chooseMask?.visibility = View.GONE
            } else {
                binding?.genderOptionLayout?.visibility = View.VISIBLE
                binding?.chooseMask?.visibility = View.VISIBLE
            }
        }
        binding?.chooseMask?.singleClick {
            binding?.genderOptionLayout?.visibility = View.GONE
            binding?.chooseMask?.visibility = View.GONE
        }
        // Each option sets both the sent filter and the displayed gender, then closes the options.
        binding?.maleLayout?.singleClick {
            lastCurrentChose = "male"
            currentGender = "male"
            changeGender(true)
            binding?.genderOptionLayout?.visibility = View.GONE
            binding?.chooseMask?.visibility = View.GONE
        }
        binding?.femaleLayout?.singleClick {
            lastCurrentChose = "female"
            currentGender = "female"
            changeGender(true)
            binding?.genderOptionLayout?.visibility = View.GONE
            binding?.chooseMask?.visibility = View.GONE
        }
        // The "both" choice is sent as "unlimited".
        binding?.bothLayout?.singleClick {
            lastCurrentChose = "unlimited"
            currentGender = "both"
            changeGender(true)
            binding?.genderOptionLayout?.visibility = View.GONE
            binding?.chooseMask?.visibility = View.GONE
        }
        // Opens the same purchase popup as the free-end recharge button.
        binding?.coinsLayout?.singleClick {
            showBuyPop()
        }
    }
    private fun pauseAnim(){
        binding?.tapSvga?.stopAnimation()
    }
    private fun showAnim(){
        // Jumps to the first frame and plays, so every call restarts the animation.
        binding?.tapSvga?.stepToFrame(0, true)
    }
}
