/*
 * Hosts a Compose task list inside this fragment's view and loads the tasks through the view
 * model. Button presses become a reward claim, an outfit explanation popup, a link navigation or a
 * coin recharge dialog. The title and divider show only when the parent fragment is
 * WealthLevelRulesBottomSheetDialog; otherwise they are hidden and a solid background is painted.
 * Page names captured in onViewCreated are written back into SensorLogReporter before the link and
 * purchase paths, so those events carry the task page as first page and the earlier page as
 * second. Reward dialogs come from a view model flow, and a BUY_PRODUCT_SUCCESS bus event reloads
 * the list.
 */
package com.example.other.wealthlevel.leveltask

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.other.databinding.FragmentWealthLevelTaskBinding
import com.example.other.wealthlevel.WealthLevelRulesBottomSheetDialog
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.ClaimStates
import app.constants.RewardTypes
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import org.json.JSONObject

/**
 * fromLive decides what happens after a task link is opened: dismiss the parent bottom sheet, or
 * finish the host activity.
 */
class WealthLevelTaskFragment : BaseJavisFragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView, so every access goes through the
     * nullable getter and is skipped once the view is gone.
     */
    private var _binding: FragmentWealthLevelTaskBinding? = null
    private val binding get() = _binding
    /**
     * Read from ARG_TYPE in onCreate and stays false when the fragment has no arguments.
     */
    var fromLive = false
    private val PAGE_URL = "task"
    private var rechargePreviousPage = ""
    /**
     * First page name captured in onViewCreated and later set as the second page name, so the page
     * seen before the task page moves one slot back while the task page becomes first.
     */
    private var rechargeTriggerPage = ""
    internal val viewModel: WealthLevelTaskViewModel by viewModels()

    /**
     * Page names are updated even when the fragment is detached, but the recharge dialog opens
     * only while an activity is attached.
     */
    fun buyCoins(btnStr: String, buyReason: String) {
        SensorLogReporter.setSecondPageName(rechargeTriggerPage)
        SensorLogReporter.setFirstPageName(UserSession.getTaskPageName())
        val activity = activity
        activity?.let {
            ViewUtils.showRechargeDialog(
                1, 0, btnStr, "", "", buyReason, "0", "", "", "",
                0, true, null, it, PAGE_URL
            )
        }
    }

    /**
     * Rewrites the page names for the VIP flow, then starts AddVipActivity with buyReason under
     * PARAMS_ARG1.
     */
    fun buyVip(btnStr: String, buyReason: String) {
        SensorLogReporter.setSecondPageName(UserSession.getTaskPageName())
        SensorLogReporter.setFirstPageName(UserSession.vipPageName())
        val intent = Intent(context, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG1", buyReason)
        startActivity(intent)
    }

    companion object {
        const val ARG_TYPE = "ARG_TYPE"
        /**
         * Storing the flag in the arguments bundle rather than a field lets the framework restore
         * it when the fragment is recreated.
         */
        fun newInstance(fromLive: Boolean): WealthLevelTaskFragment {
            val fragment = WealthLevelTaskFragment()
            val args = Bundle()
            args.putBoolean(ARG_TYPE, fromLive)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fromLive = it.getBoolean(ARG_TYPE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentWealthLevelTaskBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = parentFragment
        binding?.apply {
            // The title bar and divider only make sense inside the rules bottom sheet; embedded
            // elsewhere, the list gets its own opaque background instead.
            if (fragment is WealthLevelRulesBottomSheetDialog) {
                titleCl.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
            } else {
                titleCl.visibility = View.GONE
                line.visibility = View.GONE
                taskBg.setBackgroundColor(Color.parseColor("#FF29132A"))
            }
        }


        // Captured once at view creation, before any click below overwrites SensorLogReporter.
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()

        // Built in code and appended to nestedScroll, so the Compose list scrolls inside the XML
        // layout.
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                TaskListScreen(
                    Modifier,
                    viewModel = viewModel,
                    onBtnClick = { taskItem ->
                        if (taskItem != null) {
                            // A task waiting to be claimed is logged, then handed to initClaim.
                            if (taskItem.status == ClaimStates.getWaitClaim()) {
                                val obj = JSONObject()
                                try {
                                    obj.put(LogKeys.getTaskNameKey(), taskItem.taskTitle)
                                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.claim_leveltask_reward, obj)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                viewModel.initClaim(taskItem)
                            } else if (taskItem.status == ClaimStates.getActivited()){
                                activity?.let {
                                    // The loop keeps the last avatar frame or ride reward; for
                                    // example, rewards [frame 12, ride 7] end with id 7 and type
                                    // ride. A null reward value gives -1, which skips the popup.
                                    var id = -1
                                    var type = ""
                                    taskItem.rewardDisplay?.forEach { display ->
                                        if (display.rewardType == RewardTypes.getAvatarFrame() || display.rewardType == RewardTypes.getRide()){
                                            id = display.rewardValue?.toInt() ?: -1
                                            type = display.rewardType ?: ""
                                        }
                                    }

                                    // Only when a frame or ride reward was found does the popup
                                    // show, anchored on taskBg; otherwise the task's uri is used,
                                    // and with no uri the press does nothing.
                                    if (id != -1 && type.isNotEmpty()) {
                                        val popu = PopuWindowsHint.createOutfitExplanationPopu(it, id, type)
                                        binding?.taskBg?.let { taskBg ->
                                            popu?.showPopup(taskBg, it, "OutfitExplanationPopup")
                                        }
                                    } else {
                                        // Tasks with a link are logged as click_leveltask before
                                        // navigation.
                                        if (!taskItem.uri.isNullOrEmpty()) {
                                            val obj = JSONObject()
                                            try {
                                                obj.put(LogKeys.getTaskNameKey(), taskItem.taskTitle)
                                                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_leveltask, obj)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }

                                            // From live, only uris containing buyPopWindow are
                                            // opened here; other uris are just logged. Either way
                                            // the parent rules sheet is dismissed.
                                            if (fromLive) {
                                                if (taskItem.uri!!.contains("buyPopWindow")) {
                                                    SensorLogReporter.setSecondPageName(rechargeTriggerPage)
                                                    SensorLogReporter.setFirstPageName(UserSession.getTaskPageName())
                                                    // The recharge reason is set before handleLinkClick
                                                    // so a purchase started from the link is attributed
                                                    // to reward_task; productMinPrice falls back to 0.0.
                                                    CommonConfig.getInstance().setRechargeReason("reward_task")
                                                    LinkClickUtils.handleLinkClick(
                                                        "",
                                                        taskItem.uri!!,
                                                        false,
                                                        taskItem.productMinPrice ?: 0.0,
                                                        null,
                                                        UserSession.getTaskPageName()
                                                    )
                                                }
                                                fragment?.let { parent ->
                                                    if (parent is WealthLevelRulesBottomSheetDialog) {
                                                        parent.dismiss()
                                                    }
                                                }
                                            } else {
                                                SensorLogReporter.setSecondPageName(rechargeTriggerPage)
                                                SensorLogReporter.setFirstPageName(UserSession.getTaskPageName())
                                                CommonConfig.getInstance().setRechargeReason("reward_task")
                                                LinkClickUtils.handleLinkClick(
                                                    "",
                                                    taskItem.uri!!,
                                                    false,
                                                    taskItem.productMinPrice ?: 0.0,
                                                    null,
                                                    UserSession.getTaskPageName()
                                                )
                                            }

                                            // Outside live, a non-purchase link leaves the task
                                            // page by finishing the host activity, while a
                                            // buyPopWindow link keeps it open so the purchase
                                            // popup stays over it.
                                            if (taskItem.uri!!.contains("buyPopWindow")) {}
                                            else {
                                                if (!fromLive) {
                                                    activity?.finish()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A press with no task item is treated as the weekly task: it is
                            // logged under WeeklyTask and opens the coin recharge dialog.
                            val obj = JSONObject()
                            try {
                                obj.put(LogKeys.getTaskNameKey(),"WeeklyTask")
                                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_leveltask, obj)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            buyCoins("","reward_task")
                        }
                    }
                )
            }
        }

        // Loads the list with the same fromLive flag that the updateCoin reload uses.
        viewModel.initLoad(fromLive)
        binding?.nestedScroll?.addView(composeView)

        // Collection is tied to the view lifecycle and suspends while below STARTED, so reward
        // dialogs are not shown while the view is stopped. Each emitted pair builds a new
        // ClaimTaskRewardDialog.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.showDialogFlow.collect { (currentItem,rewardItem) ->
                val dialog = ClaimTaskRewardDialog(currentItem,rewardItem)
                dialog.show(this@WealthLevelTaskFragment)
            }
        }

    }

    /**
     * After a successful purchase the list is reloaded with the current fromLive flag; the event
     * string is ignored.
     */
    @Subscribe(tags = [Tag("BUY_PRODUCT_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(str: String) {
        viewModel.initLoad(fromLive)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        _binding = null
    }

}
