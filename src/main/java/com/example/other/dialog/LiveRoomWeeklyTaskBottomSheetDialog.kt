/*
 * Bottom sheet that shows a host's task list, gift list, avatar and name. newInstance stores the
 * gift-rank flag in the arguments, and getIntentData reads it back. setData stores the task bean
 * and host info, then re-runs initView so a sheet already on screen refreshes. initView rebuilds
 * both lists from girlTask, binds girlData and forwards rank and help clicks to mListener.
 */
package com.example.other.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.DensityUtils
import com.example.config.model.GirlTaskBean
import com.example.config.model.liveroom.UserInfo
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R
import com.example.other.databinding.DialogLiveRoomWeeklyTaskBinding
import com.example.other.liveroom.adapter.LiveGirlTaskAdapter
import com.example.other.liveroom.adapter.LiveGirlTaskGiftAdapter

class   LiveRoomWeeklyTaskBottomSheetDialog : BaseBottomSheetDialog() {
    /**
     * This stays null until getLayoutResView inflates the layout, so every view update goes
     * through safe calls and is skipped before then.
     */
    private var binding: DialogLiveRoomWeeklyTaskBinding? = null

    var mListener: OnWeeklyTaskListener? = null
    /**
     * Passed to LiveGirlTaskAdapter. getIntentData sets it to false when the bundle or the key is
     * missing.
     */
    var showGiftRank: Boolean = false

    var girlTask: GirlTaskBean? = null
    var girlData: UserInfo? = null


    override fun getIntentData(bundle: Bundle?) {
        showGiftRank = bundle?.getBoolean(ARG_DATA, false) ?: false
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLiveRoomWeeklyTaskBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun initView() {
        // Local copy, so the property is read once for the whole method.
        val binding = binding
        // When girlTask is null, both lists keep whatever state they already had.
        girlTask?.let {
            // An empty task list clears any adapter set by an earlier call.
            if (!it.taskList.isNullOrEmpty()) {
                binding?.taskRl?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                binding?.taskRl?.isNestedScrollingEnabled = false
                // toMutableList makes a new list, so the adapter holds its own list and not the
                // bean's.
                val adapter = LiveGirlTaskAdapter(R.layout.adapter_live_girl_task, it.taskList?.toMutableList(), showGiftRank)
                binding?.taskRl?.adapter = adapter
                // Only the task_rank child view is forwarded, and clicks on other child ids are
                // ignored.
                adapter.setOnItemChildClickListener { _, view, _ ->
                    if (view.id == R.id.task_rank) {
                        mListener?.onRankClick()
                    }
                }
            } else {
                binding?.taskRl?.adapter = null
            }
            // A null or empty gift list hides the list and shows the no-data image and text
            // instead.
            if (!it.liveGiftList.isNullOrEmpty()) {
                binding?.noDataImage?.visibility = View.GONE
                binding?.noDataTv?.visibility = View.GONE
                binding?.taskGiftList?.visibility = View.VISIBLE
                binding?.taskGiftList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                binding?.taskGiftList?.isNestedScrollingEnabled = false
                binding?.taskGiftList?.adapter = LiveGirlTaskGiftAdapter(R.layout.adapter_live_girl_task_gift, it.liveGiftList?.toMutableList())

            } else {
                binding?.taskGiftList?.visibility = View.GONE
                binding?.noDataImage?.visibility = View.VISIBLE
                binding?.noDataTv?.visibility = View.VISIBLE
            }

        }
        
        // When girlData is null, the avatar and name are left unchanged.
        girlData?.let {
            binding?.playIcon?.let { icon ->
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    it.avatar, it.udid, null, icon,
                    requestOption = RequestOptions()
                        .transform(CircleCropTransform(activity))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(com.example.config.R.drawable.girl_blur_round),
                    transitionOptions = DrawableTransitionOptions.withCrossFade()
                )
            }
            binding?.liveGirlName?.text = it.nickname

        }

        // The sheet is dismissed before the listener is told about the help click.
        binding?.dialogHelp?.singleClick {
            dismiss()
            mListener?.onHelp()
        }
    }

    fun setData(girlTaskBean: GirlTaskBean, girl: UserInfo?) {
        girlTask = girlTaskBean
        girlData = girl
        // If this runs before the layout is inflated, only the stored fields change.
        initView()
    }

    /**
     * 390 dp converted to pixels for the current screen density.
     */
    override fun setPeekHeight(): Int {
        return DensityUtils.dp2px(390F)
    }

    override fun setEnableBus(): Boolean {
        return true
    }

    interface OnWeeklyTaskListener {
        fun onRankClick()
        fun onHelp()
    }

    companion object {
        /**
         * Key shared by newInstance and getIntentData for the gift-rank flag.
         */
        val ARG_DATA = "ARG_DATA"

        @JvmStatic
        fun newInstance(showGiftRank: Boolean): LiveRoomWeeklyTaskBottomSheetDialog {
            return LiveRoomWeeklyTaskBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_DATA, showGiftRank)
                }
            }
        }
    }
}
