package com.example.other.play

import android.net.Uri
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import app.analytics.LogKeys
import app.constants.CallPathConfig
import app.constants.CommandTypes
import app.constants.MsgType
import app.constants.UiStateTypes
import app.constants.VideoChatKeys
import app.gift.GiftPanel
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.LogReporter
import com.example.config.PopuWindows.HintPopup
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.dialog.PhoneNumberDialog
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.other.CallNotificationManager
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.RxBus
import keyboard.KeyboardHeightListener
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
companion object{


}

    private var binding: ActivityPlayNewBinding? = null
    var videoCallType: String? = null
    var udid: String? = null
    private var skillTimer: CountDownTimer? = null
    
    var roomId: String? = null
    var girl: Girl? = null
    private var currentBean: VideoCallBean? = null
    private var invitingGirl2: Girl? = null
    private var cardId:Int?=null
    private var giftInviteControl: GiftPanel? = null
    private var isCallRechargeCountdownTipShowing = false
    private var discountCardCallingBinding: DiscountCardCallingBinding? = null

    // Parses a pushed command JSON and dispatches it by its type; any failure is swallowed.
    private fun handleCustomCommand(command: String?) {
        kotlin.runCatching {


        // A null command, or JSON that Gson maps to null, does nothing.
        command?.let {
            val customModel =
                AppManager.getGson()?.fromJson(command, CommandModel::class.java)
            customModel?.let {
                val itType = it.type
                // Branches are tried in order and the first match wins. A type that matches none
                // is dropped without error.
                when {
                    itType == CommandTypes.getUpdateChatMsg() -> {
                        presenter.onChatMsgUpdate(
                            it.data?.anotherId,
                            it.data?.chatId,
                            it.data?.hideMsgWindow
                        )
                    }

                    itType == CommandTypes.getCloseChat() -> {
                        CommonConfig.instance.onCloseChat()
                    }

                    itType == CommandTypes.getShowPop() -> {
                        CommonConfig.instance.onShowPop(it)
                    }

                    itType==CommandTypes.getLeaveRoom() -> {
                        LogReporter.reportTask(
                            SensorsLogConst.Tasks.LEAVE_ROOM,
                            mutableMapOf(
                                "task_name" to "leave_room",
                                "author_id_str" to udid,
                                "if_charge" to if (checkIsFree()) 0 else 1
                            )
                        )
                        DebugLogger.debug("live_log2", currentBean?.girlId.toString())
                        DebugLogger.debug("live_log2", girl?.authorId.toString())

                        // Leaving applies only when the sender is the girl of the current call. If
                        // both ids are null they compare equal, so imLeaveRoom still runs.
                        if (currentBean?.girlId == (it.data?.anotherId)) {
                            imLeaveRoom()
                        }
                    }
                    itType==CommandTypes.getRefreshAccount()->{
                        CommonConfig.instance.refreshAccount()
                    }
                    itType==CommandTypes.getRefreshUser() ->{
                        CommonConfig.instance.refreshGirlData()
                    }
                    itType==CommandTypes.getShowTip()->{
                        val uriStr = it.data?.uri
                        
                        val path = if (uriStr.isNullOrEmpty()) null else Uri.parse(uriStr).path
                        

                        if (videoCallType == "payZego" && path != CallPathConfig.getZegoPath()) {

                            // Because runCatching is inline, this return exits handleCustomCommand
                            // itself, so a payZego call shows only tips whose uri path is the Zego
                            // path. An empty or missing uri gives a null path and is also dropped.
                            return
                        }

                        CallNotificationManager.showPopupTip(
                            it.data?.message,
                            it.data?.uri,
                            it.data?.translateMessage,
                            it.data?.showTransBtn
                        )
                    }
                    itType == CommandTypes.getPhoneDialog() -> {
                        var dialog = PhoneNumberDialog.newInstance(
                            it.data?.message,
                            it.data?.phone
                        )
                        dialog.show(supportFragmentManager, "PhoneNumberDialog")
                    }
                    itType == CommandTypes.getHandleCommand() -> {
                        CommonConfig.instance.handleCommand(
                            it,
                            VideoChatKeys.getVideoCallKey(),
                            getLogFunctionValue(), videoCallType
                        )
                    }
                    itType == CommandTypes.getTrySpin() -> {
                        RxBus.get().post("TRY_START_SPIN", it)
                    }
                    itType == CommandTypes.getCardUse() -> {
                        // A card used on the current call's girl goes to the presenter. Any other
                        // card use is passed to the shared handler.
                        if (it.data?.anotherId == (currentBean?.girlId)) {
                            var giftMsgId=it.data.giftMsgId
                            var cardId=it.data.cardId
                            presenter.onCardUse(giftMsgId,cardId)
                        } else {
                            CommonConfig.instance.handleCardUse(it)
                        }
                    }
                    itType == CommandTypes.getGiftInvite() ->{
                        it.data?.let {
                            var model=GiftImageLoader.findGiftById(it.giftId)
                            // The callback sends the gift only if the id is found among the known
                            // gifts. Otherwise confirming the invite does nothing.
                            giftInviteControl?.show(it.desc,it.giftId,it.showSeconds){
                                    model?.let {
                                        checkAvailableNumSendGift(it)
                                    }
                            }
                            // The recharge tip and skill panel are hidden so they do not show at
                            // the same time as the invite.
                            hideOtherUi(UiStateTypes.getTipHide())
                        }

                    }
                    itType == CommandTypes.getLevelUp() -> {
                        runCatching {
                            val activity = AppManager.getCurrentActivity()
                            activity?.run {
                                // Inside activity?.run, it is still the command model. For
                                // example, level 3 shows "Lv.3" on both labels of this activity's
                                // binding, whichever activity is current.
                                binding?.levelIvOne?.setText("Lv." + it.data.level)
                                binding?.levelTv?.setText("Lv." + it.data.level)
                                HintPopup.show(
                                    PopuWindowsHint.createIntimacyPopu(this,
                                        {
                                        },
                                        { girl ->
                                            girl.loveInfo?.let {
                                                // The lambda parameter girl shadows the field, so
                                                // the outer instance is named to copy the loveInfo
                                                // across. A null loveInfo leaves the field as it
                                                // was.
                                                this@PlayVideoNewActivity.girl?.loveInfo = it
                                            }
                                            showGuardGirl()
                                        },

                                        data=it),
                                    this.window.decorView,
                                    this@PlayVideoNewActivity,
                                    "PlayVideoNewActivity showIntimacyLevelUpgrade",
                                )
                            }
                            // This runs whether or not a current activity was found, so the data
                            // refreshes even when the popup is skipped.
                            presenter?.refresh()


                        }

                    }
                    itType == CommandTypes.getCoolPop() -> {
                        runCatching {
                            val activity = AppManager.getCurrentActivity()
                            activity?.run {

                                PopuWindowsHint.createCoolPopu(
                                    this,
                                    {
                                    },
                                    {
                                       },
                                    data = it
                                )
                                    .show(
                                        this.window.decorView,
                                        Gravity.CENTER, 0, 0,
                                        "PlayVideoNewActivity showCoolPop",
                                    )
                            }

                        }
                    }
                    itType == CommandTypes.getStockGifts() ->{
                        runCatching {
                            val activity = AppManager.getCurrentActivity()
                            activity?.run {
                                HintPopup.show(
                                    PopuWindowsHint.createStockGiftsPopu(this,"",it.data?.msg?:"","",
                                        {
                                        }),
                                    this.window.decorView,
                                    this,
                                    "PlayVideoNewActivity showStockGifts",
                                )
                            }

                        }
                    }
                    itType==CommandTypes.getSquareNotify()->{
                        CommonConfig.instance.setHasNewNotice(true)
                        // The same count is stored as a number and posted on the bus as a string.
                        CommonConfig.instance.setNoViewMessageCount(it.data.noViewMessageCount)
                        RxBus.get().post(
                            "SQUARE_NOTIFICATION_NUM",it.data.noViewMessageCount.toString())
                    }
                    // These types are matched only so that they are consumed with no action.
                    itType == CommandTypes.getIgnoredCommand() -> {
                    }
                    itType == CommandTypes.getIgnoredNotice() -> {

                    }
                    itType == CommandTypes.getBackpackRed() -> {
                        CommonConfig.instance.configData?.backpackRedTips = true
                        RxBus.get().post("UPDATE_BACK_PACK_RED_DOT", true)
                    }
                    itType == CommandTypes.getSevenDaysTask() -> {
                        val data = it.data
                        if (data != null) {
                            val json = JSONObject()
                            // A failure while building or sending the report is printed and
                            // skipped. It does not stop the flag update below.
                            try {
                                json.put(LogKeys.getEffectDayKey(), data.effectDay ?: "")
                                json.put(LogKeys.getTaskTypeKey(), data.taskType ?: "")
                                json.put(LogKeys.getRewardTypeKey(), data.rewardType ?: "")
                                UiLogHandler.get().reportEvent(SensorsLogSender.Events.seven_days_task_finished, json)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // The flag is set only on its first change, so the bus event fires
                            // once even if the command repeats.
                            if (!CommonConfig.instance.isSevenDaysTaskDone) {
                                CommonConfig.instance.isSevenDaysTaskDone = true
                                RxBus.get().post("fwvs", CommonConfig.instance.isSevenDaysTaskDone)
                            }
                        }
                    }
                    itType==CommandTypes.getSkillMsg() -> {
                        this.noticeSkillMsg(it)
                    }
                    itType==CommandTypes.getThreesomeRejected() -> {
                        this.threesomeRejectedShow()
                    }
                    itType==CommandTypes.getPkCall() -> {

                        val tCallId= it.data.tcallId
                        val userUdid= it.data.userUdid
                        val pkRoomId= it.data.roomId
                        val pkStreamId= it.data.streamerId

                        toPKCall(tCallId, userUdid, pkRoomId, pkStreamId)
                        // The pending second invitee is cleared once the PK call has been started.
                        invitingGirl2 = null
                        

                    }
                    itType == CommandTypes.getBetMsg() -> {
                        var chatItem = ChatItem()
                        chatItem.msgType = MsgType.getBetType()
                        chatItem.gameType = it.data.gameType
                        chatItem.awardCoins = it.data.awardCoins

                        
                        
                        // A bet is shown as a chat item whose content is a serialized gift. The
                        // bet count is stored as giftNum, e.g. betNum 5 becomes giftNum 5.
                        var giftModel = GiftModel()
                        giftModel.id = it.data.giftId
                        
                        giftModel.giftNum = it.data.betNum
                        chatItem.content =
                            AppManager.getGson()?.toJson(giftModel)
                        this.insertMsg(chatItem, false)

                    }
                    itType == CommandTypes.getFollowChange() -> {
                            CommonConfig.instance.onFollowChange(it)
                    }
                    it.type==CommandTypes.getDataPush() -> {
                        it.data?.let {
                            CommonConfig.instance.onDataPush(it)
                        }

                    }
                }

            }
        }
    }
}

    private fun hideChat() {
        binding?.chatList?.visibility = View.GONE
        binding?.chatTipRecyclerView?.visibility = View.GONE
        binding?.msgTip?.visibility = View.GONE
        binding?.editFake?.visibility = View.GONE
        binding?.chatLayout?.visibility = View.GONE
        // The soft keyboard is closed along with the chat input, so it does not stay open over a
        // hidden editor.
        hideSoftInput()
    }

    private fun hideBackpack() {
        binding?.banner?.visibility = View.GONE
        // Auto play is stopped as well, so the hidden banner does not keep cycling.
        binding?.banner?.stopAutoPlay()
    }

    private fun hideCallRechargeCountdownTipIfNeed() {
        // The flag makes this a no-op when the tip is already hidden, so repeated calls are
        // harmless.
        if (!isCallRechargeCountdownTipShowing) return
        // INVISIBLE keeps the tip's space in the layout, so the views around it do not shift.
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
        isCallRechargeCountdownTipShowing = false
    }

    private fun hideDiscountCardCalling() {
        discountCardCallingBinding?.clDiscountRootCalling?.visibility = View.GONE
    }

    /**
     * A null or unknown type matches no branch and leaves the UI unchanged.
     */
    private fun hideOtherUi(type: String?) {
        if (type == UiStateTypes.getSkillHide()) {
            giftInviteControl?.dismiss()
            binding?.clSkill?.visibility = View.GONE
            skillTimer?.cancel()
        }  else if (type == UiStateTypes.getTipHide()) {
            // The flag is reset only when the posted runnable runs, not at once, so a check made
            // before then still sees the tip as showing.
            binding?.llFreeRemainTimeTip?.post {
                isCallRechargeCountdownTipShowing = false
                binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
                binding?.llFreeRemainTimeTip?.postInvalidate()
            }
            binding?.clSkill?.visibility = View.GONE
            skillTimer?.cancel()
        } else if (type == UiStateTypes.getGiftHide()) {
            // The tip hide is posted, and TipHide then posts its own runnable. The countdown tip
            // is therefore cleared two queue turns after the gift panel is dismissed.
            binding?.llFreeRemainTimeTip?.post {
                hideCallRechargeCountdownTipIfNeed()
                hideDiscountCardCalling()
                
                hideOtherUi(UiStateTypes.getTipHide())
            }
            giftInviteControl?.dismiss()
        }
    }

}
