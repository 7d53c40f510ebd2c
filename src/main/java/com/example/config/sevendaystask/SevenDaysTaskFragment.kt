/*
 * Shows a seven-day task list from the API as up to two day sections, each a card with a day
 * label, an optional description and a RecyclerView of tasks, appended to the binding's taskLl
 * container. newInstance stores a boolean in the arguments, and onCreate reads it into buttonType,
 * which decides whether taps on task items act or only show a toast. A tap is routed by task
 * state: unfinished opens a start popup that posts RxBus tab events or opens AddActivity and then
 * finishes the activity; finished logs an analytics event and requests the reward; unstarted shows
 * a toast.
 */
package com.example.config.sevendaystask

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogKeys
import app.constants.PageNames
import app.constants.EventTags
import app.constants.ReceiveStatusKeys
import constants.TabIndexes
import app.constants.TabNameKeys
import app.network.ApiProvider
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.ToastUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.coin.AddActivity
import com.example.config.databinding.FragmentSevenDaysTaskBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.TaskItemList
import com.example.config.model.TaskListBean
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class SevenDaysTaskFragment : BaseJavisFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    private var _binding: FragmentSevenDaysTaskBinding? = null


    /**
     * Nullable getter, so every use below goes through safe calls or an explicit non-null
     * assertion.
     */
    private val binding get() = _binding

    /**
     * Holds the task list and reward subscriptions; clear() disposes them but keeps the container
     * usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // Key under which newInstance stores the flag and onCreate reads it back.
        val PARAMS_TYPE = "PARAMS_TYPE"

        @JvmStatic
        fun newInstance(buttonType: Boolean): SevenDaysTaskFragment {
            val fragment = SevenDaysTaskFragment()
            val bundle = Bundle()
            bundle.putBoolean(PARAMS_TYPE, buttonType)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * True lets item child clicks reach onTaskItemClick; false turns every such click into a
     * toast.
     */
    var buttonType: Boolean = false
        set(value) {
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give false, so clicks are disabled unless newInstance passed true.
        buttonType = arguments?.getBoolean (PARAMS_TYPE)?:false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentSevenDaysTaskBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing pending requests stops their callbacks from running against a view that no
        // longer exists.
        disposables.clear()
        _binding = null
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The list is fetched on the io scheduler and delivered on the main thread, where the
        // views below are inflated; on error nothing is added.
        disposables.add(ApiProvider.getApi()
            .taskList
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ taskListBean ->
                taskListBean?.apply {
                    // A section is built only when its list has items; if both lists are empty the
                    // container stays empty.
                    if (!newcomerTaskList.isNullOrEmpty()){
                        val newcomerView = LayoutInflater.from(context).inflate(R.layout.layout_seven_days_task_item, null)
                        val taskDay = newcomerView.findViewById<TextView>(R.id.task_day)
                        val taskDesc = newcomerView.findViewById<TextView>(R.id.task_desc)
                        // effectDay 3 gives "Day 3"; a null effectDay gives "Day 1".
                        taskDay.text = "Day " + (effectDay ?: 1)
                        if (!effectDayTaskDesc.isNullOrEmpty()){
                            taskDesc.visibility = View.VISIBLE
                            taskDesc.text = effectDayTaskDesc
                        }else{
                            taskDesc.visibility = View.GONE
                        }
                        val taskList = newcomerView.findViewById<RecyclerView>(R.id.task_list)
                        taskList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        // Nested scrolling is turned off so the inner list does not scroll on its
                        // own inside the parent.
                        taskList.isNestedScrollingEnabled = false
                        // The adapter gets a mutable copy of the bean's list.
                        val adapter = SevenDaysTaskAdapter(R.layout.adapter_seven_days_task,this.newcomerTaskList!!.toMutableList())
                        adapter.setOnItemChildClickListener { adapter, view, position ->
                            if (buttonType) {
                                // The position indexes adapter.data, and the same adapter is
                                // passed on so onTaskItemClick can update that row after a reward.
                                onTaskItemClick(adapter.data[position] as TaskItemList, adapter as SevenDaysTaskAdapter, position, this)
                            }else{
                                ToastUtils.showToast("The current situation does not support jumping")
                            }
                        }
                        taskList.adapter = adapter
                        // Sections are appended in order, so the current day card comes before the
                        // next-day card.
                        binding?.taskLl?.addView(newcomerView)
                    }
                    if (!predictionList.isNullOrEmpty()){
                        val predictView = LayoutInflater.from(context).inflate(R.layout.layout_seven_days_task_item, null)
                        val taskDay01 = predictView.findViewById<TextView>(R.id.task_day)
                        val taskDesc01 = predictView.findViewById<TextView>(R.id.task_desc)
                        // Next-day label: effectDay 3 gives "Day 4", a null effectDay gives "Day
                        // 2".
                        taskDay01.text = "Day " + ((effectDay ?: 1) + 1)
                        if (!predictionDayTaskDesc.isNullOrEmpty()){
                            taskDesc01.visibility = View.VISIBLE
                            taskDesc01.text = predictionDayTaskDesc
                        }else{
                            taskDesc01.visibility = View.GONE
                        }
                        val taskList01 = predictView.findViewById<RecyclerView>(R.id.task_list)
                        taskList01.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        taskList01.isNestedScrollingEnabled = false
                        val adapter01 = SevenDaysTaskAdapter(R.layout.adapter_seven_days_task,this.predictionList!!.toMutableList())
                        adapter01.setOnItemChildClickListener { adapter, view, position ->
                            if (buttonType) {
                                // The same bean is passed here, so a reward or log for a next-day
                                // task still uses effectDay, not effectDay + 1.
                                onTaskItemClick(adapter.data[position] as TaskItemList, adapter as SevenDaysTaskAdapter, position, this)
                            }else{
                                ToastUtils.showToast("The current situation does not support jumping")
                            }

                        }
                        taskList01.adapter = adapter01
                        binding?.taskLl?.addView(predictView)
                    }
                }
            }, {
            }))
    }

    /**
     * Dispatches on data.state; a state matching none of the three keys does nothing.
     */
    private fun onTaskItemClick(
        data: TaskItemList,
        myAdapter: SevenDaysTaskAdapter,
        position: Int,
        taskListBean: TaskListBean
    ) {
        if (data.state == ReceiveStatusKeys.unFinished) {
            activity?.let {
                // The popup is referenced from its own click callback, so it is held in a variable set after creation
                var popup: HintPopup? = null
                // When the popup calls this lambda, the task type selects the RxBus events or
                // activity to open; a type not listed posts nothing but still dismisses and
                // finishes.
                val startPopup =
                    PopuWindowsHint.createSevenDaysTaskStartPopup(it) {
                        when (data.taskType) {
                            TabNameKeys.swipe -> {
                                RxBus.get().post("PUSH_NOTIFICATION_INDEX_TAB", EventTags.swipeTab())
                                RxBus.get().post("SHOW_TAB_SWIPE", "")
                            }
                            TabNameKeys.profile,
                            TabNameKeys.call,
                            TabNameKeys.follow,
                            TabNameKeys.gift -> {
                                RxBus.get().post("PUSH_NOTIFICATION_INDEX_TAB", TabIndexes.homeTab())
                            }
                            TabNameKeys.chat -> {
                                RxBus.get().post("PUSH_NOTIFICATION_INDEX_TAB", TabIndexes.chatTab())
                            }
                            TabNameKeys.match -> {
                                RxBus.get().post("PUSH_NOTIFICATION_INDEX_TAB", EventTags.swipeTab())
                                RxBus.get().post("SHOW_CHAT_TABssfsf", "")
                            }
                            TabNameKeys.purchase -> {
                                // Page names are set before AddActivity starts so they are in
                                // place for it.
                                SensorLogReporter.setSecondPageName(PageNames.sevenDaysTaskPage())
                                SensorLogReporter.setFirstPageName(PageNames.taskListPage())
                                startActivity(
                                    Intent(
                                        context,
                                        AddActivity::class.java
                                    )
                                )
                            }
                        }
                        // popup is assigned below before showOn, so this dismisses the shown
                        // popup; the host activity is then finished after any navigation.
                        popup?.dismiss()
                        activity?.finish()
                    }
                popup = startPopup
                // The popup is anchored to the task container.
                val layout = binding?.taskLl!!
                startPopup.showOn(layout,it, "showSevenDaysTaskStartPop")
            }
        } else if (data.state == ReceiveStatusKeys.finished) {
            val jsonObject = JSONObject()
            try {
                // Event fields for the reward click; an exception from put is caught and printed
                // so the reward request below still runs.
                jsonObject.put(LogKeys.source(), "7days_task_list")
                jsonObject.put(LogKeys.day(), taskListBean.effectDay ?: 1)
                jsonObject.put(LogKeys.taskName(), data.taskName ?: "")
                jsonObject.put(LogKeys.rewardType(), data.rewardType)
                UiLogHandler.getInstance()
                    .reportEvent(SensorsLogSender.Events.click_get_rewards, jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Falls back to an empty task name and day 1 when the item or bean lacks them.
            disposables.add(ApiProvider.getApi()
                .getSevenDaysReward(
                    data.taskName ?: "",
                    taskListBean.effectDay ?: 1
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response != null && response.code == 0) {
                        // Asks the adapter to update the row at this position after the claim.
                        myAdapter.setBtnState(position)
                        activity?.let {
                            // Gain incentives
                            val popup = ViewUtils.createRewardPopup(
                                it,
                                data.rewardValue ?: "0"
                            )
                            popup.showAtLocation(
                                binding?.taskLl!!,
                                Gravity.CENTER,
                                0,
                                0
                            )
                        }
                    } else {
                        // On a non-zero code the server message is shown if there is one;
                        // otherwise nothing appears.
                        response?.msg?.apply {
                            ToastUtils.showToast(this)
                        }
                    }
                }, {
                    // Runs on a network or parsing error, not on a server-side rejection.
                    ToastUtils.showToast("Failed to claim the reward, please try again")
                }))
        } else if (data.state == ReceiveStatusKeys.unStarted) {
            // Tasks have not started yet
            ToastUtils.showToast("Task not yet started")
        }
    }

}
