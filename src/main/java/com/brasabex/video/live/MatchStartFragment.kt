/*
 * Gates entry to the match screen behind runtime permissions and reacts to a bus event about
 * used-up free matches. A click on the start container checks the permissions from
 * SystemUtil.requiredPermissions(). If any is denied, a full-screen request popup is shown, built
 * once and then reused; otherwise MatchActivity starts. When free times run out, a config flag
 * picks either a sharing popup or a local popup. Both lead either to a VIP purchase countdown or
 * to showBuyVipAndCoins, and the event is always reported as a task. The view binding lives in a
 * nullable field set in onCreateView, so view lookups use safe calls.
 */
package com.brasabex.video.live

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ShareHelper
import com.example.config.SystemUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.SkuModel
import com.example.config.singleClick
import com.example.config.BillingRepository
import com.example.match.hunt.MatchActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.FragmentMatchStartBinding
import com.tbruyelle.rxpermissions2.RxPermissions
import me.jessyan.autosize.utils.AutoSizeUtils
import com.zyyoona7.popup.EasyPopup
import app.analytics.LogKeys
import app.constants.EventTags
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys
import org.json.JSONObject

/**
 * 开始匹配的页面
 */
class MatchStartFragment : BasePayFragment() {
    /**
     * Null until onCreateView inflates the layout; code reads it only through binding, which stays
     * nullable.
     */
    private var _binding: FragmentMatchStartBinding? = null

    /**
     * Returns the nullable binding, so callers use safe calls, or !! where a view must exist (the
     * popup anchors).
     */
    private val binding get() = _binding

    /**
     * Read from arguments in onCreate; newInstance passes an empty bundle, so in that path both
     * stay null.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Created on the first showRequestPermission call and kept, so its click listeners are
     * attached only once.
     */
    var requestPermissionPopu: EasyPopup? = null
    /**
     * Evaluated once when the fragment is constructed; both the grant check and the RxPermissions
     * request use this same array.
     */
    private val REQUIRED_PERMISSIONS: Array<String> = SystemUtil.requiredPermissions()
    /**
     * Sent as page_url in the cancel-click log and in the TIMES_RUN_OUT_POP task report.
     */
    val PAGE_URL = "video_match"

    /**
     * Returns false at the first denied permission and true only when none is denied; an empty
     * array yields true. The context!! throws if the fragment is detached.
     */
    private fun isRequiredPermissionsGranted(): Boolean {
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission
                ) == PackageManager.PERMISSION_DENIED
            ) {
                return false
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, both params keep their null defaults.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentMatchStartBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.containerMatchStart?.let { root ->
            root.singleClick {
                // The check runs on every click, so permissions revoked while the app was in the
                // background show the request popup again.
                if (!isRequiredPermissionsGranted()) {
                    showRequestPermission()
                } else {
                    toMatch()
                }
            }
        }
    }

    override fun showError() {
    }

    /**
     * Delivered on the main thread for the SHOW_FREE_TIMES_FINISH tag; the String payload is not
     * read.
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [
            Tag("SHOW_FREE_TIMES_FINISH")
        ]
    )
    fun showFreeTimesFinish(arg: String) {
        // The flag picks the sharing popup branch or the locally built free_times_finish_pop
        // branch below.
        if (CommonConfig.getInstance().isSharePopupEnabled()) {
            activity?.let {
                ShareHelper.showSharingPopup(it, "", object : ShareHelper.SharingPopupListener {
                    override fun onPrimaryAction() {
                        // With no low-price VIP SKU, the else branch opens showBuyVipAndCoins
                        // directly. Otherwise the countdown popup is used, and its trailing lambda
                        // opens the same dialog with the same arguments.
                        val vipInfo: SkuModel? = PayUtils.findLowPriceVip()
                        if (vipInfo != null) {
                            ViewUtils.createBuyCountdownPopup(
                                activity!!,
                                vipInfo,
                                PAGE,
                                "-1",
                                object : BillingRepository.BuyCallBack {},
                                null,
                                PurchaseSourceKeys.vip,
                                null
                            ) {
                                val tv1 =
                                    resources.getString(R.string.Buy_Vip_And_Coins_tv11)
                                val tv2 =
                                    resources.getString(R.string.Buy_Vip_And_Coins_tv12)
                                showBuyVipAndCoins(
                                    0,0,
                                    tv1,
                                    tv2,
                                    "",
                                    "video_match_ranout",
                                    "0", "", "", "",
                                    0,
                                    privilegeType = VipPrivilegeKeys.unlimitedMatch,
                                )
                            }?.let {
                                // 17 is Android's Gravity.CENTER, so the popup is centered over
                                // matchStart; the !! throws if the view is already gone.
                                it.showAtLocation(binding?.matchStart!!, 17, 0, 0)
                            }
                        } else {
                            val tv1 = resources.getString(R.string.Buy_Vip_And_Coins_tv11)
                            val tv2 = resources.getString(R.string.Buy_Vip_And_Coins_tv12)

                            showBuyVipAndCoins(
                                0,0,
                                tv1,
                                tv2,
                                "",
                                "video_match_ranout",
                                "0", "", "", "",
                                0,
                                privilegeType = VipPrivilegeKeys.unlimitedMatch
                            )
                        }
                    }

                    override fun onSecondaryAction() {
                        // Posts the showMsgList tag so that subscribers elsewhere can switch to
                        // the message list.
                        RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
                    }
                })
            }
        } else {
            // Width is the screen width minus 30dp. For example, on a 1080px screen at density 3,
            // that is 1080 - 90 = 990px. Outside taps do not dismiss it.
            val builder = EasyPopup.create()
                .setContentView(
                    AppContextHolder.appContext, R.layout.free_times_finish_pop,
                    (CommonConfig.getInstance().getScreenWidth() - AutoSizeUtils.dp2px(AppContextHolder.appContext, 30f)), ViewGroup.LayoutParams.WRAP_CONTENT
                )
                .setFocusAndOutsideEnable(false)
                .setOnDismissListener { }
                .apply()

            // The ok view only dismisses the popup and logs nothing.
            val closeView = builder?.findViewById<View>(R.id.ok)
            closeView?.singleClick {
                builder?.dismiss()
            }

            val cancelView = builder?.findViewById<Button>(R.id.go_to_chat)
            val okView = builder?.findViewById<Button>(R.id.recharge)
            val tipView = builder?.findViewById<AppCompatTextView>(R.id.buy_number_et)
            // Replaces the layout's tip text with free_times_finish_pop_tv5.
            tipView?.text = resources.getString(R.string.free_times_finish_pop_tv5)
            // The click dismisses the popup, logs the click and then posts SHOW_MSG_LIST; a
            // logging exception is caught, so the post still runs.
            cancelView?.singleClick {
                builder?.dismiss()
                val json = JSONObject()
                try {
                    json.put(LogKeys.elementTypeKey(), "BUTTON")
                    json.put(LogKeys.elementNameKey(), "Cancel")
                    json.put(LogKeys.actionTypeKey(), "REDIRECT")
                    json.put("page_url", PAGE_URL)
                    json.put("task_name", "times_run_out_pop")
                    UiLogHandler.getInstance().reportClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
            }
            okView?.singleClick {
                builder?.dismiss()
                // buyType is set to vip only in this local-popup path; the sharing-popup path does
                // not set it.
                buyType = "vip"
                val vipInfo: SkuModel? = PayUtils.findLowPriceVip()
                if (vipInfo != null) {
                    ViewUtils.createBuyCountdownPopup(
                        activity!!,
                        vipInfo,
                        PAGE,
                        "-1",
                        object : BillingRepository.BuyCallBack {},
                        null,
                        PurchaseSourceKeys.vip,
                        null
                    ) {
                        val tv1 =
                            resources.getString(R.string.Buy_Vip_And_Coins_tv11)
                        val tv2 =
                            resources.getString(R.string.Buy_Vip_And_Coins_tv12)
                        showBuyVipAndCoins(
                            0,0,
                            tv1,
                            tv2,
                            "",
                            "video_match_ranout",
                            "0", "", "", "",
                            0,
                            privilegeType = VipPrivilegeKeys.unlimitedMatch,
                        )
                    }?.let {
                        it.showAtLocation(binding?.matchStart!!, 17, 0, 0)
                    }
                } else {
                    val tv1 = resources.getString(R.string.Buy_Vip_And_Coins_tv11)
                    val tv2 = resources.getString(R.string.Buy_Vip_And_Coins_tv12)

                    showBuyVipAndCoins(
                        0,0,
                        tv1,
                        tv2,
                        "",
                        "video_match_ranout",
                        "0", "", "", "",
                        0,
                        privilegeType = VipPrivilegeKeys.unlimitedMatch
                    )
                }
            }
            builder?.setOnDismissListener { }
            // Anchored below rootView; if rootView is null nothing is shown. Errors while showing
            // are printed instead of crashing.
            try {
                rootView?.let {
                    builder?.showAsDropDown(it, 0, 0)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Runs after either branch, so the task is reported whichever popup was chosen, even if
        // showing it failed.
        val json = JSONObject()
        try {
            json.put("page_url", PAGE_URL)
            UiLogHandler.getInstance().reportTask(Tasks.TIMES_RUN_OUT_POP, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the popup lazily on the first call, then shows it on every call.
     */
    fun showRequestPermission() {
        if (requestPermissionPopu == null) {
            requestPermissionPopu =  EasyPopup.create()
                .setContentView(
                    context, R.layout.request_permission_layout,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                .setOnDismissListener { }
                .setFocusAndOutsideEnable(false)
                .apply()

            requestPermissionPopu?.findViewById<View>(R.id.tip3)?.singleClick {
                // RxPermissions emits true only when every requested permission is granted, so
                // toMatch runs only then. The popup is dismissed in both cases.
                val rxPermission = RxPermissions(activity!!)
                rxPermission.request(*REQUIRED_PERMISSIONS)
                    .subscribe {
                        if (it) {
                            toMatch()
                        }
                        requestPermissionPopu?.dismiss()
                    }
            }
            // Dismisses without requesting, leaving the user on this page.
            requestPermissionPopu?.findViewById<View>(R.id.tip4)?.singleClick {
                requestPermissionPopu?.dismiss()
            }
        }

        // Posted to the container's message queue, so the popup is shown after the pending layout,
        // when matchStart can be used as an anchor.
        binding?.containerMatchStart?.post{
            requestPermissionPopu?.showAtLocation(binding?.matchStart!!, 17, 0, 0)
        }
    }

    /**
     * Starts MatchActivity with no extras; context!! throws if the fragment is detached.
     */
    fun toMatch() {
        val intent = Intent(context!!, MatchActivity::class.java)
        startActivity(intent)
    }

    companion object {

        /**
         * Creates a new instance of this fragment with an empty arguments bundle.
         */
        @JvmStatic
        fun newInstance(): MatchStartFragment {
            // The empty bundle gives arguments a non-null value, so onCreate reads both params as
            // null.
            val fragment = MatchStartFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
