/*
 * Shows a bottom sheet with a five-column grid holding three room actions: mic, open camera and
 * leave seat. The mic and camera tiles are set from the current user's seat in the room's host
 * list. Tapping a tile closes the sheet and passes that action's string to myListener.
 */
package com.example.other.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import app.constants.RoomActions
import app.constants.SwitchStateKeys
import com.example.config.DensityUtils
import com.example.config.ChannelInfo
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.liveroom.EnterLive
import com.example.other.R
import com.example.other.databinding.DialogPartyRoomSettingBinding
import com.example.other.liveroom.adapter.MoreFeaturesAdapter
import kotlin.jvm.JvmStatic

@StabilityInferred(parameters = 0)
class PartyRoomSettingBottomSheetDialog : BaseBottomSheetDialog() {
    var myListener: OnFeatureSelectedListener? = null
    private var binding: DialogPartyRoomSettingBinding? = null
    var enterLive: EnterLive? = null
    /**
     * The order of the entries sets the tap positions: 0 is mic, 1 is openCamera and 2 is
     * leaveSeat.
     */
    var feature: MutableList<String> = mutableListOf<String>()

    override fun getIntentData(bundle: Bundle?) {
        enterLive = if (bundle?.getSerializable(ARG_DATA) is EnterLive) {
            bundle.getSerializable(ARG_DATA) as EnterLive
        } else {
            null
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogPartyRoomSettingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        feature.add(RoomActions.mic)
        feature.add(RoomActions.openCamera)
        feature.add(RoomActions.leaveSeat)
        binding?.moreFeaturesList?.layoutManager = GridLayoutManager(context, 5)
        val adapter = MoreFeaturesAdapter(R.layout.adapter_more_features, feature)
        enterLive?.let {
            // Only a seat whose udid equals the current user id changes the tiles. With no match
            // the adapter's own defaults stay, and with several matches the last one wins.
            it.hostList?.forEach { seat ->
                if (seat.udid == ChannelInfo.getUserId()) {
                    if (seat.microphoneStatus == SwitchStateKeys.enabled) {
                        adapter.setMicView(true)
                    } else {
                        adapter.setMicView(false)
                    }
                    if (seat.cameraStatus == SwitchStateKeys.enabled) {
                        adapter.setOpenCameraView(true)
                    } else {
                        adapter.setOpenCameraView(false)
                    }
                }
            }
        }
        binding?.moreFeaturesList?.adapter = adapter
        // The sheet is dismissed before the listener runs. The position check keeps a negative
        // index from reaching feature.
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            if (position >= 0) {
                myListener?.onFeatureSelected(feature[position])
            }
        }
    }

    /**
     * The collapsed height is 168 dp converted to pixels.
     */
    override fun setPeekHeight(): Int = DensityUtils.dpToPx(168F)

    override fun setEnableBus(): Boolean = true

    companion object {
        val ARG_DATA = "ARG_DATA"

        @JvmStatic
        fun newInstance(data: EnterLive?): PartyRoomSettingBottomSheetDialog {
            val dialog = PartyRoomSettingBottomSheetDialog()
            val args = Bundle()
            args.putSerializable(ARG_DATA, data)
            dialog.arguments = args
            return dialog
        }
    }

    interface OnFeatureSelectedListener {
        fun onFeatureSelected(feature: String)
    }
}
