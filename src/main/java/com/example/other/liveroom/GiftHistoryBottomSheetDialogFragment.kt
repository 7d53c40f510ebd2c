/*
 * Shows a bottom sheet that lists the gifts sent in a live room. The room id travels in the
 * fragment arguments and is read back in getIntentData. initView then wires the close button,
 * attaches GiftHistoryAdapter to the RecyclerView and makes a single request for the room's gift
 * history. Tapping a row's chat icon posts that sender on RxBus and dismisses the sheet.
 */
package com.example.other.liveroom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import network.ApiLocator
import com.example.config.singleClick
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.GiftHistoryModel
import com.example.config.model.liveroom.LiveMessage
import com.example.other.R
import com.example.other.databinding.GiftHistoryDialogFragmentLayoutBinding
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class GiftHistoryBottomSheetDialogFragment : BaseBottomSheetDialog() {
    private var binding: GiftHistoryDialogFragmentLayoutBinding? = null

    companion object {
        const val ROOM_ID = "ROOM_ID"

        @JvmStatic
        fun newInstance(roomId: String): GiftHistoryBottomSheetDialogFragment {
            return GiftHistoryBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ROOM_ID, roomId)
                }
            }
        }
    }

    var roomId: String? = null
    var mAdapter = GiftHistoryAdapter(R.layout.item_gift_history_layout, null)

    override fun getIntentData(arguments: Bundle?) {
        roomId = arguments?.getString(ROOM_ID)
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = GiftHistoryDialogFragmentLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.ivClose?.singleClick {
            dismiss()
        }
        binding?.rvLiveRoomGiftHistory?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        binding?.rvLiveRoomGiftHistory?.adapter = mAdapter

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val liveMessage = adapter.data[position]
            liveMessage as LiveMessage
            RxBus.get().post("OPEN_LIVE_ROOM_DETAIL_CHAT", liveMessage.senderInfo)
            this.dismiss()
        }

        // With no room id, nothing is fetched.
        roomId?.let {
            ApiLocator.getGiftHistory(it, 0, 20, object : Observer<GiftHistoryModel> {
                override fun onSubscribe(d: Disposable) {
                    // Adds the subscription to compositeDisposable so it is tracked with the
                    // dialog's other subscriptions.
                    compositeDisposable?.add(d)
                }

                override fun onError(e: Throwable) {
                    binding?.loadingProgress?.visibility = View.GONE
                    e.printStackTrace()
                }

                override fun onNext(t: GiftHistoryModel) {
                    binding?.loadingProgress?.visibility = View.GONE
                    // A null or empty list shows the empty tip and leaves the adapter's existing
                    // rows untouched.
                    if (t.itemList.isNullOrEmpty()) {
                        binding?.emptyTip?.visibility = View.VISIBLE
                        return
                    }
                    binding?.emptyTip?.visibility = View.GONE
                    // Clearing first means a repeated onNext replaces the list rather than
                    // appending to it.
                    mAdapter.data.clear()
                    mAdapter.addData(t.itemList)
                }

                override fun onComplete() {
                }
            })
        }
    }
}
