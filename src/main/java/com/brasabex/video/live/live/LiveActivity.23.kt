package com.brasabex.video.live.live

import app.analytics.LogKeys
import android.app.Dialog
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.TranslateUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.other.chat.ChatTipAdapter
import com.brasabex.video.live.databinding.ActivityLiveBinding
import io.reactivex.disposables.Disposable
import java.util.Random
import keyboard.KeyboardHeightListener
import org.jetbrains.anko.f_2
import org.json.JSONException
import org.json.JSONObject
import tracking.PageTracker

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    lateinit var adapter: ChatTipAdapter
    private var binding: ActivityLiveBinding? = null
    private var currentData: VideoCallBean? = null
    private var loading: Dialog? = null
    private var consumeTimer: CountDownTimer? = null
    private var connectingStartTime = 0L
    private var meassageTimer: Disposable? = null
    private var isConnecting = false
    private var videoCallType: String? = null
    private var stopPage = ""
    private var randomIcon = R.drawable.boy1

    fun showLoading() {
        // The dialog is built once and reused on later calls.
        if (loading == null) {
            loading = ViewUtils.createLoadingDialog(this, "", false)
        }
        loading?.show()
    }

    override fun showLoading2(dataBean: VideoCallBean) {
        AppLogger.debug(TAG, "showLoading2")
        currentData = dataBean
        connectingStartTime = System.currentTimeMillis()
        stopPage = PageTracker.currentPage()
        // Adding "" turns a null nickname into the text "null", while liveName below gets the null
        // itself.
        binding?.loadingName?.text = dataBean.nickname + ""
        binding?.liveName?.text = dataBean.nickname
        binding?.loadingAge?.text = dataBean.age.toString()
        binding?.loadingLocale?.text = CountryHelper.getCountryDisplayName(dataBean.locale, "1")
        binding?.liveLocation?.text = CountryHelper.getCountryDisplayName(dataBean.locale, "1")
        binding?.liveLike?.text = dataBean.likeCount
        binding?.liveloading2?.visibility = View.VISIBLE
        binding?.liveLoading?.visibility = View.GONE
        // Stays false through the connecting phase; showLiveLayout sets it true once the live
        // layout is shown.
        isConnecting = false
        binding?.liveLoading2Animation?.visibility = View.VISIBLE
        AppLogger.debug("loading_name", "" + binding?.loadingName?.measuredWidth)
        AppLogger.debug("loading_name", "" + binding?.loadingName?.measuredHeight)
        AppLogger.debug("loading_name", "" + binding?.loadingName?.text?.length)

        val obj = JSONObject()
        try {
            obj.put("msg", dataBean.girlId)
            obj.put("library", dataBean.videoCallType)
            obj.put("source_channel", "video_chat")
            // 1 means the call is charged, 0 that it is free.
            obj.put("if_charge", if (!getIsFree()) 1 else 0)
            obj.put("author_id_str", currentData?.girlId)

            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_CONNECTING, obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Stop the timers of any earlier call before the new connecting state starts, so their
        // ticks cannot act on it.
        consumeTimer?.cancel()
        cancelMatchTimer()
        meassageTimer?.dispose()

        ThreadUtil.runOnMainThread {
            if (currentData?.pk == true) {
                AppLogger.debug("live", "connect ---pk")
                binding?.liveSubscribe?.visibility = View.GONE
                binding?.hideMsg?.visibility = View.GONE
                binding?.subtitle?.visibility = View.GONE
                binding?.pkImg?.visibility = View.GONE
                binding?.liveChatList?.visibility = View.GONE
                binding?.videoGiftSurface?.visibility = View.VISIBLE
                binding?.hideMsg?.isSelected = true
                binding?.textureview?.setBackgroundColor(Color.WHITE)
                // The plane is set only while no gift animation adapter exists.
                if (binding?.giftAnimationAdapter == null) {
                    socketPresenter.setPlane(PlaneObj())
                }
            } else {
                binding?.textureview?.setBackgroundColor(Color.TRANSPARENT)
                hideGiftSide()
                binding?.loadigBlur?.visibility = View.GONE
                binding?.showMsg?.visibility = View.GONE
                binding?.subtitle?.visibility = View.VISIBLE
                binding?.liveChatList?.visibility = View.VISIBLE
                binding?.videoGiftSurface?.visibility = View.GONE
            }

            AppLogger.debug("live", "connect ----localVideo:" + currentData?.localVideo + ", localAudio:" + currentData?.localAudio)
            // Both false and null hide the local camera preview.
            if (currentData?.localVideo != true) {
                binding?.liveStreamCamera?.visibility = View.GONE
            }

            // The mic row stays only when localAudio is true and the microphone is ready; micImg
            // runs only if micReady also holds.
            if (currentData?.localAudio == true && isMicroPhoneReady()) {
                if (micReady) {
                    micImg()
                }
            } else {
                binding?.llMicroPhone?.visibility = View.GONE
            }
        }

        hideSoftInput()
        binding?.liveLoadingAnimation?.cancelAnimation()
        binding?.liveLoading2Animation?.playAnimation()
        // nextInt(222) gives 0..221 and % 4 folds it to 0..3 (221 % 4 = 1), replacing the drawable
        // id the field starts with.
        randomIcon = Random().nextInt(222) % 4

        dotAnimationSetVisibility(View.GONE)
        loadAuthorIcon()

        binding?.loadingGender?.let {
            // Only the exact value "female" picks the female icon; null or any other value picks
            // the male icon.
            f_2.c(it, if (dataBean.gender == "female") R.drawable.female_icon else com.brasabex.video.live.R.drawable.male_icon)
        }

        binding?.liveChatList?.let {
            // A reused adapter is cleared and pointed at the new girlId and gender; a new one is
            // built from this call's data and cleared too.
            if (it.adapter != null) {
                (it.adapter as LiveChatAdapter).clearAllData()
                (it.adapter as LiveChatAdapter).updateAId(dataBean.girlId ?: "")
                (it.adapter as LiveChatAdapter).updateGender(dataBean.gender ?: "")
            } else {
                it.adapter =  LiveChatAdapter(dataBean.gender ?: "",
                        dataBean.girlId ?: "",
                        dataBean.avatar ?: "",
                        dataBean.nickname ?: "",
                        object : LiveChatAdapter.ChatActionListener {
                    override fun onItemClick(msg: ChatItem) {

                    }

                    override fun onReportClick(msg: ChatItem) {
                    }

                    override fun onTranslateClick(msgView: TextView, msg: ChatItem) {
                        // Nothing is translated for an empty message view.
                        if (msgView.text.isNullOrEmpty()) return
                        TranslateUtils.translate(msg, { text ->
                            setMessageText(msgView, text)
                        })
                    }

                    override fun cancelGift(item: ChatItem?, giftModel: GiftModel): Boolean {
                        showLoading()
                        // With no presenter the cancel reports false.
                        return presenter?.cancelGift(item, giftModel) ?: false
                    }

                    override fun openRecharge(link: String?) {
                        CommonConfig.AccountManager.getInstance().setPaySourceChannel("cg_recharge_link")
                        var urlLink = link ?: ""
                        // pay pages get the recharge source appended
                        if (urlLink.isNotEmpty() && urlLink.contains("new-pay")) {
                            urlLink += "&sourceChannel=cg_recharge_link"
                        }
                        val params = JSONObject()
                        try {
                            params.put(LogKeys.webview_extra_coin_pay_page_show_locale(), dataBean?.locale ?: "")
                            params.put(LogKeys.webview_extra_coin_pay_page_show_author_id(), dataBean?.girlId)
                            params.put(LogKeys.webview_extra_coin_pay_page_show_coin_num(), CommonConfig.AccountManager.getInstance().getCoinNum())
                            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, params)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // authorId is always appended with "&"; an empty link gives
                        // "&authorId=..." and a null girlId gives "authorId=null".
                        LinkClickUtils.openLink("", "$urlLink&authorId=${dataBean?.girlId}")
                    }

                    private fun setMessageText(msgView: TextView, text: String) {
                        // An empty translation keeps the text already shown.
                        if (text.isEmpty()) return
                        msgView.text = text
                    }
                })
                (it.adapter as LiveChatAdapter).clearAllData()
            }
        }

        presenter?.requestAuthorInfo(dataBean.girlId ?: "")
        binding?.send?.singleClick {
            onClickTrack()
            showLoading()
            val text = binding?.liveInputMsg?.text.toString()
            binding?.liveInputMsg?.setText("")
            // The field is already cleared; blank or whitespace-only text is not sent.
            if (text.isBlank()) {
                return@singleClick
            }
            presenter?.sendMessage(text, isSubMale())
            AppLogger.debug("ssl", "send msg：${text}")
        }
        // addTextChangedListener adds rather than replaces, so each call of showLoading2 registers
        // one more watcher; all of them set the same icon.
        binding?.liveInputMsg?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.isNotEmpty() == true) {
                    binding?.send?.setImageResource(R.drawable.btn_send_msg)
                } else {
                    binding?.send?.setImageResource(R.drawable.btn_send_nomsg)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    fun showLiveLayout() {
        currentData?.let { CommonConfig.AccountManager.getInstance().setLiveAuthorId(it.girlId) }
        AppLogger.debug(TAG, "showLiveLayout")
        hideBlur()
        // INVISIBLE keeps the badge's space in the layout when the call type is not free.
        if (videoCallType == "freeZego" || videoCallType == "subZego") {
            binding?.isFree?.visibility = View.VISIBLE
        } else {
            binding?.isFree?.visibility = View.INVISIBLE
        }
        isConnecting = true

        binding?.liveLayout?.visibility = View.VISIBLE
        binding?.liveLoading?.visibility = View.GONE
        binding?.liveloading2?.visibility = View.GONE
        binding?.loadingHungOut?.visibility = View.GONE
        // Shown again here even when showLoading2 hid it because localVideo was not true.
        binding?.liveStreamCamera?.visibility = View.VISIBLE
        binding?.liveLoading2Animation?.cancelAnimation()
        // binding must be set by now; the !! throws otherwise.
        loadIcon(binding!!.liveIcon)
        previewUserCamera()
    }

    companion object {
        val TAG: String = LiveActivity::class.java.simpleName
    }
}
