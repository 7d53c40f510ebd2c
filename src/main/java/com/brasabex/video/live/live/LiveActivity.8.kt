package com.brasabex.video.live.live

import android.os.CountDownTimer
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import app.analytics.LogKeys
import app.network.ApiProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveBinding
import keyboard.KeyboardHeightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.constants.BlurActionKeys
import app.constants.EntryChannelKeys
import org.json.JSONObject
import java.util.ArrayList

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    @JvmField
    var binding: ActivityLiveBinding? = null

    // 是否连接
    private var hasConnected = false
    private var sudGaming = false

    lateinit var adapter: ChatTipAdapter
    private var consumeTimer: CountDownTimer? = null
    private var inputMessageIsShow: Boolean = true//消息输入框是否显示

    private var currentData: VideoCallBean? = null

    //    存在当前视频类型
    private var videoCallType: String? = null


    private fun onToggleChatClick(activity: LiveActivity, view: ImageView) {
        if (inputMessageIsShow) {
            controlHideChat()
        } else {
            controlShowChat()
        }
    }

    private fun onSudClick(activity: LiveActivity, view: ImageView) {
        // While a game is running the button closes it. Otherwise it asks for confirmation first.
        if (sudGaming) {
            closeSudGame()
        } else {
            connectedHangOutConfirm()
        }
    }

    private fun onHangUpClick(activity: LiveActivity, view: ImageView) {
        // The click is logged before the call is torn down. Any JSON error is caught, so the
        // teardown below always runs.
        val logJson = JSONObject()
        try {
            logJson.put(LogKeys.elementType, "BUTTON")
            logJson.put(LogKeys.elementName, "hang_up")
            logJson.put(LogKeys.elementId, "HANG_UP")
            logJson.put(LogKeys.locale, currentData?.locale ?: "")
            logJson.put("library", currentData?.videoCallType)
            logJson.put("author_id_str", currentData?.girlId)
            // if_charge is 0 for a free call and 1 otherwise.
            logJson.put("if_charge", if (getIsFree()) 0 else 1)
            logJson.put("page_url", "connecting")
            UiLogHandler.instance.reportClick(logJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stopVideoCall()
        pauseStream()
        logOutRoom(currentData?.roomInfo?.roomId)
        initLoading()
        // The timer is nulled after cancelling so a later hang-up cannot cancel a stale timer
        // twice.
        consumeTimer?.cancel()
        consumeTimer = null
        hasConnected = false
    }

    private fun onExitNowClick(activity: LiveActivity, view: ImageView) {
        exitNow()
    }

    private fun onExitLiveClick(activity: LiveActivity, view: ImageView) {
        exitLive()
    }


    private fun onChatTipItemClick(
        activity: LiveActivity,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        // The tip text goes into the input box and is sent through the send button, so it takes
        // the same path as a typed message.
        binding?.liveInputMsg?.setText(adapter.data[position].toString())
        binding?.send?.performClick()
        binding?.msgTip?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
    }





    private fun onChatTipShow(activity: LiveActivity, layout: LinearLayout) {
        binding?.chatTipRecyclerView?.visibility = View.VISIBLE
    }

    private fun onTipHide(activity: LiveActivity, view: ImageView) {
        binding?.tipContent?.visibility = View.GONE
        binding?.tipClose?.visibility = View.GONE
        //显示可展开的tip按钮
        binding?.showTipsLl?.visibility = View.VISIBLE

    }

    private fun onTipShow(activity: LiveActivity, layout: LinearLayout) {
        binding?.tipContent?.visibility = View.VISIBLE
        binding?.tipClose?.visibility = View.VISIBLE
        binding?.showTipsLl?.visibility = View.GONE
    }



    private fun onWhatsappUnlockClick(activity: LiveActivity, view: ImageView) {

        val title = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        val buySuccess = resources.getString(R.string.Buy_Vip_And_Coins_tv16)
        val buy = resources.getString(R.string.Buy_Vip_And_Coins_tv15)
        // Missing id or avatar are passed as empty strings rather than null.
        val girlId = currentData?.girlId?:""
        val avatar = currentData?.avatar?:""
        val buyFailed = resources.getString(R.string.Buy_Vip_And_Coins_tv17)
        showBuyVipAndCoins(
            1, 0, title, buySuccess,
            buy,
            "unlock_whatsapp", girlId,
            avatar, "", buyFailed,
            "coinsPerWhatsapp", WhatsappUnlockCallback(activity),
            WhatsappCancelCallback(),currentData?.locale?:""
        )
    }

    private fun onBlurToggle(activity: LiveActivity, button: CompoundButton, z: Boolean) {
        if (z) {
            //设置为隐藏样式
            binding?.liveUserCamera?.visibility = View.INVISIBLE
            binding?.hideBlurIv?.visibility = View.VISIBLE
            //请求模糊服务
            if (CommonConfig.get().getRoomInfo().isNullOrEmpty() ||
                CommonConfig.get().getCallInfo().isNullOrEmpty()) {
                return
            }
            ApiProvider.getApiService().videoCallblur(
                CommonConfig.get().getRoomInfo(),
                CommonConfig.get().getCallInfo(),
                BlurActionKeys.blur
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {

                })

        } else {
            //设置为显示样式
            binding?.liveUserCamera?.visibility = View.VISIBLE
            binding?.hideBlurIv?.visibility = View.GONE
            //请求取消模糊服务
            if (CommonConfig.get().getRoomInfo().isNullOrEmpty() ||
                CommonConfig.get().getCallInfo().isNullOrEmpty()) {
                return
            }
            ApiProvider.getApiService().videoCallblur(
                CommonConfig.get().getRoomInfo(),
                CommonConfig.get().getCallInfo(),
                BlurActionKeys.remove
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {

                })
        }
    }

    private fun onReportClick(activity: LiveActivity, view: ImageView) {
        // Both the girl id and a non-empty report type map are required. Otherwise the click does
        // nothing.
        if (currentData?.girlId.isNullOrEmpty() ||
            currentData?.reportTypeMap.isNullOrEmpty()
        ) {
            return
        }
        PopuWindowsHint.showCallContinuePopup(activity,
            currentData?.girlId ?: "",
            currentData?.videoCallType ?: "",
            currentData?.roomInfo?.callId ?: "",
            EntryChannelKeys.videoChat, currentData?.locale ?: "",
            EntryChannelKeys.videoChat, {

            },
            { data ->
                // 结束本地视频通话
                liveHungOutFinish()
            },
            {

            },
            currentData?.reportTypeMap, view, currentData?.userType ?: ""
        )
    }

    private fun onGameResultHide(activity: LiveActivity, view: ImageView) {
        binding?.clGameResult?.visibility = View.GONE
    }

    private fun insertLatestMsgAction(needAnchorInfo: Boolean, activity: LiveActivity, data: List<ChatItem>) {
        // 判断是否需要获取主播信息
        if (needAnchorInfo) {
            ToastUtils.showIfDebug("need arrange again")
            presenter.requestAnchorInfo(currentData?.userType ?: "")
            return
        }
        binding?.liveChatList?.adapter?.let {
            // The chat list adapter must be a LiveChatAdapter, or this cast throws. With no
            // adapter set, nothing is inserted.
            val chatAdapter = it as LiveChatAdapter
            runOnUiThread {
                for (i in 0 until data.size) {
                    // Messages are staggered one second apart by index: with three items they
                    // appear at 0 s, 1 s and 2 s. Each one scrolls the list so the newest stays in
                    // view.
                    ThreadUtil.runOnMainThreadDelayed({
                        chatAdapter.insertMsg(data[i], false)
                        scrollList()
                    }, i * 1000L)
                }
            }
        }
    }

    private fun insertListAction(activity: LiveActivity, list: ArrayList<ChatItem>) {
        binding?.liveChatList?.adapter?.let {
            (it as LiveChatAdapter).updateHistoryMsg(list)
            scrollList()
        }
    }
}
