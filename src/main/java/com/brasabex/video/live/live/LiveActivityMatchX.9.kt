package com.brasabex.video.live.live

import app.analytics.LogKeys
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.VideoCallBean
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import constants.ChannelSource
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import network.ApiLocator
import org.json.JSONException
import org.json.JSONObject

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var cardId: Int? = null
    var binding: ActivityLiveMatchxBinding? = null
    private var hasShowingConfirmPopup = false
    private var confirmConsumePopup: PopupWindow? = null
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null
    private var videoCallType: String? = null
    var currentData: VideoCallBean? = null
    private var hasClickOkExit = false

    companion object {
        val TAG: String = this::class.java.simpleName
    }

    private fun runConfirmConsumePopup(x: LiveActivityMatchX) {
        x.hasShowingConfirmPopup = false
        // Only gotItFromTextView sets this flag. True keeps the call going, and false cancels the
        // chat.
        if (x.hasClickOkExit) {
            // Play types other than mock and payZego take no action here.
            when (x.getCurrentPlayType()) {
                "mock" -> {
                    CommonConfig.getInstance().sendConsumeAndCoinsChange(
                        "coinsPerVideoCall",
                        x.currentData?.girlId ?: "",
                        x.getConsumeLogModel()
                    )
                    x.binding?.mockStreamCamera?.resumePlay()
                }
                "payZego" -> {
                    x.continueVideo()
                }
            }
        } else {
            // The request runs without waiting for a result, and both its success and its errors
            // are ignored.
            ApiLocator.getApi().cancelChat(x.currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { })
            x.initLoading() // 主动退出展示loading界面
        }
        // This is reset so the next dismissal takes the exit path unless the user confirms again.
        x.hasClickOkExit = false
    }

    /**
     * This runs the same steps as runConfirmConsumePopup.
     */
    private fun runConfirmConsumePopupNew(x: LiveActivityMatchX) {
        x.hasShowingConfirmPopup = false
        if (x.hasClickOkExit) {
            when (x.getCurrentPlayType()) {
                "mock" -> {
                    CommonConfig.getInstance().sendConsumeAndCoinsChange(
                        "coinsPerVideoCall",
                        x.currentData?.girlId ?: "",
                        x.getConsumeLogModel()
                    )
                    x.binding?.mockStreamCamera?.resumePlay()
                }
                "payZego" -> {
                    x.continueVideo()
                }
            }
        } else {
            ApiLocator.getApi().cancelChat(x.currentData?.girlId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { })
            x.initLoading() // 主动退出展示loading界面
        }
        x.hasClickOkExit = false
    }

    private fun closeFromView(x: LiveActivityMatchX, view: View) {
        x.close()
    }

    private fun closeFromTextView(x: LiveActivityMatchX, view: TextView) {
        x.close()
    }

    private fun gotItFromTextView(x: LiveActivityMatchX, view: TextView) {
        // The flag is set before the popup is dismissed below, and it stays set even if the report
        // fails.
        x.hasClickOkExit = true
        try {
            // 上报埋点
            val json = JSONObject()
            json.put(LogKeys.getElementNameKey(), "got_it")
            json.put(LogKeys.getContentTypeKey(), "BUTTON")
            json.put(LogKeys.getElementIdKey(), "CLOSE")
            json.put("page_url", "connecting")
            json.put("source_channel", ChannelSource.getSourceChannel()) // 用来区分活动渠道
            // org.json drops the key when girlId is null.
            json.put("author_id_str", x.currentData?.girlId)
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        x.confirmConsumePopup?.dismiss()
    }

    private fun showDiscountCardCalling() {
        // A null cardId shows nothing. Zero counts as a valid card.
        if (cardId != null && (cardId ?: 0) >= 0) {
            // Once a ViewStub is inflated it is detached from its parent, so this guard makes the
            // inflate run at most once. A second inflate() would throw.
            if (discountCardCallingBinding == null && binding?.vsDiscountCalling?.parent != null) {
                binding?.vsDiscountCalling?.inflate()?.also {
                    discountCardCallingBinding = DiscountCardCallingBinding.bind(it)
                }
            }

            when (videoCallType) {
                "freeVideo", "freeZego" -> {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                    discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_free)
                    discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                    discountCardCallingBinding?.tvDiscountPriceCalling?.text = resources.getString(R.string.fragment_author_tv17)
                }
                "payZego" -> {
                    // Elvis binds tighter than the comparisons, so each side defaults to 0 before
                    // comparing. For example, oriCoinsPerMin 60, coinsPerMin 45 and discountMins 3
                    // show the card, while a null or 0 discountMins hides it.
                    if (currentData?.oriCoinsPerMin ?: 0 > currentData?.coinsPerMin ?: 0 && currentData?.discountMins
                        ?: 0 != 0
                    ) {
                        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.VISIBLE
                        discountCardCallingBinding?.ivDiscountVideoCallIconCalling?.setImageResource(R.drawable.calling_discount)
                        // The percentage label appears only for values strictly between 0 and 100,
                        // so 0 and 100 hide it.
                        if (currentData?.priceDiscount != null && currentData?.priceDiscount ?: 0 > 0 && currentData?.priceDiscount ?: 0 < 100) {
                            // 显示折扣
                            discountCardCallingBinding?.tvDiscountCalling?.visibility = View.VISIBLE
                            discountCardCallingBinding?.tvDiscountCalling?.text = resources.getString(R.string.fragment_author_tv18, "${currentData?.priceDiscount ?: 0}")
                        } else {
                            discountCardCallingBinding?.tvDiscountCalling?.visibility = View.GONE
                        }
                        discountCardCallingBinding?.tvDiscountPriceCalling?.text = resources.getString(R.string.fragment_author_tv16, "${getCoinsPerMin()}")
                    } else {
                        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
                    }
                }
                else -> {
                    discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
                }
            }
            // This runs for every call type, including when the card root is hidden. It falls back
            // to the current rate when oriCoinsPerMin is null.
            discountCardCallingBinding?.tvDiscountOriPriceCalling?.text = resources.getString(R.string.fragment_author_tv16, "${currentData?.oriCoinsPerMin ?: getCoinsPerMin()}")
        }
    }
}
