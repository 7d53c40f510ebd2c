/*
 * Shows one author's fan-content grid for a Girl passed in through the fragment arguments, and
 * handles the paid actions around it: guard purchase, gifting, a reminder message and a video
 * call. onCreate reads the arguments and onViewCreated calls initView, which wires the click
 * handlers and starts loadData; the response fills the grid adapter, copies locale, avatar,
 * guardStatus and nickname onto girl, and toggles the buttons. A gift goes from the gift panel
 * through sendGift (VIP and balance checks), then sendGifts (network send), then sendGiftResult
 * (local coin deduction and consume log). The girl object, remainFreeUnlockCount and
 * showVideoCallBtn are shared state read by later clicks and by toImage, and two RxBus-annotated
 * methods update guard and unlock state from posted events.
 */
package com.example.other.chat.fansContent

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AnalyticsEventLogger
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.coin.AddActivity
import com.example.config.databinding.CommonNoDataLayoutBinding
import com.example.config.dialog.gift.GiftDataFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyGuardGirlPopup
import com.example.config.view.CircleCropTransform
import com.example.config.ViewUtils.PopDismissListener
import com.example.other.ChatImageActivity
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFansContentsAdapter
import com.example.other.author.AuthorFragment
import com.example.other.databinding.FragmentFansContentBinding
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.analytics.GiftKeys
import app.analytics.LogKeys
import app.analytics.UserSession
import app.network.ApiProvider
import app.constants.ContextProvider
import app.constants.CoinKeys
import app.constants.ProfileSourceChannels
import app.constants.EventKeys
import app.constants.FansContentKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.GuardGirlTypes
import app.constants.MedalLevels
import app.constants.MsgType
import app.constants.PayModeKeys
import app.constants.PrefKeys
import app.constants.StatusLabels
import app.constants.VipPrivilegeKeys
import org.json.JSONObject

class FansContentFragment : BaseJavisFragment() {
    /**
     * Set in onCreateView; the getter stays nullable, so view code goes through safe calls except
     * where binding is force-unwrapped in updateAuthor.
     */
    private var _binding: FragmentFansContentBinding? = null
    private val binding get() = _binding
    private var girl: Girl? = null
    private var noDataBinding: CommonNoDataLayoutBinding? = null
    private var noDataView: View? = null
    private var popFansGuide: HintPopup? = null
    var giftPanDialog: GiftPanDialog2? = null
    var buyCoinsPop: BuyEasyPopupNew? = null
    private var adapter: AuthorFansContentsAdapter? = null
    /**
     * Read once at construction; clickGuard only ever offers the first entry, and a null or empty
     * list makes every guard click do nothing.
     */
    private var guardList: ArrayList<SkuModel>? = PayUtils.getAvailableSkus()

    /**
     * Filled from the loadData response (0 when the field is absent, and only when the item list
     * is non-empty), decremented by unlockFansContent, and passed to the adapter and
     * ChatImageActivity; toImage uses it to decide whether a star item opens in free mode.
     */
    private var remainFreeUnlockCount = 0
    /**
     * Comes from ARG_PREVIOUS_PAGE and is only used for logging, page-name tracking and intent
     * extras.
     */
    private var previousPage = ""
    /**
     * Mirrors the response's showVideoCallBtn flag so toImage can forward it to ChatImageActivity.
     */
    private var showVideoCallBtn = false

    /**
     * Builds the guard purchase popup for the first SKU and shows it at the bottom of showView
     * when one is given (the gift panel's guard button), otherwise over the activity's decor view.
     * girl is force-unwrapped here, so it must be non-null; initView finishes the activity before
     * wiring any caller when girl is null.
     */
    private fun clickGuard(showView: View? = null) {
        if(guardList==null||guardList!!.isEmpty()){
            return
        }
        val parentActivity = activity ?: return
        val buyGuardSkuModel = guardList!![0]
        // On success buyGuardSuccess is called directly, marking the guard opened locally and
        // hiding the guard button; a failed purchase leaves the screen unchanged.
        val buyCb = object : BillingRepository.BuyCallBack {
            override fun buySuccess(type: Int) {
                buyGuardSuccess("")
            }

            override fun buyFailed(reason: String) {

            }
        }
        val guardPop =  ViewUtils.buildGuardPopup(
                parentActivity,
                buyGuardSkuModel,
                "fans_work",
                "-1",
                buyCb,
                null,
                null,
                girl!!,
                (girl?.udid ?: ""),
                "fans_work",
                GuardPopCallback(), GuardGirlTypes.guardGirlType)
            
        
       if(showView!=null){
           guardPop?.onShowAsDropDown(showView, Gravity.BOTTOM,0,0)
       }else{
           val showLayout = parentActivity.window?.decorView
           if (showLayout != null) {
               guardPop?.onShowAsDropDown(showLayout, Gravity.BOTTOM,0,0)
           }
       }
    }

    /**
     * Creates the gift panel only once, so repeated calls keep the same dialog and listeners;
     * openGiftPan depends on this having run, otherwise it does nothing.
     */
    private fun initGiftPan() {
        if (giftPanDialog == null) {
            giftPanDialog =  GiftPanDialog2.newInstance(ContextProvider.getContext())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener{
                override fun onGiftSelected(gift: GiftModel) {
                    // sendGift returns false when the VIP gate or the balance check stops the
                    // send, and in that case the panel is dismissed. Example with
                    // hideGiftMenuMinCoins = 500: a lucky gift of 100 coins that is sent keeps the
                    // panel open, one of 600 closes it; with no threshold configured, every
                    // successfully sent lucky gift keeps it open.
                    val showSend = sendGift(gift, true)
                    // Lucky gifts below the configured threshold keep the panel open
                    if (showSend && gift.giftType == GiftTypeKeys.newLuckyType &&
                        (CommonConfig.getInstance().configData?.hideGiftMenuMinCoins == null || gift.coins <  CommonConfig.getInstance().configData?.hideGiftMenuMinCoins!!)) { }
                    else {
                        giftPanDialog?.dismiss()
                    }
                }
            })
            // Recharge button in the panel: logs the click, records the page pair for later
            // tracking, then opens the coin purchase screen.
            giftPanDialog?.setRechargeClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    try {
                        val logObj = JSONObject()
                        logObj.put(LogKeys.actionKey(), "recharge")
                        logObj.put(LogKeys.typeKey(), "BUTTON")
                        logObj.put(LogKeys.statusKey, "OPEN")
                        logObj.put("author_id_str", girl?.udid)
                        logObj.put("page_url", PAGE_URL)
                        logObj.put("page_url_parameter", girl?.udid)
                        UiLogHandler.getInstance().reportClick(logObj)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    SensorLogReporter.setSecondPageName(UserSession.rechargePage())
                    SensorLogReporter.setFirstPageName(UserSession.fansPage)

                    val intent = Intent(activity, AddActivity::class.java)
                    startActivity(intent)
                }
            })
            // Passes the clicked view through so the guard popup is anchored at that button rather
            // than at the whole window.
            giftPanDialog?.setGuardClickListener(object : GiftDataFragment.GuardClickListener {
                override fun onGuardClick(view:View?) {
                    ToastUtils.showToast(getString(R.string.click_guard_gift_toast))
                    clickGuard(view)
                }
            })
        }
    }

    /**
     * Runs from onViewCreated. A missing girl ends the activity at once, so none of the handlers
     * below ever see a null girl at setup time.
     */
    private fun initView() {
        if (girl == null){
            activity?.finish()
            return
        }
        activity?.let {
            StatusBarHelper.applyStatusBar(it, binding?.barLayout)
        }

        // The udid fallback must come before updateAuthor and loadData, because the request, the
        // stored reminder time and every log use udid.
        if (girl?.udid.isNullOrEmpty()){
            girl?.udid = girl?.authorId?:""
        }

        binding?.back?.singleClick {
            activity?.finish()
        }
        updateAuthor()
        loadData()
        initGiftPan()
        // Shows the guard state from the arguments right away; loadData calls showGuardView again
        // if the response carries a guardStatus.
        showGuardView()

        // The guard button does nothing once the guard is opened; otherwise it opens the purchase
        // popup and hides the new-style tip.
        binding?.guardBtn?.singleClick {
            if (girl?.guardStatus!=StatusLabels.opened){
                clickGuard()
                binding?.guardTipsNew?.visibility = View.GONE
            }
        }

        binding?.videoCallBtn?.singleClick {
            toVideoCall()
        }

        // With no guard at all the user gets a popup offering a gift or a guard. In any other
        // status a reminder message is sent at most once per day per author, and in between the
        // user is offered guard or gift instead.
        binding?.pleaseBtn?.singleClick {
            if (girl?.guardStatus == StatusLabels.none) {
                activity?.let { act ->
                    val guardBe = girl?.avatar ?: ""
                    popFansGuide = PopuWindowsHint.showFansGuidePopup(
                        act,
                        guardBe,
                        {
                            openGiftPan()
                        },
                        {
                            clickGuard()
                        },
                        { }
                    )

                    act.window?.decorView?.let { decorView ->
                        popFansGuide?.show(decorView, act, "FansContentFragment showFansGuidePop")
                    }
                }
            } else {
                // The key is the author's udid, and the value is written by sendMsg only after the
                // server accepts the message, so a failed send does not start the one-day wait.
                val sharedPreferences = MmkvPreferences.getOrCreate(PrefKeys.settingsStore)
                val time = sharedPreferences.getLong(girl?.udid ?: "", 0)
                // Within a day of the last reminder, offer guard or gift instead of reminding again
                val isShowGuide = time == 0L || System.currentTimeMillis() - time > 24 * 60 * 60 * 1000
                if (isShowGuide) {
                    sendMsg()
                } else {
                    activity?.let { act ->
                        PopuWindowsHint.createGuardPopup(
                            act,
                            girl?.guardStatus ?: "",
                            {
                                clickGuard()
                            },
                            {
                                openGiftPan()
                            })?.show(binding?.pleaseBtn!!, act, "FansContentfragment showUrgeUpdatesFansContentPopup")
                    }
                }
            }
        }
    }

    /**
     * Fetches the author's fan content on an IO thread and handles the result on the main thread.
     * An empty or missing item list, or any error, shows the no-data view; the other response
     * fields are applied whether or not there are items.
     */
    private fun loadData() {
        ApiProvider.getApi().getFansContent(girl?.udid?:""
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.itemList?.isNotEmpty() == true) {
                    remainFreeUnlockCount = it.remainFreeUnlockCount ?: 0
                    // A new 3-column grid and a new adapter are created on each successful load;
                    // the adapter gets the free-unlock count so it can mark items accordingly.
                    binding?.contentList?.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
                    adapter = AuthorFansContentsAdapter(
                        it.itemList!!,
                        FansContentListener(this),
                        FansContentKeys.fansContentList,
                        remainFreeUnlockCount
                    )
                    binding?.contentList?.adapter = adapter
                } else {
                    showNoData()
                }
                // Inside these let blocks, it is the field value and no longer the response.
                it.locale?.let {
                    girl?.locale = it
                }

                if (it.showUploadMoreBtn == true){
                    binding?.pleaseBtn?.visibility = View.VISIBLE
                }else{
                    binding?.pleaseBtn?.visibility = View.GONE
                }

                if (it.showVideoCallBtn == true){
                    showVideoCallBtn = true
                    binding?.videoCallBtn?.visibility = View.VISIBLE
                }else{
                    showVideoCallBtn = false
                    binding?.videoCallBtn?.visibility = View.GONE
                }

                // A new avatar reloads the header image; a new guard status redraws the guard
                // button and tips.
                it.avatar?.let {
                    girl?.avatar = it
                    updateAuthor()
                }

                it.guardStatus?.let {
                    girl?.guardStatus = it
                    showGuardView()
                }

                it.nickname?.let {
                    girl?.nickname = it
                }

                // Logged after the response fields are copied, so the page-show event carries the
                // locale from the server.
                showLog()
            },{
                showNoData()
                it.printStackTrace()
            })
    }

    /**
     * Logs the click, pushes the current guard status and girl into the panel, and shows it
     * through the activity's fragment manager; nothing is shown when the fragment has no activity.
     */
    internal fun openGiftPan() {
        try {
            val logObj = JSONObject()
            logObj.put(LogKeys.typeKey(), "BUTTON")
            logObj.put(LogKeys.actionKey(), "gift")
            logObj.put(LogKeys.statusKey, "REDIRECT")
            logObj.put("page_url", PAGE_URL)
            logObj.put("author_id_str", girl?.udid)
            UiLogHandler.getInstance().reportClick(logObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        giftPanDialog?.updateCoins("")
        giftPanDialog?.setGuardStatus(girl?.guardStatus?:"")
        giftPanDialog?.setGirl(girl)
        activity?.let {
            giftPanDialog?.show(it.supportFragmentManager, "GiftPanDialog2 FansContentFragment")
        }
    }

    /**
     * Example: a new lucky gift of 10 coins with giftNum 5 costs 50; a guard gift with storeNum 2
     * costs 0; any other gift costs its coins value. A non-positive giftNum leaves the single-gift
     * price.
     */
    private fun getGiftCoins(gift: GiftModel): Int {
        var coins = gift.coins
        if (GiftTypeKeys.newLuckyType == gift.giftType && gift.giftNum > 0) {
            coins = gift.coins * gift.giftNum
        }

        if (GiftTypeKeys.guardType == gift.giftType && gift.storeNum > 0) {
            coins = 0
        }
        return coins
    }

    /**
     * Returns true only when the gift was handed to sendGifts. A VIP gift without the privilege
     * opens the VIP screen and returns false before the click log; the balance check and the click
     * log run for all other gifts.
     */
    private fun sendGift(gift: GiftModel, isGiftPop: Boolean = false): Boolean {
        if (gift.giftType == GiftTypeKeys.vipType) {
            if (PayUtils.hasPrivilege(VipPrivilegeKeys.vipGift)) {
            } else {
                showVipBuyPop(VipPrivilegeKeys.vipGift)
                return false
            }
        }

        val coins = getGiftCoins(gift)
        val coinBalance = CommonConfig.getInstance().coins
        var isSucc = true
        // Example: balance 30 and a 50-coin gift paid with coins opens the buy-coins popup and
        // returns false; a gift with the free cost type is sent even at balance 0.
        if (coinBalance < coins && gift.costType!=CoinKeys.freeGift) {
            isSucc = false
            ToastUtils.showToast("coins not enough to send gift~")
            activity?.let { act ->
                buyCoinsPop = ViewUtils.buildBuyCoinsPopup(act, "fans_work", 1, 0, "chatGift",
                    object :
                        BuyAndSendPopCallback(isGiftPop, this@FansContentFragment) {
                    },
                    object :
                        PopDismissListener {
                        override fun onDismiss() {
                            // Clearing the reference lets the next shortfall build a fresh popup.
                            buyCoinsPop = null
                            this@FansContentFragment.resetWindow()
                        }
                    }, object : BuyAndSendFailPopCallback() {
                    },
                    resources.getString(R.string.Buy_Vip_And_Coins_tv21), "", "",
                    "group_send_gift", (girl?.udid ?: ""), (girl?.avatar ?: ""), "", "", -1,
                    locale = (girl?.locale ?: ""))
            }

            // Only shown when the popup was built, which needs an attached activity.
            activity?.window?.decorView?.let {
                buyCoinsPop?.onShowAsDropDown(it, Gravity.BOTTOM,0,0)
            }
        } else {
            sendGifts(gift)
            // Logged as soon as the send is issued, before the server replies.
            AnalyticsEventLogger.logGiftSent(gift)
        }

        try {
            val logObj = JSONObject()
            logObj.put(LogKeys.actionKey(), gift.name)
            logObj.put(LogKeys.typeKey(), "CARD")
            logObj.put(LogKeys.statusKey, "OPEN")
            logObj.put(LogKeys.localeKey(), girl?.locale ?: "")
            logObj.put("author_id_str", (girl?.udid ?: ""))
            logObj.put("page_url", PAGE_URL)
            logObj.put("library", if (isSucc) "sucess" else "fail")
            logObj.put("page_url_parameter", (girl?.udid ?: ""))
            logObj.put("project_type", gift.id)
            logObj.put("if_charge", if (gift.costType == CoinKeys.coins) 1 else 0)
            logObj.put(LogKeys.entranceKey, if (gift.giftSource == GiftSource.skill) GiftKeys.getSkillGift() else GiftKeys.getCommonGift())
            UiLogHandler.getInstance().reportClick(logObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isSucc
    }

    /**
     * Handles a successful send: asks chat views to refresh, copies realLuckyGiftIds from the
     * server's echoed gift JSON onto the local gift, and for coin-paid gifts lowers the local
     * balance and reports a consume record. Example: 20 coins with giftNum 3 deducts 60. The new
     * balance is then posted as a string on UPDATE_TASK.
     */
    private fun sendGiftResult(networkChatItem: ChatItem, gift: GiftModel) {
        RxBus.get().post("UPDATE_GROUP_CHAT_MSG", "")
        // Force-unwrapped, so a configured Gson instance is required here.
        val gson = CommonConfig.getInstance().gson!!

        val giftO = gson.fromJson(networkChatItem.content,
            GiftModel::class.java)
        gift.realLuckyGiftIds = giftO.realLuckyGiftIds

        if (gift.costType == CoinKeys.coins) {
            CommonConfig.getInstance().deductCoins(gift.coins * gift.giftNum)
            val consumeLogModel = ConsumeLogModel()
            consumeLogModel.girlUdid = girl?.udid ?: ""
            consumeLogModel.girlCountry = girl?.locale ?: ""
            consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
            consumeLogModel.num = gift.coins * gift.giftNum
            consumeLogModel.source_channel = EventKeys.gift
            consumeLogModel.trigger_page = "fans_work"
            consumeLogModel.previous_page = previousPage
            consumeLogModel.gift_name = gift.name?:""
            // Chat-source gifts override the default gift channel set just above.
            if (gift.giftSource == GiftSource.chatSource) {
                consumeLogModel.source_channel = EventKeys.newLuckyGift
            }

            if (gift.giftSource == GiftSource.skill) {
                consumeLogModel.giftSendEntranceType = GiftKeys.getSkillGift()
            }
            SensorLogReporter.reportConsume(consumeLogModel)
        }

        val balance = CommonConfig.getInstance().coins
        RxBus.get().post("UPDATE_TASK", balance.toString())
    }

    /**
     * Overrides nothing; it is passed to the guard popup builder as its love-level click listener.
     */
    class GuardPopCallback : BuyGuardGirlPopup.LoveLevelClickListener {

    }

    /**
     * Sends the gift as a group-chat message for this author; with an empty udid nothing is sent.
     * Gifts of luckyType skip the request entirely.
     */
    @SuppressLint("CheckResult")
    private fun sendGifts(gift: GiftModel) {
        if(!girl?.udid.isNullOrEmpty()){
            val chatItem = ChatItem()
            chatItem.fromId = ChannelInfo.userId
            chatItem.msgType = "gift"
            chatItem.sendTime = System.currentTimeMillis()
            // The chat item is keyed by the configured prefix followed by the author's udid.
            chatItem.dbAuthorId = CommonConfig.getInstance().dbPrefix + girl?.udid
            // Only new lucky gifts keep their chosen count; every other gift is sent as a single
            // item.
            if (gift.giftType != GiftTypeKeys.newLuckyType) {
                gift.giftNum = 1
            }
            val gson = CommonConfig.getInstance().gson
            chatItem.content = gson?.toJson(gift)
            if (gift.giftType != GiftTypeKeys.luckyType) {
                ApiProvider.getApi().sendGroupChatMsg(
                    (girl?.udid ?: ""), chatItem.msgType, (chatItem.content ?: ""),
                    chatItem.replyMsgId, chatItem.replyMsgStr
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Code 0 with data goes on to sendGiftResult; code 0 with no data for a
                        // new lucky gift shows a failure toast; other codes show the server's
                        // message if it has one.
                        if (it.code == 0) {
                            if (it.data == null && gift.giftType == GiftTypeKeys.newLuckyType) {
                                ToastUtils.showToast(AppManager.appContext.getString(R.string.send_lucky_gift_fail))
                            }
                            it.data?.let { resultItem ->
                                resultItem.id = resultItem.index

                                sendGiftResult(resultItem, gift)
                            }
                        } else {
                            it.msg?.let {
                                ToastUtils.showToast(it)
                            }
                        }
                    }, {
                        ToastUtils.showToast("Send gift failed")
                        it.printStackTrace()
                    })
            }
        }
    }

    /**
     * Sends a fixed text message asking the author for more content, serialized as a
     * ChatContentModel. Success stores the current time under the author's udid, which starts the
     * one-day wait checked in initView.
     */
    @SuppressLint("CheckResult")
    private fun sendMsg() {
        val chatContentModel = ChatContentModel()
        chatContentModel.type = MsgType.textType
        chatContentModel.text = "I'm waiting for you to upload more sexy moments!"
        val chatGson = CommonConfig.getInstance().gson
        val chatStr = chatGson?.toJson(chatContentModel)
        ApiProvider.getApi().sendGroupChatMsg((girl?.udid ?: ""), MsgType.textType, (chatStr ?: ""), "", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0){
                    ToastUtils.showToast("Notification updated successfully")
                    RxBus.get().post("UPDATE_GROUP_CHAT_MSG", "")
                    val sp = MmkvPreferences.getOrCreate(PrefKeys.settingsStore)
                    sp.putLong(girl?.udid?:"", System.currentTimeMillis())
                }else{
                    it.msg?.let {
                        ToastUtils.showToast(it)
                    }
                }
            },{
                ToastUtils.showToast("Notification update failed")
                it.printStackTrace()
            })
    }

    /**
     * Also called directly from clickGuard's purchase callback. It sets the status and hides the
     * button but leaves the tip views as they are.
     */
    @Subscribe(tags = [Tag("UPDATE_FANS_CONTENTS_BUY_GUARD_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun buyGuardSuccess(any: String) {
        girl?.guardStatus = StatusLabels.opened
        binding?.guardBtn?.visibility = View.GONE
    }

    /**
     * Opened guard shows the tip and hides the button; any other status shows the button and the
     * new-style tip, and makes sure girl.loveInfo is not null by filling a default LoveInfo.
     */
    private fun showGuardView() {
        if (girl?.guardStatus==StatusLabels.opened){
            binding?.guardTips?.visibility = View.VISIBLE
            binding?.guardBtn?.visibility = View.GONE
            binding?.guardTipsNew?.visibility = View.GONE
        }else{
            binding?.guardBtn?.visibility = View.VISIBLE
            binding?.guardTips?.visibility = View.GONE
            binding?.guardTipsNew?.visibility = View.VISIBLE

            if (girl?.loveInfo==null){
                girl?.loveInfo = Girl.LoveInfo(0, "", 0, 100, 0, "")
            }
        }
    }

    /**
     * Page-show event with the author id, locale and the page the user came from.
     */
    private fun showLog() {
        try {
            val logObj = JSONObject()
            logObj.put(LogKeys.authorIdKey(), girl?.udid)
            logObj.put(LogKeys.localeKey(), girl?.locale)
            logObj.put(LogKeys.getPageKey(), previousPage)
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.fans_work_pageshow, logObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The safe cast turns a missing or wrongly typed argument into null, which initView then
     * handles by finishing the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        girl = bundle?.getSerializable(ARG_GIRL_DATA) as? Girl
        previousPage = bundle?.getString(ARG_PREVIOUS_PAGE) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the fragment returns the root view itself.
        _binding = FragmentFansContentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Both factories build the same argument bundle; newInstance is exposed as a static method for
     * Java callers.
     */
    companion object {
        const val PAGE_URL = "fans_work"
        const val UNLOCK_IMAGE_PAGE = "unlockFansContentImageCoins"
        const val UNLOCK_VIDEO_PAGE = "unlockFansContentVideoCoins"

        const val ARG_GIRL_DATA = "ARG_GIRL_DATA"
        const val ARG_PREVIOUS_PAGE = "ARG_PREVIOUS_PAGE"
        fun create(
            girl: Girl?,
            previousPage: String
        ): FansContentFragment {
            val fragment = FansContentFragment()
            val args = Bundle()
            args.putSerializable(ARG_GIRL_DATA, girl)
            args.putString(ARG_PREVIOUS_PAGE, previousPage)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(girl: Girl?, previousPage: String) = create(girl, previousPage)
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view and its binding are cached and
     * later calls only make the root visible.
     */
    private fun showNoData() {
        if (noDataView == null) {
            noDataView = binding?.noDataVs?.inflate()
            noDataBinding = CommonNoDataLayoutBinding.bind(
                noDataView!!
            )
        }
        noDataBinding?.clRoot?.visibility = View.VISIBLE
    }

    /**
     * Opens the VIP purchase screen with the default tab, the privilege that was missing and an
     * optional reason as extras, after recording the page pair for tracking.
     */
    private fun showVipBuyPop(privilegeType:String, buyReason: String="", defaultVipTabType: String= MedalLevels.emptyString) {
        if (activity != null) {
            SensorLogReporter.setSecondPageName(UserSession.vipPage())
            SensorLogReporter.setFirstPageName(UserSession.buyVipPage)
            val intent = Intent(context, AddVipActivity::class.java)
            intent.putExtra("PARAMS_ARG", defaultVipTabType)
            intent.putExtra("PARAMS_ARG2", privilegeType)
            intent.putExtra("PARAMS_ARG1", buyReason)
            startActivity(intent)
        }
    }

    /**
     * Opens one fan-content item in the image viewer: the item is wrapped as a chat item whose
     * content is the JSON of a ChatContentModel, and a null id becomes -1.
     */
    internal fun toImage(fansContentBean: Girl.FansContentBean) {
        var chatItems = ChatItem()
        chatItems.msgType = fansContentBean.resourceType
        val chat = ChatContentModel()
        chat.fansContentId = (fansContentBean.id?:"-1").toLong()
        chat.cover = fansContentBean.cover
        chat.playUrl = fansContentBean.playUrl
        chat.resourceType = fansContentBean.resourceType
        chat.text = fansContentBean.text
        val gson = CommonConfig.getInstance().gson
        chatItems.content = gson?.toJson(chat)

        // The flags are compared with == false, so a null flag never matches. Example: with 2 free
        // unlocks left, a star item that is neither free nor unlocked opens in free mode, a
        // non-star one in buy mode; with 0 left both open in buy mode; free or unlocked items get
        // an empty mode.
        val lockType = if(remainFreeUnlockCount>0){
            if (fansContentBean.free == false && fansContentBean.star == true
                && fansContentBean.unlocked == false) PayModeKeys.getFree()
            else if (fansContentBean.free == false && fansContentBean.unlocked == false) PayModeKeys.getBuy()
            else ""
        }else{
            if (fansContentBean.free == false && fansContentBean.unlocked == false) PayModeKeys.getBuy()
            else ""
        }

        try {
            val logObj = JSONObject()
            logObj.put(LogKeys.authorIdKey(), girl?.udid)
            logObj.put(LogKeys.localeKey(), girl?.locale)
            logObj.put(LogKeys.previousPageKey(), previousPage)
            logObj.put(LogKeys.getPageKey(), PAGE_URL)
            // The logged lock type is worked out on its own: free wins over unlocked, and anything
            // else, including null flags, is logged as locked.
            if(fansContentBean.free == true) logObj.put(LogKeys.lockTypeKey, "free")
            else if (fansContentBean.unlocked == true) logObj.put(LogKeys.lockTypeKey, "unlocked")
            else logObj.put(LogKeys.lockTypeKey, "locked")
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_fans_work, logObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The viewer gets the remaining free-unlock count and the video-call flag so it can offer
        // the same options as this screen.
        val intent = Intent(activity, ChatImageActivity::class.java)
        intent.putExtra(ChatImageActivity.getSourceArg(), "GroupChat")
        intent.putExtra("data", chatItems)
        intent.putExtra(ChatImageActivity.getGirlArg(), girl)
        intent.putExtra("ARG_LOCK_TYPE", lockType)
        intent.putExtra("ARG_UNLOCK_COUNT", remainFreeUnlockCount)
        intent.putExtra("ARG_PREVIOUS_PAGE", previousPage)
        intent.putExtra("ARG_VIDEO_CALL", showVideoCallBtn)
        startActivity(intent)
    }

    /**
     * Logs the click, records the page chain for tracking, then opens the video call screen for
     * this author, built from the current foreground activity rather than this fragment's context.
     */
    private fun toVideoCall() {
        try {
            val logObj = JSONObject()
            logObj.put(LogKeys.typeKey(), "BUTTON")
            logObj.put(LogKeys.actionKey(), "video_call")
            logObj.put(LogKeys.statusKey, "REDIRECT")
            logObj.put(LogKeys.entranceKey, previousPage)
            logObj.put("page_url", PAGE_URL)
            logObj.put("author_id_str", girl?.udid?:"")
            logObj.put(LogKeys.localeKey(), girl?.locale?:"")
            UiLogHandler.getInstance().reportClick(logObj)
        } catch (e: Exception) {
            e.printStackTrace()

        }

        SensorLogReporter.setSecondPageName(previousPage)
        SensorLogReporter.setFirstPageName(PAGE_URL)

        SensorLogReporter.setPreviousPageAlt(previousPage)
        SensorLogReporter.setPreviousPageDefault(PAGE_URL)
        SensorLogReporter.setTriggerPageDefault(PAGE_URL)

        val intent = Intent(AppManager.getCurrentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, PAGE_URL)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, (girl?.udid?:""))
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, (girl?.udid?:""))
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "chatGirl")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, PAGE_URL)
        startActivity(intent)
    }

    /**
     * Event sent after an item is unlocked elsewhere. A null item is ignored. Example: with a
     * count of 1, the unlock brings it to 0 and the adapter is told no free unlocks remain; only
     * the step that reaches exactly 0 calls setFreeNums.
     */
    @Subscribe(tags = [Tag("UPDATE_UNLOCK_FANS_CONTENTS_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun unlockFansContent(fansContentBean: Girl.FansContentBean?) {
        if (fansContentBean != null) {
            remainFreeUnlockCount--
            adapter?.unLockFansContents(fansContentBean)
            if (remainFreeUnlockCount == 0){
               adapter?.setFreeNums(0)
            }
        }
    }

    /**
     * Loads the circular avatar into the header and makes it open the author detail screen. It
     * force-unwraps binding, so it must only run while the view exists, as it does from initView
     * and from the loadData response.
     */
    fun updateAuthor(){
        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl?.avatar, girl?.authorId, arrayListOf(),
            binding!!.girlAvatar,
            RequestOptions()
                .error(R.drawable.error)
                .skipMemoryCache(false)
                .transform(CircleCropTransform(AppManager.appContext)) // 指定转换方式
                .diskCacheStrategy(DiskCacheStrategy.ALL)// 启用磁盘缓存
            ,
            DrawableTransitionOptions.withCrossFade()
        )

        // Called again whenever the avatar changes; each call replaces the previous click handler,
        // so the detail screen always gets the current udid, avatar and nickname.
        binding?.girlAvatar?.singleClick {
            SensorLogReporter.setSecondPageName(UserSession.authorPage)
            SensorLogReporter.setFirstPageName(UserSession.getAuthorDetailPage())

            SensorLogReporter.setPreviousPageAlt(UserSession.authorPage)
            SensorLogReporter.setPreviousPageDefault(UserSession.authorPage)
            SensorLogReporter.setTriggerPageDefault(UserSession.getAuthorDetailPage())

            val args = Bundle()
            args.putString(AuthorFragment.getAuthorUdidKey(), girl?.udid)
            args.putString(AuthorFragment.getAuthorAvatorKey(), girl?.avatar)
            args.putString(AuthorFragment.getAuthorNameKey(), girl?.nickname)
            args.putString(AuthorFragment.getAuthorTypeKey(), "chatGirl")
            args.putString(AuthorFragment.getSourceChannelKey(), ProfileSourceChannels.chatChannel)
            val intent = Intent(context, AuthorDetailActivity::class.java)
            intent.putExtras(args)
            startActivity(intent)
        }
    }

}
