package com.brasabex.video.live.live

import android.net.Uri
import android.view.Gravity
import android.view.View
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.AppManager
import com.example.config.PopuWindows.showSafely
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.PhoneNumberDialog
import com.example.config.LogReporter
import com.example.config.AppLogger
import com.example.config.GiftImageLoader
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommandModel
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftMenuModel
import com.example.other.CallNotificationManager
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityLiveMatchxBinding
import app.game.LotteryController
import app.gift.GiftPanel
import app.constants.CommandTypes
import app.constants.EntryChannelKeys
import app.constants.CallPathConfig
import app.constants.VideoChatKeys
import app.analytics.LogKeys
import popup.CustomPopupWindow
import keyboard.KeyboardHeightListener
import org.json.JSONObject
import java.util.ArrayList

class LiveActivityMatchX : BasePayActivity(), LiveView, KeyboardHeightListener {

    companion object {
        val TAG: String = LiveActivityMatchX::class.java.simpleName
    }

    var binding: ActivityLiveMatchxBinding? = null

    private var cardId: Int? = null

    var currentData: VideoCallBean? = null

    private var gameController: LotteryController? = null

    private var switchPayCustomPopupWindow: CustomPopupWindow? = null
    private var giftInviteControl: GiftPanel? = null
    private var giftMenuAdatper: GiftMenuAdapter? = null

    private var hasStop: Boolean = false

    private var consumeCount: Int = 0

    private var discountCardWaitingBinding: DiscountCardWaitingBinding? = null
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null

    private var inputMessageIsShow: Boolean = true

    private var videoCallType: String? = null

    fun getIsFree(): Boolean {
        // Counts as free when the play type contains "free" or "sub" anywhere, so any type name
        // holding either word qualifies.
        return currentPlayType.contains("free") || currentPlayType.contains("sub")
    }

    /**
     * The price falls back to the account default when the call has none or a non-positive one.
     * With a discount card (cardId 0 or above) whose discountMins is 3, consumeCount 0 to 2 keeps
     * this price and 3 or more returns oriCoinsPerMin, or 0 if that is missing.
     */
    private fun getCoinsPerMin(): Int {
        var price = currentData?.coinsPerMin
        if (price == null || price <= 0) {
            price = CommonConfig.AccountManager.instance.defaultCoinsPerMin
        }
        val card = cardId
        if (card != null && card >= 0) {
            val discountMins = currentData?.discountMins ?: 0
            if (discountMins > 0 && consumeCount >= discountMins) {
                return currentData?.oriCoinsPerMin ?: 0
            }
        }
        return price
    }

    private fun getLogIfCharge(): Int { //0 免费 1 收费
        // Only these two call types log as charged (1); any other value, including null, logs as
        // free (0).
        return if (videoCallType == "payZego" || videoCallType == "payVideo") {
            1
        } else {
            0
        }
    }

    /**
     * handle custom command parsed from a JSON string.
     * */
    private fun handleCustomCommand(string: String?) {
        // Anything thrown while parsing or handling is swallowed by the catch at the end, so a
        // malformed or null string, or a failing branch, just drops the command.
        try {
            val model: CommandModel? = AppManager.gson?.fromJson(string, CommandModel::class.java)
            if (model != null) {
                // Commands are matched by type in order, and a type with no branch is ignored.
                if (model.type == CommandTypes.TYPE_HIDE_MSG_DOT) {
                    presenter.hideMsgRedDot(model.data?.anotherId, model.data?.chatId, model.data?.hideMsgWindow)
                } else if (model.type == CommandTypes.TYPE_WRITE_BACK) {
                    CommonConfig.AccountManager.instance.writeBackMessage(model)
                } else if (model.type == CommandTypes.TYPE_REFRESH_TIMER) {
                    CommonConfig.AccountManager.instance.refreshTimer()
                } else if (model.type == CommandTypes.TYPE_NOBLE_STATUS) {
                    CommonConfig.AccountManager.instance.updateNobleStatus(model)
                } else if (model.type == CommandTypes.TYPE_LEAVE_ROOM) {
                    // 离开房间
                    LogReporter.reportTask(
                        Tasks.LEAVE_ROOM,
                        mutableMapOf(
                            "task_name" to "leave_room",
                            "author_id_str" to (currentData?.girlId?:""),
                            "if_charge" to (if (getIsFree()) 0 else 1),
                        )
                    )
                    // The leave is reported for every leave command, but the room is left only
                    // when the command's anotherId matches the current girl.
                    if (currentData?.girlId == model.data?.anotherId) {
                        imLeaveRoom()
                    }

                } else if (model.type == CommandTypes.TYPE_FOLLOW_ALL) {
                    CommonConfig.AccountManager.instance.followAllGirls()
                } else if (model.type == CommandTypes.TYPE_ALL_FOLLOWED) {
                    CommonConfig.AccountManager.instance.onAllGirlsFollowed()
                } else if (model.type == CommandTypes.TYPE_TIP_MESSAGE) {
                    var path: String? = null
                    model.data?.uri?.let { uri ->
                        if (uri.isNotEmpty() == true) {
                            path = Uri.parse(uri).path
                        }
                    }
                    // In a paid call only tips for the call page are shown
                    if (videoCallType == "payZego") {
                        // In a payZego call this also drops tips with no uri, because their path
                        // is null. Other call types show every tip.
                        if (path != CallPathConfig.videoCallPath) {
                            return
                        }
                    }
                    CallNotificationManager.showPopupTip(
                        model.data?.message,
                        model.data?.uri,
                        model.data?.translateMessage,
                        model.data?.showTransBtn
                    )
                } else if (model.type == CommandTypes.TYPE_PHONE_VERIFY) {
                    PhoneNumberDialog.newInstance(
                        model.data?.message,
                        model.data?.phone
                    ).show(supportFragmentManager, "PhoneNumberDialog")
                } else if (model.type == CommandTypes.TYPE_FIRST_BEHAVIOR_TAG) {
                    CommonConfig.AccountManager.instance.tagFirstBehavior(model, VideoChatKeys.matchXKey, EntryChannelKeys.matchX, videoCallType)
                } else if (model.type == CommandTypes.TYPE_LOTTERY) {
                    // Matching is requested again only when no call is in progress and the
                    // activity has not stopped.
                    if (currentData == null && !hasStop) {
                        presenter.requestMatch()
                        presenter.requestMatchConfig()
                        presenter.requestMatchState()
                    }
                    AppLogger.info(TAG, model.type)
                } else if (model.type == CommandTypes.TYPE_SPIN) {
                    RxBus.get().post("TRY_START_SPIN", model)
                }
                else if (model.type == CommandTypes.TYPE_GIFT_INVITE) {
                    model.data?.let {
                        var currentSelectGiftId = it.giftId
                        // The gift is looked up once, when the invite arrives. If it is not found,
                        // the invite still shows but its callback sends nothing.
                        var selectGiftModel = GiftImageLoader.findGiftById(currentSelectGiftId)
                        giftInviteControl?.apply {
                            show(model.data?.desc,
                                model.data?.giftId,
                                model.data?.showSeconds
                            ) {
                                selectGiftModel?.let {
                                    // The callback runs inside the let, so the inner "it" is the
                                    // looked-up gift model rather than the command data.
                                    checkAvailableNumSendGift(it)
                                }
                            }
                        }

                    }
                }
                else if (model.type == CommandTypes.TYPE_INTIMACY_LEVEL_UP) {
                    AppManager.currentActivity?.let { activity ->
                        PopuWindowsHint.createIntimacyLevelUpgradePopu(activity, {}, {}, model = model).let { popu ->
                            popu.showSafely(
                                activity.window.decorView,
                                activity,
                                "LiveActivityMatchX showIntimacyLevelUpgrade",
                            )
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_COOL_POP) {
                    AppManager.currentActivity?.let { activity ->
                        PopuWindowsHint.createCoolPopu(activity, {}, {}, model = model).apply {
                            showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0, "LiveActivityMatchX showCoolPop")
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_STOCK_GIFTS) {
                    AppManager.currentActivity?.let { activity ->
                        val content = model.data?.msg ?: ""
                        PopuWindowsHint.createStockGiftsPopu(activity, "", content, "") {
                        }.let { popu ->
                            popu.showSafely(
                                activity.window.decorView,
                                activity,
                                "LiveActivityMatchX showStockGifts",
                            )
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_SQUARE_NOTIFICATION) { //更新消息未读数量
                    CommonConfig.AccountManager.instance.run {
                        // The unread flag is set before the count, and the count is broadcast only
                        // after both are stored.
                        markSquareNotification(true)
                        updateSquareNotificationNum(model.data.noViewMessageCount)
                    }
                    RxBus.get().post("SQUARE_NOTIFICATION_NUM", model.data.noViewMessageCount.toString())

                } else if (model.type == CommandTypes.TYPE_BEHAVIOR_TRACKING) {
                    // nothing to do for this command here
                } else if (model.type == CommandTypes.TYPE_EVENT_TRACKING) {
                    // nothing to do for this command here
                } else if (model.type == CommandTypes.TYPE_BACKPACK_RED_DOT) {
                    /**
                     * 更新背包红点
                     */
                    CommonConfig.AccountManager.instance?.run {
                        configData?.backpackRedTips = true
                    }
                    RxBus.get().post("UPDATE_BACK_PACK_RED_DOT", true)
                } else if (model.type == CommandTypes.TYPE_SEVEN_DAY_TASK_FINISHED) {
                    /**
                     * 七天任务完成
                     * * */
                    val reward = model.data
                    if (reward != null) {
                        val reportData = JSONObject()
                        // Logging has its own catch, so a JSON failure does not stop the reward
                        // flag below from being set.
                        try {
                            reportData.put(LogKeys.EFFECT_DAY, reward.effectDay ?: "")
                            reportData.put(LogKeys.TASK_TYPE, reward.taskType ?: "")
                            reportData.put(LogKeys.REWARD_TYPE, reward.rewardType ?: "")
                            UiLogHandler.instance.logEvent(SensorsLogSender.Events.seven_days_task_finished, reportData)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        CommonConfig.AccountManager.instance.run {
                            // The flag only ever goes from false to true, so "fwvs" is posted at
                            // most once however many finish commands arrive.
                            if (!sevenDayRewardReceived) {
                                sevenDayRewardReceived = true
                                RxBus.get().post("fwvs", sevenDayRewardReceived)
                            }
                        }
                    }
                } else if (model.type == CommandTypes.TYPE_SKILL_MSG) {
                    noticeSkillMsg(model)
                } else if (model.type == CommandTypes.TYPE_NOTICE) {
                    CommonConfig.AccountManager.instance.handleNoticeCommand(model)
                } else if (model.type == CommandTypes.TYPE_STAMINA) {
                    model.data?.let { reward ->
                        CommonConfig.AccountManager.instance.updateStamina(reward)
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }

    private fun editFakeVisibility() {
        // This can only show the fake input, never hide it. It stays as it is when
        // inputMessageIsShow is false.
        if (inputMessageIsShow) {
            binding?.editFake?.visibility = View.VISIBLE
        }
    }

    private fun exitLive() {
        showExitPopu(2)
    }

    private fun getFreeTimeRemainText(second: Int): String {
        // The price follows getCoinsPerMin, including the discount-card switch. With second 10 and
        // 60 coins per minute the text reads "After 10 seconds, you will be charged 60 coins per
        // minute."
        return "After $second seconds, you will be charged ${getCoinsPerMin()} coins per minute."
    }

    private fun hideBlur() {
        AppLogger.debug("test_progress", "hideBlur: ")
        binding?.liveBlurLayout?.visibility = View.GONE
    }

    private fun hideChat() {
        binding?.liveChatList?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        binding?.msgTip?.visibility = View.GONE
        binding?.editFake?.visibility = View.GONE
        binding?.chatLayout?.visibility = View.GONE
        // Hiding the chat also closes the soft keyboard, so focus is not left in a hidden input.
        hideSoftInput()
    }

    private fun hideDiscountCardCalling() {
        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
    }

    private fun hideDiscountCardWaiting() {
        discountCardWaitingBinding?.clDiscountRootWaiting?.visibility = View.GONE
    }

    private fun hideStrategyMsgLayout() {
        // The fake input is restored first, subject to inputMessageIsShow, so hiding the reply
        // layouts leaves a way to type.
        editFakeVisibility()
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
        binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
    }

    private fun hideSwitchPayTip() {
        // This does nothing when the popup was never created.
        switchPayCustomPopupWindow?.dismiss()
    }

    private fun initGameView() {
        // The controller is created once. Later calls keep the existing one and its subscriptions.
        if (gameController == null) {
            gameController = LotteryController(this).apply {
                // The controller is given the activity's compositeDisposable instead of its own.
                disposables = compositeDisposable
            }
        }
    }

    private fun initGiftMenu() {
        // The menu adapter starts with an empty list.
        val adapter2 = ArrayList<GiftMenuModel>()
        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, adapter2)
    }
}
