package com.brasabex.video.live.live

import android.app.Dialog
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.config.AppLogger
import com.example.config.ChatCache
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.model.VideoCallBean
import com.example.config.onSingleClick
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.MatchConnectingView
import com.brasabex.video.live.MatchSearchingView
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import keyboard.KeyboardHeightListener
import insets.DimenHelper
import io.reactivex.disposables.Disposable
import java.util.Random
import app.constants.CallingStates
import app.constants.PrefKeys

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }

    lateinit var adapter: ChatTipAdapter

    @JvmField
    var binding: ActivityLiveMatchxBinding? = null

    private var isShowedGiftGuide: Boolean = false

    private var mGiftPopup: QMUINormalPopup<*>? = null

    private var isAddIcon: Boolean = false

    private var matchNum = 0L

    private var connectingStartTime: Long = 0

    private var consumeTimer: CountDownTimer? = null

    private var matchConnecting: MatchConnectingView? = null

    private var matchSearching: MatchSearchingView? = null

    private var meassageTimer: Disposable? = null

    private var updateConnectingAllowHangupRunnble: Runnable? = null

    private var stopPage = ""

    private var followStatus: String? = null

    private var videoCallType: String? = null
    private var connectingAllowHangup = false
    private var isConnecting = false

    private var randomIcon = R.drawable.boy1

    @JvmField
    var currentData: VideoCallBean? = null

    fun showGiftAnimation() {
        val tv = TextView(this)
        tv.text = resources.getString(R.string.activity_live_tv18)
        val giftNotice = CommonConfig.AccountManager.getInstance().getNoticeText()
        if (!giftNotice.isNullOrBlank()) {
            tv.text = giftNotice
        }
        tv.setTextColor(Color.parseColor("#201E1E"))
        tv.setPadding(
            DimenHelper.dpToPx(this, 20),
            0,
            DimenHelper.dpToPx(this, 20),
            DimenHelper.dpToPx(this, 5)
        )
        // 17 is Gravity.CENTER, which combines horizontal (1) and vertical (16) centering.
        tv.gravity = 17
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            DimenHelper.dpToPx(this, 68)
        )
        tv.setBackgroundResource(R.drawable.icon_gift_animation_bg)

        mGiftPopup = QMUIPopups.popup(this, ViewGroup.LayoutParams.WRAP_CONTENT)
            .preferredDirection(0)
            .view(tv)
            .edgeProtection(DimenHelper.dpToPx(this, 20))
            .offsetYIfBottom(DimenHelper.dpToPx(this, 5))
            .shadow(true)
            .arrow(true)
            .animStyle(3)
        // The popup is not shown on a finishing or destroyed activity, whose window can no longer
        // host it.
        if (!isFinishing && !isDestroyed) {
            binding?.liveGiftBox?.let {
                mGiftPopup?.show(it)
            }

            // The guide flag is set only after a show attempt on a live activity.
            if (!isShowedGiftGuide) {
                isShowedGiftGuide = true
            }
        }
    }

    fun showLike() {
        followStatus = "Follow"
        binding?.ivFollow?.setImageResource(R.drawable.icon_like)
    }

    fun showLiveLayout() {
        currentData?.let {
            CommonConfig.AccountManager.getInstance().setLastGirlId(it.girlId)
        }
        AppLogger.debug(TAG, "showLiveLayout")
        hideBlur()
        // The free badge stays visible only for the freeZego and subZego call types.
        if (videoCallType != "freeZego" && videoCallType != "subZego") {
            binding?.isFree?.visibility = View.INVISIBLE
        }

        isConnecting = true
        matchNum++
        if (matchNum == 3L) {
            isAddIcon = true
        }

        // The running count is stored under the user key, so it outlasts this activity.
        ChatCache.getInstances().putLong2(PrefKeys.SettingsStore.getUserKey(), matchNum)

        binding?.liveLayout?.visibility = View.VISIBLE
        binding?.liveLoading?.visibility = View.GONE
        binding?.liveloading2?.visibility = View.GONE
        matchConnecting?.cancelCountdown()
        binding?.liveStreamCamera?.visibility = View.VISIBLE
        // binding!! throws if this runs after binding has been cleared.
        loadIcon(binding!!.liveIcon)
        previewUserCamera()
    }

    private var loading: Dialog? = null

    fun showLoading() {
        // The dialog is built once and reused on later calls.
        if (loading == null) {
            loading = ViewUtils.showLoadingDialog(this, "", false)
        }
        loading?.show()
    }

    override fun showLoading2(dataBean: VideoCallBean) {
        AppLogger.debug(TAG, "showLoading2")
        this.currentData = dataBean

        // This marks the start of the connecting phase, and stopPage records that the user is in
        // it.
        connectingStartTime = System.currentTimeMillis()
        stopPage = CallingStates.getConnecting()
        val connecting = MatchConnectingView(binding!!.containerAnim2, this)
        this.matchConnecting = connecting
        connecting.show()
        matchConnecting?.bind(dataBean)

        binding?.liveName?.text = dataBean.nickname
        binding?.liveLocation?.text = CountryHelper.getCountryDisplayName(dataBean.locale, "1")
        val age = dataBean.age
        binding?.tvAge?.text = age.toString()
        dataBean.gender?.let { gender ->
            when (gender) {
                "female" -> {
                    binding?.ivGender?.setImageResource(R.drawable.profile_icon_female)
                }

                else -> {
                    binding?.ivGender?.setImageResource(R.drawable.profile_icon_male)
                }
            }
        }

        binding?.liveloading2?.visibility = View.VISIBLE
        if (dataBean.connectingHungupShowSec > 0) {
            // Hang-up stays hidden until the configured delay has passed
            connectingAllowHangup = false
            // The reveal is scheduled only when no runnable is held. A later call while one is
            // held does not restart the delay.
            if (updateConnectingAllowHangupRunnble == null) {
                updateConnectingAllowHangupRunnble = Runnable {
                    connectingAllowHangup = true
                    matchConnecting?.setHangUpVisible(true, object : MatchConnectingView.HangUpListener {
                        override fun onHangUp() {
                            onBackPressedCompat()
                        }
                    })
                }
                // The delay is given in seconds and converted to milliseconds. For example,
                // connectingHungupShowSec = 5 waits 5000 ms.
                ThreadUtil.runOnMainThreadDelayed(
                    updateConnectingAllowHangupRunnble!!,
                    1000L * dataBean.connectingHungupShowSec
                )
            }

            // Hang-up is hidden at once on every call. Only the delayed runnable brings it back.
            matchConnecting?.setHangUpVisible(false, null)
        } else {
            // Any pending delayed reveal is dropped so it cannot fire later over this immediate
            // one.
            removeUpdateConnectingAllowHangupRunnble()
            connectingAllowHangup = true
            matchConnecting?.setHangUpVisible(true, object : MatchConnectingView.HangUpListener {
                override fun onHangUp() {
                    onBackPressedCompat()
                }
            })
        }

        binding?.liveLoading?.visibility = View.GONE
        // While this is false, sent messages are not delivered. They go to sendMsgFail instead.
        // showLiveLayout sets it back to true.
        isConnecting = false

        // Timers and animations from the searching phase are stopped before the connecting
        // progress starts.
        consumeTimer?.cancel()

        cancelMatchTimer()

        meassageTimer?.dispose()
        hideSoftInput()
        matchSearching?.stopAnimation()
        matchConnecting?.startProgress()
        // nextInt(222) gives 0..221, so the remainder is 0..3. Values 0 and 1 come up 56 times
        // each and 2 and 3 come up 55 times, so the spread is close to even. For example, 221 % 4
        // = 1.
        randomIcon = Random().nextInt(222) % 4
        dotAnimationSetVisibility(View.GONE)

        loadAuthorIcon()
        // An existing adapter is cleared and pointed at the new girlId and gender rather than
        // replaced. A null girlId or gender becomes "".
        binding?.liveChatList?.let { chatList ->
            if (chatList.adapter != null) {
                (chatList.adapter as LiveChatAdapter).clearAllData()
                (chatList.adapter as LiveChatAdapter).updateAId(dataBean.girlId ?: "")
                (chatList.adapter as LiveChatAdapter).updateGender(dataBean.gender ?: "")
            } else {
                chatList.adapter = LiveChatAdapter(
                    dataBean.gender ?: "",
                    dataBean.girlId ?: "",
                    dataBean.avatar ?: "",
                    dataBean.nickname ?: "", object :
                        ChatMessageListener {
                        override fun showTaskDetailDialog(msg: ChatMessageBean?) {
                            this@LiveActivityMatchX.showTaskDetailDialog(msg)
                        }

                        override fun msgListener(s: Int) {
                            when (s) {
                                MsgListener.ITEM_GO_CHAT -> {

                                }

                                MsgListener.CLICK_LIVE_GIFTVIEW -> {
                                    loadGiftDialog(true, dataBean)
                                }

                                MsgListener.CALL_DATA_RECEIVED -> {
                                    showLike()
                                    removeMeLikeTimer()
                                }
                            }

                        }
                    })
                (chatList.adapter as LiveChatAdapter).clearAllData()
            }
        }
        livePresenter?.loadGirl(dataBean.girlId ?: "")
        binding?.send?.let { send ->
            onSingleClick(send) {
                val msg = binding?.liveInputMsg?.text.toString()
                if (!TextUtils.isEmpty(msg)) {
                    if (isConnecting) {
                        livePresenter?.sendB(msg, currentData?.girlId ?: "")
                    } else {
                        // adapter is lateinit and is created on first use here, so an
                        // uninitialized read is never reached.
                        if (!::adapter.isInitialized) {
                            adapter = ChatTipAdapter()
                        }
                        // The input's tag is passed on as the tip text for the failed message.
                        val tipMsg = binding?.liveInputMsg?.tag
                        adapter.sendMsgFail(MsgBean(MsgBean.SEND, msg), tipMsg)
                    }
                    binding?.liveInputMsg?.text = ""
                }
            }
        }
        binding?.liveInputMsg?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text counts as empty and shows the no-message icon.
                if ((s?.length ?: 0) > 0) {
                    binding?.send?.setImageResource(R.drawable.btn_send_msg)
                } else {
                    binding?.send?.setImageResource(R.drawable.btn_send_nomsg)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

}
