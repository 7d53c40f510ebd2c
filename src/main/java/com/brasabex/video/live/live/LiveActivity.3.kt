package com.brasabex.video.live.live

import android.net.Uri
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.LogReporter
import com.example.config.R
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.PhoneNumberDialog
import com.example.config.clickWithTrigger
import com.example.config.AppManager
import com.example.config.PopuWindows.showSafely
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommandModel
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftMenuModel
import com.example.other.chat.ChatTipAdapter
import com.example.other.CallNotificationManager
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveBinding
import app.analytics.LogKeys
import app.constants.CallPathConfig
import app.constants.CommandTypes
import app.constants.EntryChannelKeys
import app.constants.VideoChatKeys
import app.game.LotteryController
import app.gift.GiftPanel
import h2.KeyboardHeightListener
import org.json.JSONObject

class LiveActivity : BasePayActivity<LivePresenter>(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG: String = "LiveActivity"
        /**
         * This lives in the companion object, so every LiveActivity instance shares it.
         */
        var gameAnimateLastShowTm: Long = 0
        /**
         * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000. The product fits in an Int
         * before it is widened to Long.
         */
        val gameAnimateShowMinInterval = (30 * 60 * 1000).toLong()
    }

    private var videoCallType: String? = null
    var binding: ActivityLiveBinding? = null
    lateinit var adapter: ChatTipAdapter
    private var gameController: LotteryController? = null
    private var currentData: VideoCallBean? = null
    private var giftMenuAdatper: GiftMenuAdapter? = null
    private var hasStop: Boolean = false
    private var giftInviteControl: GiftPanel? = null

    private var discountCardCallingBinding: DiscountCardCallingBinding? = null
    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null

    /**
     * Parses a JSON command and dispatches it by type. A null cmd or a model that parses to null
     * does nothing. Any Throwable raised while handling a command is swallowed by the outer catch.
     */
    private fun handleCustomCommand(cmd: String?) {
        try {
            cmd?.let {
                val gson = AppManager.getGson()
                val model: CommandModel? = gson?.fromJson(it, CommandModel::class.java)
                if (model == null) return
                val type = model.type
                if (type == CommandTypes.openChat()) {
                    getPresenter().openChat(
                        GirlId = model.data?.anotherId,
                        expire = model.data?.chatId,
                        hideMsgWindow = model.data?.hideMsgWindow
                    )
                } else if (type == CommandTypes.accountUpdate()) {
                    CommonConfig.AccountManager.getInstance().onAccountUpdate()
                } else if (type == CommandTypes.commandPopup()) {
                    CommonConfig.AccountManager.getInstance().showCommandPopup(model)
                } else if(type == CommandTypes.leaveRoom()) {
                    // If currentData or its girlId is null, the !! throws here. The outer catch
                    // then ends handling, so neither the report nor the leave happens.
                    val taskMap = mutableMapOf(
                        "task_name" to "leave_room",
                        "author_id_str" to currentData?.girlId!!,
                        "if_charge" to (if (getIsFree()) 0 else 1)
                    )
                    // The task is reported before the id check, so it is logged even for leave
                    // commands aimed at another room.
                    LogReporter.reportTask(SensorsLogConst.Tasks.LEAVE_ROOM, taskMap)
                    // The room is left only when the command's anotherId matches the current
                    // call's girlId. A missing anotherId never matches a non-null girlId.
                    if (currentData?.girlId != model.data?.anotherId) {
                        return
                    }
                    imLeaveRoom()
                } else if (type == CommandTypes.balanceUpdate()) {
                    CommonConfig.AccountManager.getInstance().refreshBalance()
                } else if (type == CommandTypes.userStateUpdate()) {
                    CommonConfig.AccountManager.getInstance().refreshUserState()
                } else if (type == CommandTypes.messageTip()) {
                    val uri = model.data?.uri
                    // A missing or empty uri gives a null path.
                    val path = if (uri == null || uri.isEmpty()) {
                        null
                    } else {
                        val url = Uri.parse(uri)
                        url.path
                    }
                    // During "payZego" calls, a tip is shown only when its uri path equals the
                    // live path. A null path is therefore also suppressed.
                    if (videoCallType == "payZego" && path != CallPathConfig.livePath()) return
                    CallNotificationManager.showPopupTip(
                        model.data?.message,
                        model.data?.uri,
                        model.data?.getTranslateMessage(),
                        model.data?.showTransBtn
                    )
                } else if (type == CommandTypes.phoneNumber()) {
                    PhoneNumberDialog.newInstance3(
                        model.data?.message, model.data?.phone
                    ).show(supportFragmentManager, "PhoneNumberDialog")
                } else if (type == CommandTypes.videoChatInvite()) {
                    val key = VideoChatKeys.getVideoChatKey()
                    val homeKey = EntryChannelKeys.getVideoChat()
                    CommonConfig.AccountManager.getInstance()
                        .showVideoChatInvite(model, key, homeKey, videoCallType)
                } else if (type == CommandTypes.reloadCall()) {
                    // The call is reloaded only when no call data is held and the activity has not
                    // stopped. The reset comes first so that loading and checking start from a
                    // cleared state.
                    if (currentData == null && !hasStop) {
                        getPresenter().resetCall()
                        getPresenter().loadCallData()
                        getPresenter().startCallCheck()
                    }
                    DebugLogger.info(TAG, model.type)
                } else if (type == CommandTypes.startSpin()) {
                    RxBus.get().post("TRY_START_SPIN", model)
                } else if (type == CommandTypes.giftInvite()) {
                    // The gift is looked up once, before the invite is shown. The click callback
                    // sends it only if the lookup found it.
                    model.data?.let { data ->
                        val giftModel = GiftImageLoader.findGiftById(data.giftId)
                        this.giftInviteControl?.showInvite(
                            desc = model.data?.desc,
                            giftId = model.data?.giftId,
                            duration = model.data?.showSeconds
                        ) {
                            if (giftModel != null) checkAvailableNumSendGift(giftModel)
                        }
                    }
                } else if (type == CommandTypes.intimacyLevelUpgrade()) {
                    // The popup attaches to whichever activity is current, which may not be this
                    // one. Nothing is shown if there is none.
                    AppManager.getCurrentActivity()?.let { activity ->
                        val popu = PopuWindowsHint.createIntimacyUpgradePopu(activity, {}, {}, null, model)
                        popu.showSafely(
                            activity.window.decorView,
                            activity,
                            "LiveActivity showIntimacyLevelUpgrade")
                    }
                } else if (type == CommandTypes.coolPop()) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        val popu = PopuWindowsHint.createCoolPopu(activity, {}, {  }, null, model)
                        popu.showSafelyAt(activity.window.decorView, Gravity.CENTER, 0, 0, "LiveActivity showCoolPop")
                    }
                } else if (type == CommandTypes.stockGifts()) {
                    AppManager.getCurrentActivity()?.let { activity ->
                        val popu = PopuWindowsHint.createStockGiftsPopu(activity, "", (model.data?.msg) ?: "", "") {}
                        popu.showSafely(
                            activity.window.decorView,
                            activity,
                            "LiveActivity showStockGifts")
                    }
                } else if(type == CommandTypes.squareNotification()){
                    CommonConfig.AccountManager.getInstance().setSquareNotification(true)
                    CommonConfig.AccountManager.getInstance().setSquareNotificationNum(model.data.noViewMessageCount)
                    RxBus.get().post("SQUARE_NOTIFICATION_NUM", model.data.noViewMessageCount.toString())
                } else if(type == CommandTypes.silentNotice() || type == CommandTypes.silentSync()){
                    // nothing to do for these command types
                } else if(type == CommandTypes.backpackRedDot()){
                    CommonConfig.AccountManager.getInstance().getConfigData()?.backpackRedTips = true
                    RxBus.get().post("UPDATE_BACK_PACK_RED_DOT", true)
                } else if(type == CommandTypes.sevenDaysTaskFinished()){
                    //7 天任务完成 埋点
                    model.data?.let{
                        // A failure while building or sending the event is only printed and does
                        // not block the flag update below.
                        var jb: JSONObject? = JSONObject()
                        try{
                             jb?.put(LogKeys.effectDayKey(), it.effectDay ?: "")
                            jb?.put(LogKeys.taskTypeKey(), it.taskType ?: "")
                            jb?.put(LogKeys.rewardTypeKey(), it.rewardType ?: "")
                            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.seven_days_task_finished, jb)
                        }catch (te: Exception){
                            te.printStackTrace()
                        }
                        // The flag is set and broadcast only on the first completion. Repeated
                        // commands after that send only the event.
                        if(!CommonConfig.AccountManager.getInstance().isSevenDaysTaskFinished()){
                            CommonConfig.AccountManager.getInstance().setSevenDaysTaskFinished(true)
                            // This posts the flag's value just after it was set to true.
                            RxBus.get().post("fwvs", CommonConfig.AccountManager.getInstance().isSevenDaysTaskFinished())
                        }
                    }
                }  else if (type == CommandTypes.configCommand()) {
                    CommonConfig.AccountManager.getInstance().handleConfigCommand(model)
                } else if (type == CommandTypes.commandData()) {
                    model.data?.let {
                        CommonConfig.AccountManager.getInstance().handleCommandData(it)
                    }
                }
            }
        } catch(ex: Throwable){
            // malformed or unexpected commands are ignored
        }
    }

    private fun hideBackpack() {
        // Playback stops as well as the view being hidden, so the banner does not keep cycling
        // while it is off screen.
        binding?.banner?.visibility = View.GONE
        binding?.banner?.stopAutoPlay()
    }
    private fun hideGiftMenu(){
        binding?.rvGiftMenu?.visibility = View.GONE
        binding?.ivGiftMenuClose?.visibility = View.GONE
        binding?.tvGiftMenuTitle?.visibility = View.GONE
    }

    private fun hideChat(){
        binding?.liveChatList?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        binding?.msgTip?.visibility = View.GONE
        binding?.editFake?.visibility = View.GONE
        binding?.chatLayout?.visibility = View.GONE
        // The soft keyboard is closed together with the chat views so that it does not stay open
        // over a hidden input.
        hideSoftInput()
    }
    private fun hideBlur() {
        DebugLogger.debug("test_progress", "hideBlur: ")
        binding?.liveBlurLayout?.visibility = View.GONE
        // INVISIBLE keeps the tip's layout space, unlike the GONE used for the blur layer.
        binding?.freeTipLayout?.visibility = View.INVISIBLE
    }
    private fun hideDiscountCardWaiting() {
        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
    }

    private fun hideDiscountCardCalling() {
        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
    }
    private fun hideStrategyMsgLayout() {
        editFakeVisibility()
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
        binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
    }
    private fun initGameView() {
        // The controller is created once and reused on later calls. It receives the activity's
        // compositeDisposable.
        if (gameController == null) {
            gameController = LotteryController(this)
            gameController?.setDisposables(compositeDisposable)
        }
    }
    private fun initGiftMenu() {
        // The adapter starts with an empty list, so the menu shows no items until data is
        // supplied.
        val datas: MutableList<GiftMenuModel> = ArrayList()
        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, datas)
        binding?.ivGiftMenu?.clickWithTrigger {
            onGiftMenuClick(it)
        }
        binding?.ivGiftMenuClose?.clickWithTrigger {
            onGiftMenuCloseClick(it)
        }
        binding?.rvGiftMenu?.run {
            adapter = giftMenuAdatper
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Adds 7.5 dp of spacing, converted to pixels, on one axis between menu items.
            addItemDecoration(SpaceItemDecoration(0, DensityUtils.dp2px(7.5f)))
            giftMenuAdatper?.setOnItemClickListener { adapter, view, position ->  onGiftMenuItemClick(adapter, view, position) }
        }
    }
}
