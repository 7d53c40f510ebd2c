package com.example.other.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ChannelInfo
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.liveroom.EnterLive
import com.example.other.R
import com.example.other.databinding.DialogLiveRoomMoreBinding
import com.example.other.liveroom.adapter.MoreFeaturesAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.LiveRoomModes
import app.constants.NoneOuterInner
import app.constants.RoomActions

class LiveRoomMoreFeaturesBottomSheetDialog : BaseBottomSheetDialog() {
    override fun getIntentData(bundle: Bundle?) {
        enterLive = bundle?.getSerializable(ARG_DATA) as? EnterLive
    }

    private var binding: DialogLiveRoomMoreBinding? = null
    var feature: MutableList<String> = mutableListOf()
    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLiveRoomMoreBinding.inflate(inflater, container, false)
        return binding?.root
    }

    var enterLive:EnterLive?=null
    var adapter:MoreFeaturesAdapter?=null
    /**
     * The feature list is never cleared, so each run of initView appends another full set of
     * entries.
     */
    override fun initView() {
        // Insertion order is grid order; clicks map a position straight back to this list.
        feature.add(RoomActions.outfit)
        if (enterLive?.roomInfo?.roomType == LiveRoomModes.liveRoom) {
            feature.add(RoomActions.clearScreen)
        }else{
            // Non-live rooms show settings only when the current user is listed as a host; a null
            // enterLive adds nothing here.
            enterLive?.hostList?.forEach {
                if (it.udid == ChannelInfo.getUserId() && it.hasHost == true) {
                    feature.add(RoomActions.setting)
                }
            }
        }
        feature.add(RoomActions.message)
        if (enterLive?.connectIconShowType == NoneOuterInner.inner) {
            feature.add(RoomActions.lianMai)
        }
        feature.add(RoomActions.task)
        binding?.moreFeaturesList?.layoutManager = GridLayoutManager(context, 3)
        adapter = MoreFeaturesAdapter(R.layout.adapter_more_features, feature)
        binding?.moreFeaturesList?.adapter=adapter
        adapter?.setOnItemClickListener{_,_,position->
            dismiss()
            // Skips a negative position such as RecyclerView's NO_POSITION; the dialog is
            // dismissed either way.
            if(position>=0){
                myListener?.onFeatureSelected(feature[position])
            }
        }
        if(CommonConfig.getInstance().isOnlyMessageCount()){
            adapter?.setMassageNum(CommonConfig.getInstance().getMessageUnreadNum())
        }else{
            // Outside message-only mode the badge is the sum, so 3 messages plus 2 extra shows 5.
            if(CommonConfig.getInstance().getMessageUnreadNum()>0||CommonConfig.getInstance().getExtraUnreadNum()>0){
                adapter?.setMassageNum(CommonConfig.getInstance().getExtraUnreadNum()+CommonConfig.getInstance().getMessageUnreadNum())
            }else{
                adapter?.setMassageNum(0)
            }
        }
        // Sets the initial task red dot; the argument is unused.
        taskNum("")
    }

    interface FeatureSelectListener {
        fun onFeatureSelected(audioEffect: String)
    }

    var myListener: FeatureSelectListener? = null

    companion object Factory{
        private const val ARG_DATA = "ARG_DATA"

        fun getArgData(): String {
            return ARG_DATA
        }
        fun create(live: EnterLive?): LiveRoomMoreFeaturesBottomSheetDialog {
            return LiveRoomMoreFeaturesBottomSheetDialog().apply {
                val bundle = Bundle().apply {
                    putSerializable(getArgData(), live)
                }
                arguments = bundle
            }
        }

        @JvmStatic
        fun newInstance(live: EnterLive?): LiveRoomMoreFeaturesBottomSheetDialog {
            return create(live)
        }
    }

    override fun setPeekHeight(): Int {
        return DensityUtils.dpToPx(130f)
    }

    @Subscribe(tags = [Tag("REFRESH_REWARD_TASK_RED_DOT")], thread = EventThread.MAIN_THREAD)
    fun taskNum(num:String) {
        if (CommonConfig.getInstance().hasRewardTaskRedDot()) {
            adapter?.setTaskNum(1)
        }else{
            adapter?.setTaskNum(0)
        }
    }
    @Subscribe(tags = [Tag("UPDATE_UNREAD")], thread = EventThread.MAIN_THREAD)
    fun updateUnread(num: String) {
        // Throws NumberFormatException when the payload is not a plain integer.
        val unReadNum = num.toInt()
        adapter?.setMassageNum(unReadNum)
    }
    override fun setEnableBus(): Boolean {
        return true
    }
}
