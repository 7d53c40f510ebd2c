package com.example.other.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.PkBonusValueInfo
import com.example.config.singleClick
import com.example.other.databinding.LayoutLiveRoomHelpGiftBinding

class LiveRoomHelpGiftBottomSheetDialog : BaseBottomSheetDialog() {
    private var pkBonusValueInfo: PkBonusValueInfo? = null
    override fun getIntentData(bundle: Bundle?) {
        // A missing or mistyped argument leaves this null, and initView then only wires the close
        // button.
        pkBonusValueInfo = bundle?.getSerializable(ARG_DATA) as? PkBonusValueInfo
    }
    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = LayoutLiveRoomHelpGiftBinding.inflate(inflater, container, false)
        return binding?.root
    }
    var binding: LayoutLiveRoomHelpGiftBinding? = null
    override fun initView() {
        pkBonusValueInfo?.apply {
            limitGift?.let { gift ->
                GiftImageLoader.loadGiftImage(gift, binding?.image!!)
                binding?.price?.text=gift.coins.toString()
                binding?.sendGiftBtn?.singleClick {
                    // The listener gets the gift id before the dialog closes; with no listener the
                    // button only dismisses.
                    mListener?.onGiftSelected(gift.id)
                    startTimer?.cancel()
                    dismiss()
                }
            }
            // For example, an endTime of 90 starts a 90000 ms countdown.
            endTime?.apply {
                // endTime is in seconds, the countdown expects milliseconds
                startPKCountdown(this.toLong() * 1000)
            }
            binding?.sendGiftTips?.text = tips
        }
        binding?.dialogClose?.singleClick {
            startTimer?.cancel()
            dismiss()
        }
    }

    private var startTimer: CountDownTimer? = null
    fun startPKCountdown(time: Long) {
        // Cancelling first keeps only one countdown running when this is called again.
        startTimer?.cancel()
        startTimer = PkCountdownTimer(time,this)
        startTimer?.start()
    }
    /**
     * Every exit path cancels the timer, which is handed this dialog, so it stops ticking once the
     * dialog goes away.
     */
    override fun dismiss() {
        startTimer?.cancel()
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        startTimer?.cancel()
        super.dismissAllowingStateLoss()
    }


    /**
     * Also covers the view being torn down without a dismiss call.
     */
    override fun onDestroyView() {
        startTimer?.cancel()
        super.onDestroyView()
    }

    override fun setPeekHeight(): Int {
        return DensityUtils.dpToPx(390f)
    }

    override fun setEnableBus(): Boolean {
        return true
    }
    interface GiftSelectListener {
        fun onGiftSelected(id: Long)
    }
    var mListener: GiftSelectListener? = null
    companion object Factory{
        private const val ARG_DATA = "ARG_DATA"

        fun getArgData(): String {
            return ARG_DATA
        }
        /**
         * The info is stored under ARG_DATA, the same key getIntentData reads back.
         */
        fun create(pkBonusValueInfo: PkBonusValueInfo): LiveRoomHelpGiftBottomSheetDialog {
            return LiveRoomHelpGiftBottomSheetDialog().apply {
                val bundle = Bundle().apply {
                    putSerializable(getArgData(), pkBonusValueInfo)
                }
                arguments = bundle
            }
        }

        @JvmStatic
        fun newInstance(info: PkBonusValueInfo): LiveRoomHelpGiftBottomSheetDialog {
            return create(info)
        }
    }
}
