package com.example.other.chat.detail

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogKeys
import app.analytics.UserSession
import chatmsg.ChatMsgFactory
import app.constants.ActivityEntryKeys
import constants.ConsumeTypes
import app.constants.GuardGirlTypes
import app.constants.PrefKeys
import app.constants.VipPrivilegeKeys
import consume.ConsumeRepository
import keyboard.KeyboardHeightListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AdManager
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.ImageUrlModel
import com.example.config.LinkClickUtils
import com.example.config.MmkvPreferences
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.TextHelper
import com.example.config.ToastUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.adapter.ChatMoreFeaturesAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AssistGirlInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ConfigData
import com.example.config.model.ConsumeLogModel
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R
import com.example.config.R as ConfigR
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import com.example.other.chat.FAQListAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject

class ChatFragment : BaseViewPagerFragment(), ChatView,
    KeyboardHeightListener {

    /**
     * With these defaults ("0" id, "mock" type), the more-features button is hidden. The id "0" is
     * not empty, so loadAuthor is still requested for it.
     */
    var authorId: String = "0"
    var authorNickName: String = ""
    var authorAvator: String = ""
    var authorAge = 0
    var authorDesc: String = ""
    var authorType: String = "mock"
    var authorGender: String = "female"
    var authorlocale: String = ""
    var showCpAvatar: Boolean = false

    var girl: Girl? = null
    lateinit var adapter: ChatTipAdapter
    var presenter: ChatPresenter? = null

    private var chatMoreFeaturesAdapter: ChatMoreFeaturesAdapter? = null
    private var isVAccount = false
    private var entranceType: String? = null  // 可以是任何字符串
    var assistGirlInfo: AssistGirlInfo? = null
    /**
     * 66 when the gift button (system chats) or photo button (real authors) is hidden, 0 for
     * chatGirl. Any other type keeps the current value, which is 0 on first run.
     */
    private var giftHintRightEdge = 0
    private var onBannerAdListener: AdManager.BannerAdListener? = null

    /**
     * Wires the whole chat screen for one author. Visibility and behavior depend on authorId
     * (feedback, assistant, notification), authorType, isVAccount, entranceType and girl, so these
     * must be set before this runs.
     */
    override fun initView() {
        val am = CommonConfig

        // Room-live screens skip status-bar fitting.
        if (entranceType != ActivityEntryKeys.roomLive()) {
            activity?.let { StatusBarHelper.fitStatusBar(it, binding?.bar) }
        }
        // 加载顶部横幅广告（仅在配置可用时）
        if (AdManager.isConfigAvailable()) {
            if (AdManager.hasBannerViews()) {
                // A ViewStub has a parent only until it is inflated, so this inflates the banner
                // container at most once, even if initView runs again.
                if (binding?.bannerAdContainer?.parent != null) {
                    binding?.bannerAdContainer?.inflate()
                }

                // The inflated container must be present: the cast to RelativeLayout throws when
                // findViewById returns null.
                val bannerAdContainer =
                    rootView?.findViewById<RelativeLayout>(R.id.banner_ad_container) as RelativeLayout
                AdManager.setAdContainer(bannerAdContainer)
            } else {
                // Without banner views, the listener is registered instead of a container.
                AdManager.setAdListener(onBannerAdListener)
            }
        }

        binding?.chatCallTipsComp?.setContent {
            // The call-limit tips stay hidden while the keyboard is up, and when no limit info is
            // set.
            if(!isKeyboardShow()){
                val currentCallLimitInfo = callLimitInfo.value
                if (currentCallLimitInfo != null) {
                    CallLimitTips(
                        callLimitInfo = currentCallLimitInfo,
                        onVipPopClick = {
                            currentCallLimitInfo.callLimitVipLevel?.let { vipLevel ->
                                showVipBuyPop(VipPrivilegeKeys.callLimit(), vipLevel = vipLevel)
                            }
                        },
                        onGiftPopClick = {
                            currentCallLimitInfo.callLimitGiftCoins?.let { coins ->
                                sendGiftsWorthCoins(coins)
                            }
                        }
                    )
                }
            }
        }
        // Fans content opens only for fans-enabled girls; taps are ignored otherwise.
        binding?.fansGroupChat?.let { layout ->
            layout.singleClick {
                if (girl?.isFansEnable() == true) {
                    toFansContent()
                }
            }
        }
        binding?.fansContnt?.let { layout ->
            layout.singleClick {
                if (girl?.isFansEnable() == true) {
                    toFansContent()
                }
            }
        }

        // 确定作者并设置UI的显示情况
        when {
            // Branch order matters. Feedback and assistant chats are matched by id before
            // authorType, so they hide gift, report and tag whatever type they carry. The else
            // branch leaves giftHintRightEdge unchanged.
            authorId == am.getInstance().feedbackId() || authorId == am.getInstance().assistantId() -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.GONE
                binding?.gift?.visibility = View.GONE
                giftHintRightEdge = 66
                binding?.report?.visibility = View.GONE
                binding?.chatTag?.visibility = View.GONE
            }

            authorType == "real" -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.GONE
                binding?.photo?.visibility = View.GONE
                giftHintRightEdge = 66
            }

            authorType == "chatGirl" -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.VISIBLE
                binding?.photo?.visibility = View.VISIBLE
                giftHintRightEdge = 0
            }

            else -> {
                binding?.whatsappLl?.visibility = View.GONE
                binding?.video?.visibility = View.VISIBLE
                binding?.photo?.visibility = View.VISIBLE
            }
        }

        // The admin WhatsApp entry appears only in the assistant chat, and only when roomStatus
        // carries a non-empty adminWs.
        if ((authorId == am.getInstance().assistantId()) && !am.getInstance().roomStatus()?.adminWs.isNullOrEmpty()) {
            binding?.adminWhatsapp?.visibility = View.VISIBLE
            binding?.adminWhatsapp?.let {
                it.singleClick {
                    toAdminWs()
                }
            }
        } else {
            binding?.adminWhatsapp?.visibility = View.GONE
        }

        // FAQ chips appear only in the feedback chat, and only when ChatMsgFactory.feedbackNode()
        // returns a node. They wrap left to right in a flexbox, with nested scrolling turned off.
        if (authorId == am.getInstance().feedbackId()) {
            val config = ChatMsgFactory.feedbackNode()
            if (config != null) {
                binding?.faqTipRecyclerView?.apply {
                    visibility = View.VISIBLE
                    binding?.faqHideShow?.visibility = View.VISIBLE
                    setNestedScrollingEnabled(false)
                    val flexboxLayoutManager = FlexboxLayoutManager(this@ChatFragment.context)
                    flexboxLayoutManager.flexDirection = FlexDirection.ROW
                    flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
                    layoutManager = flexboxLayoutManager

                    adapter = FAQListAdapter(R.layout.adapter_faq_list, config.subNodeItemList)
                        .apply {
                            setOnItemClickListener { adapter, view, position ->
                                selectFeedBackNode(config)
                            }
                        }
                }
            }

        } else if (authorId == am.getInstance().notificationId()) {
            binding?.faqTipRecyclerView?.visibility = View.GONE
        } else {
            // Every other author hides the chips. loadAuthor is requested only for a non-empty id,
            // which includes the default "0".
            if (authorId.isNullOrEmpty()) {
                binding?.faqTipRecyclerView?.visibility = View.GONE
            } else {
                presenter?.loadAuthor(authorId)
                binding?.faqTipRecyclerView?.visibility = View.GONE
            }
        }
        binding?.faqHideShow?.let { view ->
            view.singleClick {

                if (binding?.faqTipRecyclerView?.visibility == View.VISIBLE) {
                    binding?.faqTipRecyclerView?.visibility =
                        View.GONE
                } else {
                    binding?.faqTipRecyclerView?.visibility =
                        View.VISIBLE
                }
            }
        }
        binding?.back?.let { view ->
            view.singleClick { activity?.finish() }
        }
        binding?.report?.let { view ->
            view.singleClick {
                super.showReportHintPopu()
                toReportScreen("chatFragment")
            }
        }

        // The match is case-sensitive. Names containing "Feedback" keep the Get layout, with the
        // coin and VIP buttons hidden and a fixed tip. Every other chat of a V account hides the
        // whole layout. Other accounts get a tip built from this authorType's count and the total
        // count.
        if (isVAccount) {
            if (authorNickName.contains("Feedback")) {
                binding?.getCoin?.visibility = View.GONE
                binding?.getVip?.visibility = View.GONE
                binding?.tip?.text = resources.getString(ConfigR.string.fragment_chat_tv8)
            } else {
                binding?.getLayout?.visibility = View.GONE
            }
        } else {
            val count = am.getInstance().countByType(authorType)
            binding?.tip?.text = String.format(
                resources.getString(ConfigR.string.fragment_chat_tv9), count,
                am.getInstance().totalCount()
            )
        }
        // The notification chat hides its tag and the chat layout. It also gets no FAQ chips and
        // no more-features button.
        if (authorId == am.getInstance().notificationId()) {
            binding?.chatTag?.visibility = View.GONE
            setChatLayoutVisibility(View.GONE)
        }

        // Room-live entry also hides the Get layout and puts the list on an opaque dark purple
        // background.
        if (entranceType == ActivityEntryKeys.roomLive()) {
            binding?.getLayout?.visibility = View.GONE
            // 消息列表背景改为深紫色
            binding?.chatLayout?.setBackgroundColor(Color.parseColor("#FF260125"))
        }

        // 关闭消息顶部tip
        binding?.closeTip?.let { view ->
            view.singleClick {
                binding?.msgTip?.visibility = View.GONE
            }
        }

        // 添加返回键监听，处理增值功能栏的收回
        view?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Back on key-up first collapses the more-features panel and consumes the event,
                // so the same press does not also leave the screen. The send hint is re-anchored
                // above edit_layout, and the keyboard type is set to NONE without showing it. With
                // the panel already hidden, false lets back be handled normally.
                if (binding?.rvMore?.visibility == View.VISIBLE) {
                    binding?.rvMore?.visibility = View.GONE
                    // 只改变rvMore的显示状态，不改变输入框的位置

                    // 恢复sendHintCl的顶部约束
                    val sendHintParams = binding?.sendHintCl?.layoutParams as RelativeLayout.LayoutParams
                    sendHintParams.addRule(RelativeLayout.ABOVE, R.id.edit_layout)
                    binding?.sendHintCl?.layoutParams = sendHintParams

                    // 强制重绘，确保布局更新
                    binding?.editLayout?.requestLayout()

                    // 隐藏当前键盘类型
                    updateKeyboardTypeWithVisibility(KeyboardManager.KeyboardType.NONE, false)

                    return@setOnKeyListener true
                }
            }
            false
        }

        showNickname(girl)


        // 标题点击：编辑昵称
        binding?.titleTop?.let { view ->
            view.singleClick {
                // A tap either saves or starts editing. Saving needs a non-blank trimmed name; a
                // blank one shows a toast and stays in edit mode. clearFocus runs only while the
                // input is attached to a window.
                if (isNicknameEdit && et_nickname_input != null) {
                    // 保存修改
                    val newName = et_nickname_input?.text?.toString()?.trim() ?: ""
                    if (newName.isNotEmpty()) {
                        girl?.shortName = newName
                        binding?.nickname?.visibility = View.VISIBLE

                        et_nickname_input?.hideKeyboard()
                        if (et_nickname_input?.windowToken != null) {
                            et_nickname_input?.clearFocus()
                        }

                        isNicknameEdit = false
                        updateNicknameDisplay()
                    } else {
                        ToastUtils.show(getString(ConfigR.string.name_empty))
                    }
                }else{
                    isNicknameEdit = true
                    binding?.nickname?.visibility =View.GONE
                    binding?.showNicknameRl?.visibility = View.VISIBLE
                    et_nickname_input?.setText(girl?.shortName)
                    // The cursor goes to the end of the current short name, or position 0 when
                    // there is none.
                    et_nickname_input?.setSelection(girl?.shortName?.length ?: 0)
                }
            }
        }

        val locale = CountryHelper.getLocationName(girl?.locale, girl?.authorId ?: "0")
        try {
            val location = CountryHelper.getLocationName(locale, girl?.authorId ?: "0")
            binding?.location?.text = location
        } catch (e: Throwable) {
        }
        binding?.age?.text = (girl?.age).toString()
        // A null or empty gender leaves the icon as laid out. "female" in any letter case picks
        // the female icon, and any other value the male one.
        if (!girl?.gender.isNullOrEmpty()) {
            if ("female" == girl?.gender?.lowercase()) {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_female)

            } else {
                binding?.genderIv?.setImageResource(ConfigR.drawable.profile_icon_male)
            }
        }

        // 翻译开关
        binding?.ivTranslateSwitch?.let { view ->
            view.singleClick {
                // The switch's selected state is read as "translation on". Turning it off stores
                // "0", shows the translate-on label and makes translateLl visible. Turning it on
                // stores "1" and hides translateLl.
                val isTranslateOn = binding?.ivTranslateSwitch?.isSelected == true
                if (isTranslateOn) {
                    girl?.translate = "0"
                    binding?.tvTranslate?.setText(ConfigR.string.item_msg_translate_on)
                    binding?.ivTranslateSwitch?.isSelected = false
                    binding?.translateLl?.visibility = View.VISIBLE
                } else {
                    girl?.translate = "1"
                    binding?.tvTranslate?.setText(ConfigR.string.item_msg_translate_off)
                    binding?.translateLl?.visibility = View.GONE
                }
            }
        }


        val avatarList = girl?.avatarList

        // Avatar source priority: no girl or no avatar list gives the default icon. Real authors
        // use authorAvator, or the default icon when it is blank. Others use the first avatar url,
        // then authorAvator, then the assistant icon in the assistant chat, then the default icon.
        // Every branch asserts binding.icon.avatarIv with !!.
        if (girl == null || avatarList.isNullOrEmpty()) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(ConfigR.drawable.default_icon)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .error(ConfigR.drawable.default_icon)
                .into(binding?.icon?.avatarIv!!)
        } else {

            // real类型优先用authorAvator
            if (authorType == "real") {
                if (authorAvator.isNotBlank()) {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(ImageUrlModel(authorAvator))
                        .error(ConfigR.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(binding?.icon?.avatarIv!!)
                } else {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(ConfigR.drawable.default_icon)
                        .error(ConfigR.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .into(binding?.icon?.avatarIv!!)
                }
            } else {
                if (girl?.avatarList.isNullOrEmpty() || girl?.avatarList?.get(0)?.url.isNullOrEmpty()) {
                    if (authorAvator.isNotBlank()) {
                        ImageLoader2.with(AppContextHolder.appContext)
                            .load(ImageUrlModel(authorAvator))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .into(binding?.icon?.avatarIv!!)
                    } else {
                        if (authorId == am.getInstance().assistantId()) {
                            ImageLoader2.with(AppContextHolder.appContext)
                                .load(ConfigR.drawable.icon_assistant_circle)
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .transform(CircleCropTransform(AppContextHolder.appContext))
                                .error(ConfigR.drawable.icon_assistant_circle)
                                .into(binding?.icon?.avatarIv!!)
                        } else {
                            ImageLoader2.with(AppContextHolder.appContext)
                                .load(ConfigR.drawable.default_icon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false)
                                .transform(CircleCropTransform(AppContextHolder.appContext))
                                .into(binding?.icon?.avatarIv!!)
                        }
                    }
                } else {
                    // Reached only with a non-empty first url. It is loaded through AvatarLoader
                    // together with authorId and the whole list, showing the error drawable on
                    // failure.
                    AvatarLoader.getInstance().loadAvatar(
                        if (avatarList.isNotEmpty()) (avatarList[0].url
                            ?: authorAvator) else authorAvator,
                        authorId,
                        girl?.avatarList,
                        binding?.icon?.avatarIv!!,
                        RequestOptions()
                            .error(ConfigR.drawable.error)
                            .skipMemoryCache(false)
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                        DrawableTransitionOptions.withCrossFade()
                    )
                }
            }
        }

        // Without a couple name, an empty name and the round default placeholder are passed. With
        // one, the name and -1 are passed. A missing outfit id is passed as -1.
        if (showCpAvatar) {
            val coupleName = am.getInstance().coupleName()
            if (coupleName.isNullOrEmpty()) {
                binding?.icon?.setCpAvatar(
                    am.getInstance().roomStatus()?.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    "",
                    ConfigR.drawable.default_icon_round
                )
            } else {
                binding?.icon?.setCpAvatar(
                    am.getInstance().roomStatus()?.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    am.getInstance().coupleName(),
                    -1
                )
            }
        }

        // 设置头像框
        presenter?.setAvatarFrame(girl?.avatarFrameOutfitId ?: -1)

        // 重置并设置头像框
        binding?.icon?.reset()
        binding?.icon?.setFrameFromServer(girl?.avatarFrameOutfitId ?: -1)

        binding?.infoLayout?.let { layout ->
            layout.singleClick {
                toAuthor()
            }
        }
        binding?.getVip?.let { view ->
            view.singleClick {
                showVipBuyPop(am.getInstance().vipDiscountConfig().value)
            }
        }
        binding?.getCoin?.let { view ->
            view.singleClick {
                showCoinBuyPop(am.getInstance().getRechargeDiscountPackages())
            }
        }

        // 根据设置隐藏底部"Get"提示栏
        if (MmkvPreferences.getInstances()
                .getBoolean(PrefKeys.hideGetLayout(), false)
        ) {
            binding?.getLayout?.visibility = View.GONE
        }
        binding?.list?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            val chatAdapter = ChatAdapter(
                authorId = authorId,
                authorAvatar = authorAvator,
                authorNickname = authorNickName,
                authorAge = authorAge,
                authorLocale = authorlocale,
                authorDesc =  authorDesc,
                girl = girl,
                listener = object : ChatAdapter.ChatAdapterListener {

                    override fun onGiftSent(
                        chatItem: ChatItem?,
                        giftModel: GiftModel
                    ){
                        sendGift(giftModel)
                    }

                    override fun onRefresh() {
                        openGiftPan()
                    }

                    // The coin source is set before the link opens. Only "new-pay" urls get the
                    // sourceChannel parameter, while authorId is appended to every link. For
                    // example, "new-pay?a=1" with authorId 42 becomes
                    // "new-pay?a=1&sourceChannel=cg_recharge_link&authorId=42". A null url yields
                    // "&authorId=42".
                    override fun onRechargeLinkClick(url: String?) {
                        am.getInstance().setCoinSource("cg_recharge_link")
                        val link = if (!url.isNullOrEmpty() && url.contains("new-pay")) {
                            "$url&sourceChannel=cg_recharge_link"
                        } else {
                            url ?: ""
                        }
                        // 埋点,跳转充值页
                        val dataParams = JSONObject()
                        // An analytics failure is only printed; the link still opens.
                        try {
                            dataParams.put(LogKeys.country(), girl?.locale ?: "")
                            dataParams.put(LogKeys.authorId(), authorId)
                            dataParams.put(LogKeys.userId(), am.getInstance().userId())
                            UiLogHandler.getInstance()
                                .reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, dataParams)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        LinkClickUtils.handleLink("", "$link&authorId=$authorId")
                    }

                    override fun onResend(chatItem: ChatItem) {
                        var model = ChatContentModel()
                        // Empty content skips parsing and leaves an empty model. A parse failure
                        // is logged and reported, then processing continues with that empty model.
                        // The item's own translation is kept; the parsed one only fills it in when
                        // the item has none.
                        if (chatItem.content.isNotEmpty()) {
                            try {
                                val gson = am.getInstance().gson()!!
                                model = gson.fromJson(chatItem.content, ChatContentModel::class.java)
                                if (chatItem.translateStr.isNullOrEmpty() && !model.translateStr.isNullOrEmpty()) {
                                    chatItem.translateStr = model.translateStr
                                }
                            } catch (e: Exception) {
                                DebugLogger.error("msg_error", chatItem.content, e)
                                CrashReport.postCatchedException(Throwable("chat msg:" + chatItem.content))
                            }
                        }
                        // 助攻次数已用完
                        if ((assistGirlInfo?.assistLeftCount ?: 0) <= 0) {
                            ToastUtils.show(getString(ConfigR.string.assist_use_up))
                            return
                        }
                        // 助攻仍在生效中
                        if ((assistGirlInfo?.assistExpireTime ?: 0L) >= System.currentTimeMillis()) {
                            ToastUtils.show(getString(ConfigR.string.assist_msg))
                            return
                        }
                        // girlId and assistRatio come from the parsed content, or from an empty
                        // ChatContentModel when parsing was skipped or failed.
                        assistGirl(model.girlId, model.assistRatio, assistGirlInfo?.assistLeftCount ?: 0)
                    }

                    // The popup needs both an activity and a girl; without either, the tap shows
                    // nothing.
                    override fun onDelete(chatItem: ChatItem) {
                        var popup: HintPopup? = null
                        val currentActivity = activity
                        if (currentActivity != null) {
                            val currentGirl = girl
                            if (currentGirl != null) {
                                popup = PopuWindowsHint.createIntimacyUpgradePopup(
                                    currentActivity,
                                    { },
                                    { openGiftPan() },
                                    girl = currentGirl
                                )
                            }
                        }
                        val rootView: View? = recyclerView.getRootView()
                        if (rootView != null) {
                            popup?.show(
                                rootView, activity,
                                "ChatFragment showIntimacyPrivilegeUpgrade"
                            )
                        }
                    }

                    // Opens WhatsApp with the admin number when roomStatus has one; otherwise does
                    // nothing.
                    override fun onLoadMore() {
                        val adminWs = am.getInstance().roomStatus()?.adminWs
                        if (!adminWs.isNullOrEmpty()) {
                            am.getInstance().roomStatus()?.let { status ->
                                status.adminWs?.let {
                                    activity?.let { it1 -> SystemUtil.openWhatsApp(it1, it) }
                                }
                            }
                        }
                    }

                    override fun onAvatarClick(chatItem: ChatItem) {
                        toFansContent()
                    }

                    override fun onReport(chatItem: ChatItem) {
                        //打开whatspp
                        var model = ChatContentModel()
                        // A parse failure is logged and reported. The popup still opens, with the
                        // empty model's coins.
                        try {
                            val gson = am.getInstance().gson()!!
                            model = gson.fromJson(chatItem.content, ChatContentModel::class.java)
                        } catch (e: Exception) {
                            DebugLogger.error("msg_error", chatItem.content, e)
                            CrashReport.postCatchedException(Throwable("chat msg:" + chatItem.content))
                        }
                        showWhatsAppBuyPop(model.coins)
                    }

                    override fun onTranslate(chatItem: ChatItem) {
                        var contentModel = ChatContentModel()
                        try {
                            val gson = am.getInstance().gson()!!
                            contentModel = gson.fromJson(chatItem.content, ChatContentModel::class.java)
                        } catch (e: Exception) {
                            DebugLogger.error("msg_error", chatItem.content, e)
                            CrashReport.postCatchedException(Throwable("chat msg:" + chatItem.content))
                        }
                        // The price is stored before the popup opens because the unlock below
                        // charges am.getInstance().unlockPhotoCoins(), not contentModel.coins.
                        // Storing it later would charge a different amount from the one just
                        // shown. When the content has no coins value, or failed to parse, 40 is
                        // both shown and charged.
                        am.getInstance().setUnlockPhotoCoins(contentModel?.coins ?: 40)
                        activity?.let { currentActivity ->
                            PopuWindowsHint.showUnlockPopup(
                                currentActivity,
                                girl?.avatarList?.firstOrNull()?.url ?: authorAvator,
                                girl?.nickname ?: "",
                                contentModel?.coins ?: 40,
                                "image",
                                {
                                    // 金币足够时直接解锁图片，否则弹出购买VIP和金币
                                    if (am.getInstance().hasEnoughCoins("coinsPerUnlockPhoto")) {
                                        chatItem.locale = girl?.locale ?: ""
                                        val consumeLogModel = ConsumeLogModel()
                                        consumeLogModel.girlUdid = authorId
                                        consumeLogModel.girlCountry = girl?.locale ?: ""
                                        consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
                                        // Only taken when hasEnoughCoins reports enough for
                                        // "coinsPerUnlockPhoto". A missing presenter sends chat
                                        // status -1. The message is marked unlocked and its image
                                        // opened right after this call.
                                        ConsumeRepository.unlockMessagePhoto(
                                            am.getInstance().unlockPhotoCoins(),
                                            ConsumeTypes.unlockPhoto(),
                                            presenter?.getChatStatus() ?: -1,
                                            authorId,
                                            chatItem.id,
                                            consumeLogModel
                                        )
                                        updateLockedMsg(chatItem)
                                        showImageDetail(chatItem)
                                    } else {
                                        val title = recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv48)
                                        val subTitle = recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv49)
                                        val coinsText = String.format(
                                            recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv50),
                                            contentModel.coins.toString()
                                        )
                                        val avatarUrl = AvatarLoader.getInstance().getAvatarUrl(
                                            authorId,
                                            girl?.avatarList?.firstOrNull()?.url ?: ""
                                        )
                                        val buttonText = recyclerView.resources.getString(ConfigR.string.Buy_Vip_And_Coins_tv51)
                                        showBuyVipAndCoins(
                                            1,
                                            0,
                                            title,
                                            subTitle,
                                            coinsText,
                                            "unlock_msg_picture",
                                            authorId,
                                            avatarUrl,
                                            "",
                                            buttonText,
                                            "coinsPerUnlockPhoto",
                                            {
                                                // The purchase path ends the same way as the direct
                                                // unlock: the message is marked unlocked and its
                                                // image opened.
                                                updateLockedMsg(chatItem)
                                                showImageDetail(chatItem)
                                            },
                                            { },
                                            girl?.locale ?: ""
                                        )
                                    }
                                }
                            )
                        }
                    }

                    override fun onEditPhoto(chatItem: ChatItem) {
                        chatItem.locale = girl?.locale ?: ""
                        showImageDetail(chatItem)
                    }

                    override fun onAssistClick(chatItem: ChatItem?) {
                        // The no-coin popup needs a presenter with no pending chat and a user with
                        // no coins. When the presenter is missing, nothing is shown.
                        if (presenter?.hasPendingChat() == false && !am.getInstance().hasCoins()){
                            showNoCoinPopu()
                        }
                    }

                    override fun onCollapse(chatItem: ChatItem) {
                        chatItem.locale = girl?.locale ?: ""
                        showImageDetail(chatItem)
                    }

                    override fun onAvatarClick2(chatItem: ChatItem) {
                        toAuthor()
                    }

                    // Feedback and notification chats set their own coin source, tag new-pay urls
                    // with it, and report an empty country. Other chats pass the url unchanged and
                    // report the girl's locale as country. Page names are set first, and
                    // firstPageName is also passed as thirdUp.
                    override fun onLinkClick(title: String?, url: String?) {
                        DebugLogger.info(tAG, "title-->$title,url-->$url")
                        var country = ""
                        val sourceUrl = when (authorId) {
                            am.getInstance().feedbackId() -> {
                                am.getInstance().setCoinSource("feed_back_service")
                                if (!url.isNullOrEmpty() && url.contains("new-pay")) {
                                    "$url&sourceChannel=feed_back_service"
                                } else {
                                    url ?: ""
                                }
                            }
                            am.getInstance().notificationId() -> {
                                am.getInstance().setCoinSource("notification")
                                if (!url.isNullOrEmpty() && url.contains("new-pay")) {
                                    "$url&sourceChannel=notification"
                                } else {
                                    url ?: ""
                                }
                            }
                            else -> {
                                val link = url ?: ""
                                country = girl?.locale ?: ""
                                link
                            }
                        }
                        // 埋点,跳转充值页
                        val dataParams = JSONObject()
                        try {
                            dataParams.put(LogKeys.country(), country)
                            dataParams.put(LogKeys.authorId(), authorId)
                            dataParams.put(
                                LogKeys.userId(),
                                am.getInstance().userId()
                            )
                            UiLogHandler.getInstance()
                                .reportEvent(SensorsLogSender.Events.extra_coin_pay_pageshow, dataParams)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        SensorLogReporter.setSecondPageName(UserSession.secondPageName())
                        SensorLogReporter.setFirstPageName(UserSession.firstPageName())
                        LinkClickUtils.handleLink(title, sourceUrl, thirdUp = UserSession.firstPageName())
                    }

                    override fun onUrlClick(url: String) {
                        showReplyHint(url)
                    }

                    override fun onCardClick() {
                        clickGuard(type = GuardGirlTypes.fromChat())
                    }

                    override fun onContentClick(contentModel: ChatContentModel?) {
                        if (contentModel?.outfitId != null) {
                            val nowTime = System.currentTimeMillis()
                            val expireTime = contentModel.expireTime ?: 0L
                            // The couple-nickname editor opens only while the outfit has not
                            // expired. With expireTime 1_000 ms ahead of now, nowTime - expireTime
                            // is -1_000 and passes. A null expireTime becomes 0, which the current
                            // time is always past, so the editor does not open.
                            if (nowTime - expireTime < 0) {
                                // 打开编辑情侣昵称对话框
                                girl?.let {
                                    showEditCoupleNicknamePopup(
                                        contentModel.outfitId,
                                        it
                                    )
                                }
                            }
                        }
                    }

                    // No context menu is offered in feedback, notification or assistant chats.
                    override fun onMessageLongClick(view: View, msg: ChatItem) {
                        if (authorId != am.getInstance().feedbackId()
                            && authorId != am.getInstance().notificationId()
                            && authorId != am.getInstance().assistantId()
                        ) {
                            initializeListPopupMenu(view, msg)
                        }
                    }

                    override fun onContentClick2(contentModel: ChatContentModel?) {
                        showBuyCpOutfit()
                    }

                    override fun canSendGift(
                        chatItem: ChatItem?,
                        gift: GiftModel
                    ): Boolean {
                        // The loading dialog opens before the presenter is asked. With no
                        // presenter, the gift is refused.
                        showLoading("")
                        return presenter?.sendGift(chatItem, gift) ?: false
                    }

                    // A call first passes the call-limit check; when that check shows its popup,
                    // nothing else happens. The popup callbacks read callLimitInfo.value with !!,
                    // so it must still be set when they fire. Under child review, a user not
                    // flagged as minor gets an 18+ confirmation, and only OK starts the call. The
                    // prompt is recorded as shown even if the decor view was missing. In every
                    // other case the call starts directly.
                    override fun onItemClick(chatItem: ChatItem) {
                        activity?.let {
                            if (!PopuWindowsHint.showCallLimitPopIfNeeded(
                                    it,
                                    "ChatAdapter",
                                    callLimitInfo.value,
                                    authorId,
                                    onGiftPopClick = {
                                        callLimitInfo.value!!.callLimitGiftCoins?.let { coins ->
                                            sendGiftsWorthCoins(coins)
                                        }
                                    },
                                    onVipPopClick = {
                                        callLimitInfo.value!!.callLimitVipLevel?.let { vipLevel ->
                                            showVipBuyPop(VipPrivilegeKeys.callLimit(), vipLevel = vipLevel)
                                        }
                                    }
                                )
                            ) {
                                // If the limit check didn't display popup, continue
                                val configData: ConfigData? = am.getInstance().configData()
                                if (configData != null && configData.reviewForChild == true) {
                                    if (!am.getInstance().isMinor()) {
                                        val confirmText: String = recyclerView.resources.getString(ConfigR.string.tips_18_years_old)
                                        val okText: String = recyclerView.resources.getString(ConfigR.string.ok)
                                        val cancelText: String = recyclerView.resources.getString(ConfigR.string.cancel)

                                        val popup = PopuWindowsHint.createHintPopup(
                                            activity = it,
                                            titleConfirm = "",
                                            confirmText = confirmText,
                                            okText = okText,
                                            cancelText = cancelText,
                                            onOkClick = { videoCallButtonClick() },
                                            callback = false,
                                            onCancelClick = { }
                                        )
                                        val decorView: View? = it.window.decorView
                                        if (decorView != null) {
                                            popup.show(
                                                decorView,
                                                it,
                                                "ChatFragment toVideoCall"
                                            )
                                        }
                                        am.getInstance().setChildPromptShown(true)
                                        return
                                    }
                                }
                                videoCallButtonClick()
                            }
                        }
                    }

                    override fun onFeedbackSelect(feedbackNode: FeedbackNode) {
                        selectFeedBackNode(feedbackNode)
                    }

                    override fun onAssistantClick() {
                        toAuthor()
                    }
                },
                isLoadMore = presenter?.isLoaded() ?: false, authorType = authorType,
                girlGender = authorGender,
                showCpAvatar = showCpAvatar,
                avatarFrameId = girl?.avatarFrameOutfitId?:-1
            )

            chatAdapter.compositeDisposable = chatAdapter.compositeDisposable
            recyclerView.adapter = chatAdapter

            // Touch down or move on the list asks the host activity to close both the keyboard and
            // the media panel. Returning false leaves the event to the RecyclerView, so scrolling
            // still works.
            recyclerView.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                    // 通知Activity关闭键盘
                    if (activity is ChatViewPagerPlayerActivity) {
                        (activity as ChatViewPagerPlayerActivity).updateKeyboardAndMediaVisibility(
                            false,
                            0
                        )
                    }
                }
                false
            }
            // Runs on every layout pass of the list and returns early when the adapter is empty. A
            // bottom edge that shrank while the keyboard is up means the keyboard pushed the list,
            // so the newest message is scrolled back into view. The AUDIO keyboard type is
            // excluded. Nothing scrolls when the host is not ChatViewPagerPlayerActivity or its
            // keyboardType is null.
            recyclerView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                try {
                    // 检查adapter和数据是否为空
                    recyclerView.adapter?.let { adapter ->
                        if (adapter.itemCount <= 0) {
                            return@addOnLayoutChangeListener
                        }

                        // 键盘弹出时滚动到最后一条消息
                        if (bottom < oldBottom && (isKeyboardShow())) {
                            (activity as? ChatViewPagerPlayerActivity?)?.keyboardType?.let {
                                if(it != KeyboardManager.KeyboardType.AUDIO) {
                                    scrollToLastMessage()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        binding?.gift?.let { view ->
            view.singleClick {
                openGiftPan()
            }
        }

        binding?.whatappAccountLayout?.let { view ->
            view.singleClick {

                // An empty authorId falls back to the assistant id for the WhatsApp purchase.
                val tempAuthorId = when {
                    authorId.isNullOrEmpty() -> am.getInstance().assistantId()
                    else -> authorId
                }

                val model = retrieveMsgModel()
                let {
                    PopuWindowsHint.showWhatsAppAccountPopup(
                        url = authorAvator ?: "",
                        coins = model.coins,
                        context = context,
                        quickPay = am.getInstance().quickPayStatus(),
                        quickPayPrice = am.getInstance().quickPayPrice(),
                        onBuyClick = {
                            toWhatsappBrowse(
                                tempAuthorId,
                                model.coins
                            )
                        },
                        toUsClick = {
                            showGiftPopup()
                        }
                    )
                }

            }
        }

        binding?.whatappNeedCoin?.let { view ->
            view.singleClick {
                // 兜底不可以信任authorId的情况
                val tempAuthorId = when {
                    authorId.isNullOrEmpty() -> am.getInstance().assistantId()
                    else -> authorId
                }

                val model = retrieveMsgModel()

                PopuWindowsHint.showWhatsAppUnlockPopup(activity, "ChatContentAdapter whatsapp_view",
                    authorAvator, binding?.thumb?.context, model.coins,
                    am.getInstance().quickPayStatus(),
                    am.getInstance().quickPayPrice(),
                    {
                        toWhatsappBrowse(
                            tempAuthorId,
                            model.coins
                        )
                    }, {

                        // With no authorId, the gift popup opens instead of the gift panel.
                        if(authorId.isEmpty()){
                            showGiftPopup()
                        }else{
                            openGiftPan()
                        }
                    }, {
                        openGiftPan()
                    },
                    {

                        showVipBuyPop(am.getInstance().vipDiscountConfig().value)
                    },
                    {

                        replyHint(model)
                    }
                )

            }

        }

        // 通话
        binding?.video?.let { view ->
            view.singleClick {

                activity?.let {
                    // Same flow as a list item click. return@let ends the click once the
                    // confirmation popup is up.
                    if (!PopuWindowsHint.showCallLimitPopIfNeeded(
                            it,
                            "Screenshot",
                            callLimitInfo.value,
                            authorId,
                            onGiftPopClick = {
                                callLimitInfo.value?.callLimitGiftCoins?.let { coins ->
                                    sendGiftsWorthCoins(coins)
                                }
                            },
                            onVipPopClick = {
                                callLimitInfo.value?.callLimitVipLevel?.let { vipLevel ->
                                    showVipBuyPop(VipPrivilegeKeys.callLimit(), vipLevel = vipLevel)
                                }
                            }
                        )
                    ) {
                        // If the limit check didn't display popup, continue
                        val configData: ConfigData? = am.getInstance().configData()
                        if (configData != null && configData.reviewForChild == true) {
                            if (!am.getInstance().isMinor()) {
                                val confirmText: String = it.getString(ConfigR.string.tips_18_years_old)
                                val okText: String = it.getString(ConfigR.string.ok)
                                val cancelText: String = it.getString(ConfigR.string.cancel)

                                val popup = PopuWindowsHint.createHintPopup(
                                    activity = it,
                                    titleConfirm = "",
                                    confirmText = confirmText,
                                    okText = okText,
                                    cancelText = cancelText,
                                    onOkClick = { videoCallButtonClick() },
                                    callback = false,
                                    onCancelClick = { }
                                )
                                popup.show(
                                    it.window.decorView,
                                    it,
                                    "ChatFragment toVideoCall"
                                )

                                am.getInstance().setChildPromptShown(true)

                                return@let
                            }
                        }

                        videoCallButtonClick()
                    }
                }
            }

        }


        // 照片
        binding?.photo?.let { view ->
            view.singleClick {
                val model = retrieveMsgModel()
                // With avatars, the check-photo popup requires vipDiscountConfig's price, which is
                // asserted with !!. Without avatars, the add-photo popup opens and the reply hint
                // is shown.
                if (girl?.avatarList?.isNotEmpty() == true ) {
                    activity?.let { it1 ->
                        PopuWindowsHint.showCheckPhotoPopup(
                            it1,
                            am.getInstance().vipDiscountConfig().value?.price!!,
                            "check_photo",
                            requireView()
                        )
                    }
                }else{
                    activity?.let { it1 ->
                        PopuWindowsHint.showAddPhotoPopup(
                            it1,
                            "user_send", "",
                            ConfigR.drawable.icon_fanli_coins_one,
                            getString(ConfigR.string.add_photo),
                            model.coins
                        ) {
                            photoSelectSingle()
                        }
                        replyHint(model)
                    }
                }
            }
        }
        // 编辑聊天信息框
        binding?.editMsg?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // On ACTION_UP, focus moves to the host activity's editMsg and its keyboard opens.
                // Other hosts get no change.
                if (activity is ChatViewPagerPlayerActivity) {
                    (activity as ChatViewPagerPlayerActivity?)!!.editMsg.apply {
                        requestFocus()
                        showKeyboard()
                    }
                }
            }
            // Returning false lets this EditText handle the touch as well.
            false
        }
        // 儿童模式提示
        if (am.getInstance().configData()?.reviewForChild == true) {
            // Child review shows the send hint; sendHintClose hides it for this screen.
            binding?.sendHintCl?.visibility = View.VISIBLE
        }

        binding?.sendHintClose?.let {
            it.singleClick {
                binding?.sendHintCl?.visibility = View.GONE
            }
        }

        binding?.send?.let { view ->
            view.singleClick {
                // The loading dialog is shown before validation, so each early return below has to
                // dismiss it itself.
                showLoading("")
                val chat: String = binding?.editMsg?.text.toString()
                if (chat.isNullOrEmpty()) {
                    ToastUtils.show(resources.getString(ConfigR.string.msg_cant_be_empty))
                    dismmisDialog()
                    return@singleClick
                }

                // Whitespace is stripped and zero-width spaces are trimmed only for the
                // allowed-text check. The message sent below is still the unmodified `chat`, so
                // spacing and line breaks reach the recipient as typed.
                var newstr = chat.filter { !it.isWhitespace() }.trim('\u200B')
                if (!TextHelper.isAllowedText(newstr)) {
                    ToastUtils.show(resources.getString(ConfigR.string.msg_cant_be_empty))
                    dismmisDialog()
                    return@singleClick
                }

                when (authorId) {
                    am.getInstance().feedbackId() -> {
                        pushUserChatFeedbackText(chat)
                    }

                    else -> {
                        // Feedback chats use the feedback channel. Otherwise fans-enabled authors
                        // go through the focus-chat path, and plain text is sent only when the
                        // presenter reports the chat unlocked. `locked` is read through `!!`, so
                        // presenter must be non-null on that path.
                        if (girl?.isFansEnable() == true) { // 是粉丝统计
                            sendFocusChatText(chat)
                        } else if (!presenter?.locked!!) {
                            sendChatText(chat)
                        }
                    }
                }
            }
        }

        binding?.editMsg?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                binding?.editMsgRl?.setBackgroundResource(ConfigR.drawable.bg_msg_input_focus)
            } else {
                binding?.editMsgRl?.setBackgroundResource(ConfigR.drawable.edit_layout_edit_msg_bg)
            }
        }

        binding?.discountCl?.let { view ->
            view.singleClick {
                showVipBuyPop(am.getInstance().vipDiscountConfig().value)
            }
        }
        binding?.ivVipFreeText?.let { view ->
            view.singleClick {
                showVipBuyPop(am.getInstance().vipDiscountConfig().value)
            }
        }
        // 创建一个EditText变动监听的用于显示发送按钮的颜色组件程序段
        binding?.editMsg?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    DebugLogger.debug("edit_msg", "beforeTextChanged:${s?.toString()}")
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    DebugLogger.debug("edit_msg", "onTextChanged:${s?.toString()}")
                    s?.let {
                        val s1 = s.toString()
                        // Allowed non-empty text enables the send style and hides the failure tip.
                        // Empty text only greys the button. Disallowed text greys it and shows the
                        // tip. This check runs on the lowercased text.
                        if (TextHelper.isAllowedText(
                                s1.lowercase()
                            )
                        ) {
                            if (s1.isNotEmpty()) {
                                binding?.send?.setBackgroundResource(ConfigR.drawable.chat_send_ok_bg)
                                binding?.failTipTv?.visibility = View.GONE
                            } else {
                                binding?.send?.setBackgroundResource(ConfigR.drawable.chat_send_no_bg)
                            }
                        } else {
                            binding?.send?.setBackgroundResource(ConfigR.drawable.chat_send_no_bg)
                            binding?.failTipTv?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            }
        )

        msgTipShow()

        binding?.chatTipRecyclerView?.let { view ->

            view.layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            //设置适配器
            adapter = ChatTipAdapter(
                R.layout.item_chat_tip_layout_new,
                null
            ).apply {
                addData(am.getInstance().chatTips())
                setOnItemClickListener { adapter, view, i ->
                    // i: 下标
                    val chatTipList = am.getInstance().chatTips()
                    // The tip list is read again on click and the index bounds-checked, so a list
                    // that changed since addData is never indexed out of range. The tapped text is
                    // sent as a chat message.
                    if (i in chatTipList.indices) {
                        sendChatText(chatTipList[i])
                    }
                }
            }
            view.adapter = adapter


        }
        binding?.msgTip?.let { view ->
            view.singleClick {
                replyHint(null)
            }
        }
        binding?.replyHintClose?.let { view ->
            view.singleClick {
                binding?.replyHintLl?.visibility = View.GONE
            }
        }

        // Set feedback-specific hint text
        if (authorId == am.getInstance().feedbackId()) {
            binding?.editMsg?.hint = getString(ConfigR.string.item_msg_feedback_edit_hint)
        }

        binding?.ivSmsClose?.let {
            it.singleClick {
                updateSmsLayoutVisibility(false)
                updateEditMsgPaddingEnd()
            }
        }
        binding?.tvSmsSend?.let { view ->
            view.singleClick {
                // While tvSmsSend is selected, taps are ignored.
                if (binding?.tvSmsSend?.isSelected == true) return@singleClick
                sendSmsMessage()
            }
        }
        binding?.ivSmsQuestion?.let { view ->
            view.singleClick {
                smsMsgIntro()
            }
        }
        smsSendBtnUpdateStatus()

        // 控制抽盒入口显示/隐藏
        if (am.getInstance().luckyGiftEnabled() && entranceType != ActivityEntryKeys.roomLive()) {
            // The lucky-gift entry needs the feature enabled and is hidden in room live.
            binding?.ivGiftLucky?.visibility = View.VISIBLE
        } else {
            binding?.ivGiftLucky?.visibility = View.GONE
        }

        // 抽盒入口点击事件
        binding?.ivGiftLucky?.let { view ->
            view.singleClick {
                androidx.navigation.Navigation.findNavController(it)
                    .navigate(R.id.luckyChatFragment)
            }
        }

        initNotifyView()
        // 初始化增值功能按钮
        if (authorType.isEmpty() || authorType == "mock"
            || authorId == am.getInstance().feedbackId()
            || authorId == am.getInstance().notificationId()
            || authorId == am.getInstance().assistantId()
                ) {
            // Hidden for an empty or "mock" authorType and for system chats.
            binding?.ivMore?.visibility = View.GONE
        }

        // Opening the panel hides the keyboard first; closing it leaves the keyboard alone.
        binding?.ivMore?.let { view ->
            view.singleClick {
                // 切换rvMore的可见性
                binding?.rvMore?.visibility = if (binding?.rvMore?.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    // 隐藏键盘
                    hideKeyboardWithInputLayout()
                    View.VISIBLE
                }
            }
        }
        // The panel starts hidden, with a 4-column grid.
        binding?.rvMore?.visibility = View.GONE
        binding?.rvMore?.let { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(context, 4)
        }

        chatMoreFeaturesAdapter = ChatMoreFeaturesAdapter(ConfigR.layout.chat_more_adapter_features, null)
            .apply {
                setAssistTimeFinishCallback {
                    adapter?.notifyDataSetChanged()
                }
            }

        // The position is bounds-checked against the adapter's current data, and unknown type
        // values are ignored. Type 1 requests assistance at ratio 0.3 and requires girl.authorId.
        // Type 1 is replaced by the no-coin popup only when a presenter exists, it has no pending
        // chat, and the user has no coins. Type 2 leaves the panel open.
        chatMoreFeaturesAdapter?.setOnItemClickListener { adapter, view, position ->
            val currentData = (adapter as? ChatMoreFeaturesAdapter)?.data
            if (currentData != null && position >= 0 && position < currentData.size) {
                val item = currentData[position]
                when (item.type) {
                    1 -> {
                        // Special Assistant
                        if (presenter?.hasPendingChat() == false && !am.getInstance().hasCoins()){
                            showNoCoinPopu()
                            // 隐藏增值功能栏
                            binding?.rvMore?.visibility = View.GONE
                        } else {
                            assistGirl(girl?.authorId!!, 0.3, assistGirlInfo?.assistLeftCount ?: 0)
                            // 隐藏增值功能栏
                            binding?.rvMore?.visibility = View.GONE
                        }
                    }
                    2 -> {
                        // Video Call
                        videoCallButtonClick()
                    }
                    3 -> {
                        // Pic
                        val model = retrieveMsgModel()
                        if (girl?.avatarList?.isNotEmpty() == true) {
                            activity?.let { activityInstance ->
                                PopuWindowsHint.showCheckPhotoPopup(
                                    activityInstance,
                                    am.getInstance().vipDiscountConfig().value?.price!!,
                                    "check_photo",
                                    requireView()
                                )
                                // 隐藏增值功能栏
                                binding?.rvMore?.visibility = View.GONE
                            }
                        } else {
                            activity?.let { activityInstance ->
                                PopuWindowsHint.showAddPhotoPopup(
                                    activityInstance,
                                    "user_send", "",
                                    ConfigR.drawable.icon_fanli_coins_one,
                                    getString(ConfigR.string.add_photo),
                                    model.coins
                                ) {
                                    photoSelectSingle()
                                    // 隐藏增值功能栏
                                    binding?.rvMore?.visibility = View.GONE
                                }
                                replyHint(model)
                                // 隐藏增值功能栏
                                binding?.rvMore?.visibility = View.GONE
                            }
                        }
                    }
                    4 -> {
                        // Unlock
                        // 隐藏增值功能栏
                        binding?.rvMore?.visibility = View.GONE
                        toWhatsappBrowse(
                            authorId,
                            retrieveMsgModel().coins
                        )
                    }
                    5 -> {
                        // Upgrade
                        // 隐藏增值功能栏
                        binding?.rvMore?.visibility = View.GONE
                        showVipBuyPop(am.getInstance().vipDiscountConfig().value)
                    }
                }
            }
        }

        binding?.rvMore?.adapter = chatMoreFeaturesAdapter

        // 初始化CP专区选项
        binding?.cpZone?.let { view ->
            view.singleClick {
                // cpZone toggles the same panel as ivMore.
                binding?.rvMore?.visibility = if (binding?.rvMore?.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    // 隐藏键盘
                    hideKeyboardWithInputLayout()
                    View.VISIBLE
                }
            }
        }
    }
}
