package com.example.other.play

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.ReportModel
import com.example.config.model.VideoCallBean
import com.example.config.safeClick
import com.example.config.view.RoundOutlineProvider
import com.example.other.R
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import app.constants.EntryChannelKeys
import app.constants.RejectReason
import app.gift.GiftAnimQueue
import app.gift.GiftBannerView
import app.gift.GiftPanel
import keyboard.KeyboardHeightListener

class PlayVideoNewActivity : BasePayActivity(), ChatView, KeyboardHeightListener {

    lateinit var adapter: ChatTipAdapter

    private var binding: ActivityPlayNewBinding? = null

    private var girl: Girl? = null

    private var rechargeTriggerPage: String? = null
    private var rechargePreviousPage: String? = null

    private var giftInviteControl: GiftPanel? = null
    private var firstGift: GiftBannerView? = null
    private var secondGift: GiftBannerView? = null
    private var authorType: String? = null
    private var gender: String? = null

    private var giftAnimator = GiftAnimQueue()
    private var videoCallType: String? = null
    private var currentBean: VideoCallBean? = null

    /** 加载完成 布置View */
    fun initView() {
        // Both page names are read before any view setup, so they reflect the pages shown when
        // this screen opened, not later navigation.
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()

        val statusBarManager = StatusBarHelper
        // Requires binding to be set before this runs; the !! throws if it is null.
        statusBarManager.fitStatusBar(this, binding?.hangOut!!)

        // Only the exact value "mock" shows the player; any other author type, including null,
        // shows the live camera.
        if (authorType == "mock") {
            binding?.player?.visibility = View.VISIBLE
            binding?.liveStreamCamera?.visibility = View.GONE
        } else {
            binding?.player?.visibility = View.GONE
            binding?.liveStreamCamera?.visibility = View.VISIBLE
        }

        binding?.giftBox?.safeClick {
            showGiftPanel()
        }
        binding?.giftBox2?.safeClick {
            showGiftPanel()
        }
        binding?.ivGame?.safeClick {
            showGamesPop()
        }
        binding?.clFlipCam?.safeClick {
            flipCamera()
        }
        binding?.ivResolution?.safeClick {
            showResolutionPanel()
        }
        binding?.blurLike?.safeClick {
            showFakeLoveGiftAction()
        }
        binding?.ivMessageControl?.safeClick {
            if (binding?.messagePopContainer?.isVisible == true) {
                showMessagePop()
            } else {
                hideMessagePop()
            }
        }

        binding?.inputMsg?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (binding?.messagePopContainer?.isVisible == true) {
                    showMessagePop()
                }
            }
            // Returning false leaves the touch unconsumed, so the field still gets focus and the
            // keyboard.
            false
        }

        binding?.inputMsg?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The send background follows the raw length, so whitespace-only text shows the
                // active style even though send ignores it after trimming.
                if ((s?.length ?: 0) > 0) {
                    binding?.send?.setBackgroundResource(com.example.config.R.drawable.chat_send_ok_bg)
                } else {
                    binding?.send?.setBackgroundResource(com.example.config.R.drawable.chat_send_no_bg)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding?.chatList?.let {
            val context = it.context
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // A reused chat list keeps its existing adapter and only clears its data, so the
            // gender, author type and girl passed on first creation are not refreshed. The cast
            // throws if the adapter is not a PlayChatAdapter.
            if (it.adapter != null) {
                val findAdapter: PlayChatAdapter = it.adapter as PlayChatAdapter
                findAdapter.clearAllData()
            } else {
                it.adapter =
                    PlayChatAdapter(
                        gender,
                        authorType,
                        girl?.authorId ?: "",
                        girl?.avatarList?.getOrNull(0)?.url ?: "",
                        girl?.nickname ?: "",
                        ChatMessageCallback(it, this)
                    )
            }
        }

        binding?.chatTipRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            adapter = ChatTipAdapter(R.layout.item_chat_tip_layout_new, null)
            recyclerView.adapter = adapter
            adapter.addData(CommonConfig.AccountManager.getInstance().getChatTipList())

            adapter.setOnItemClickListener { adapter, _, position ->
                if (adapter.data[position] is String) {
                    val item = adapter.data[position] as String
                    // Nicknames longer than 5 characters are cut to their first 5, for example
                    // "Alexandra" becomes "Alexa".
                    val authorName = if (girl?.nickname?.length ?: 0 > 5) girl?.nickname?.substring(0, 5) else girl?.nickname
                    // "{gender}" becomes "'s" and "{name}" becomes the shortened nickname.
                    binding?.inputMsg?.setText(item.replace("{gender}", "'s").replace("{name}", "$authorName"))
                    // Moves the cursor to the end of the inserted tip.
                    binding?.inputMsg?.setSelection(binding?.inputMsg?.text?.length ?: 0)
                }
            }
        }

        binding?.msgTip?.safeClick {
            firstMsgLayout(false)

            needSpeak = false
        }

        girl?.authorId?.let {
            getPresenter()?.requestAuthorInfo(it)
        }

        binding?.send?.safeClick {
            // Trimmed, so blank input sends nothing. The field is cleared before the request is
            // made.
            val msg = binding?.inputMsg?.text?.toString()?.trim() ?: ""
            if (msg.isEmpty()) return@safeClick

            binding?.inputMsg?.setText("")
            // Typed "{gender}" is replaced the same way as in the chat tips.
            getPresenter()?.sendTextMessage(girl?.authorId ?: "", 1, msg.replace("{gender}", "'s"))
        }

        binding?.hangOut?.safeClick {
            val currentMillis = System.currentTimeMillis()
            reportViewModel.hangoutTime = currentMillis

            var report = ReportFreListModel()
            report.videoCallType = currentBean?.videoCallType
            // Elapsed milliseconds are converted to whole seconds, truncating. For example, 95,999
            // ms gives 95.
            report.duration = (currentMillis - reportViewModel.connectTime) / 1000
            report.callDuration = currentBean?.callRemainTime
            report.connectDuration = reportViewModel.videCallTimeLength.toLong()
            report.locale = currentBean?.locale
            report.isVip = loginViewModel.userDetailBean.value?.vipUser
            report.girlId = currentBean?.girlId
            report.authorId = currentBean?.girlId
            // A null coin string gives 0, while a non-numeric string makes toInt throw.
            report.coins = currentBean?.wealthPerBonusString?.toInt() ?: 0
            // The report is stored before the call ends because the payment buttons below read
            // reportFreList to build RechargeSource_properties.
            reportViewModel.reportFreList.value = report

            hungOutFinish()
        }

        binding?.cancelConnecting?.safeClick {
            // Cancels the call before closing, so the cancel is issued while the activity is still
            // alive.
            reportViewModel.cancelCall()
            finish()
        }

        binding?.liveBlurClickLayout?.safeClick {
            val models = reportViewModel.reportFreList.value
            ARouter.getInstance().build(RouterHub.PAYMENT_ACTIVITY).run {
                withString("source", PaymentSourceKeys.videoCallActivityFreeReplayVideo)
                withString(
                    "RechargeSource_properties",
                    models?.returnProperties()?.toJSONString()
                )
                navigation()
            }
        }

        val editFakeStatus = CommonConfig.AccountManager.getInstance().getEditFakeAuthorTypes()
        // A null author type is checked as "", and the edit button shows only for listed types.
        if (editFakeStatus?.contains(authorType ?: "") ?: false) {
            editFakeVisibility()
            binding?.editFake?.safeClick {
                // Only HALF_FAKE uses the update URL; every other type uses the data URL.
                val url = when (authorType) {
                    AuthorType.HALF_FAKE -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUpdateUrl()
                    AuthorType.FAKE -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUrl()
                    AuthorType.MOCK -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUrl()
                    else -> CommonConfig.AccountManager.getInstance().getVideoCallFakeDataUrl()
                }

                EditFakeInfoBottomSheet.newInstance(url, girl?.authorId.toString(), authorType ?: "").show(supportFragmentManager)
            }
        } else {
            binding?.editFake?.visibility = View.GONE
        }

        binding?.liveUserCamera?.outlineProvider = RoundOutlineProvider(25f)
        binding?.liveUserCamera?.clipToOutline = true

        // Shows a placeholder until the delayed update 2000 ms later. That update reads binding
        // when it runs, so it does nothing if binding has become null.
        binding?.liveFreeTime?.text = "00:00"

        ThreadUtil.runOnMainThreadDelayed({
            binding?.liveFreeTime?.text = reportViewModel.callRemainText.value
            viewModel.liveTimeCheck()
        }, 2000)

        secondGift = GiftBannerView(findViewById(R.id.layout_second_gift))
        val first = GiftBannerView(findViewById(R.id.layout_first_gift))
        firstGift = first
        // The first banner is queued before the second.
        giftAnimator.addPending(first)
        secondGift?.let { giftAnimator.addPending(it) }
        binding?.tipClose?.run {
            safeClick {
                binding?.tipLayout?.visibility = View.GONE
            }
        }
        binding?.showTipsLl?.run {
            safeClick {
                binding?.tipLayout?.visibility = View.GONE

                showGiftPanel()
            }
        }

        binding?.whatappNeedCoin?.run {
            safeClick {

                // Non-VIP users get the purchase dialog and nothing else.
                if (!CommonConfig.AccountManager.getInstance().isVip()) {
                    val vipConfirmPurchaseDialog = VipConfirmPurchaseDialog(
                        context = this@PlayVideoNewActivity,
                        textId = "videoCall"
                    )
                    vipConfirmPurchaseDialog.show()
                    return@safeClick
                }
                // Only the second guide entry (index 1) is used. An empty, unparseable or one-item
                // list does nothing. WEBSITE and LOCAL_PAGE entries are no-ops here.
                val globalCfgBean = loginViewModel.globalCfgBean
                (
                    Json.safeParse<List<OptionItem>>(globalCfgBean.value?.guideList)
                    ?: emptyList()
                    )
                    .takeIf { it.isNotEmpty() }
                    ?.getOrNull(1)
                    ?.let { optionItem ->
                        when (optionItem.type) {
                            OptionType.WEBSITE -> {
                            }

                            OptionType.LIVE_ROOM -> {
                                optionItem.roomId?.let {
                                    ARouter.getInstance().build(RouterHub.LIVE_HOUSE)
                                        .withString("roomId", it)
                                        .navigation()
                                }
                            }

                            OptionType.LOCAL_PAGE -> {
                            }

                            OptionType.SEND_GIFT -> {
                                val symMap = HashMap<String, String>()
                                getPresenter()?.sendGift(
                                    girl?.authorId ?: "",
                                    optionItem.giftId.toString(),
                                    symMap
                                )
                                // Hidden as soon as the gift request is made, not when a result
                                // arrives.
                                binding?.init2?.visibility = View.GONE
                            }
                        }
                    }
            }
        }
        binding?.hideBlurIv?.outlineProvider = RoundOutlineProvider(30f)
        binding?.hideBlurIv?.clipToOutline = true

        binding?.hideCamera?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding?.hideBlurIv?.visibility = View.VISIBLE
            } else {
                binding?.hideBlurIv?.visibility = View.GONE
            }
        }


        //礼物邀请面板
        giftInviteControl = GiftPanel(findViewById(com.example.config.R.id.gift_invite_root))

        binding?.report?.safeClick {
            // The click is ignored unless both girlId and reportTypeMap are non-empty.
            if (!currentBean?.girlId.isNullOrEmpty() && !currentBean?.reportTypeMap.isNullOrEmpty()) {
                val girlId = currentBean?.girlId ?: ""
                val videoCallType = currentBean?.videoCallType ?: ""
                val callId = currentBean?.roomInfo?.callId ?: ""
                val entrance = EntryChannelKeys.instance.videoCall
                val locale = currentBean?.locale ?: ""
                val logFunction = getLogFunctionValue()
                val closeCallback = {}
                val confirmCallback: (ReportModel?) -> Unit = { model ->
                    if (model?.reason == RejectReason.FEMALE_HAS_NO_IMAGES_VIDEOS() || model?.reason == RejectReason.SEX_PHOTOS_WITHOUT_FACE()) {
                        val girlId2 = currentBean?.girlId ?: ""
                        val callId2 = currentBean?.roomInfo?.callId ?: ""
                        val videoCallType2 = currentBean?.videoCallType ?: ""
                        takeReportPic(girlId2, RejectReason.FEMALE_HAS_NO_IMAGES_VIDEOS(), callId2, videoCallType2)
                    } else {
                        hungOutFinish()
                    }
                }
                val openContrastCallback = { }
                val reportTypeMap = currentBean?.reportTypeMap
                val userType = currentBean?.userType ?: ""
                PopuWindowsHint.showCallContinuePopup(this,
                    girlId, videoCallType, callId, entrance, locale, logFunction,
                    closeCallback, confirmCallback, openContrastCallback, reportTypeMap, it, userType)
            }
        }


        initTimeRemainProgressBar()

        binding?.tvConnectedCoinNum?.text = CommonConfig.AccountManager.getInstance().getVideoCallCoins().toString()

        binding?.ivGameResultClose?.safeClick {
            binding?.gameResultPop?.visibility = View.GONE
        }
        initGiftMenu()
        initNotifyView()

        binding?.ivSkillClose?.safeClick {
            binding?.skillPop?.visibility = View.GONE
        }
        binding?.assistLayout?.safeClick {
            // The click does nothing until the gift panel exists and the room has a girlId.
            if (giftInviteControl == null) return@safeClick
            if (!currentBean?.roomInfo?.girlId.isNullOrEmpty()) {
                // The gray background is applied only on the first false callback per click, while
                // every true callback sets the green one. The invite panel opens at once, without
                // waiting for this callback.
                var confirm = false
                getPresenter()?.inviteWebCall(currentBean?.authorType ?: "") {
                    if (!it) {
                        if (!confirm) {
                            binding?.assistLayout?.setBackgroundResource(R.drawable.bg_gray_d9d9d9_13)
                            confirm = true
                        }
                    } else {
                        binding?.assistLayout?.setBackgroundResource(R.drawable.bg_gradient_18cc88_12c28f_13)
                    }
                }
                giftInviteControl?.showGiftInvite(authorType ?: "", "", this, currentBean?.roomInfo?.girlId ?: "", EntryChannelKeys.instance.videoCall)
            }
        }
        binding?.llConnectedCoins?.safeClick {
            ARouter.getInstance().build(RouterHub.PAYMENT_ACTIVITY)
                .withString("source", PaymentSourceKeys.videoCall)
                .withString("RechargeSource_properties", reportViewModel.reportFreList.value?.returnProperties()?.toJSONString())
                .navigation()
        }
    }
}
