package com.example.other.play

import android.app.Dialog
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import app.constants.GiftTypeKeys
import app.game.LotteryController
import app.gift.GiftPanel
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import app.network.ApiProvider
import app.notify.NoticeBar
import popup.PopupBuilder
import window.CustomPopupWindow
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.databinding.DiscountCardCallingBinding
import com.example.config.databinding.DiscountCardWaitingBinding
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.dialog.gift.lucky.LuckyGiftResultLauncher
import com.example.config.follow.FollowModule
import com.example.config.model.AssistGirlInfo
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import com.hwangjr.rxbus.RxBus
import com.qmuiteam.qmui.widget.popup.b_2
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoVideoStreamType
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublisherConfig

class PlayVideoNewActivity : BasePayActivity(), VideoCallView, KeyboardHeightListener {
    var giftPanDialog: GiftPanDialog2? = null
    lateinit var pageUrl: String
    var girl: Girl? = null
    var currentBean: VideoCallBean? = null
    var hasHungOut = false
    var isOppositeHungOut = false
    var loadFailed = false
    var loading: Dialog? = null
    var hasUser = false
    lateinit var partyType: String
    lateinit var gender: String
    var freeTime = -1
    lateinit var from:String
    var consumeTime = 0
    var payVideoListItemIndex = 0
    var hasConnected = false
    var blurIndex = 0
    private var udid: String? = null
    lateinit var cardType: String
    var cardId: Int? = null
    var discountCardCallingBinding: DiscountCardCallingBinding?=null
    var discountCardWaitingBinding: DiscountCardWaitingBinding?=null

    lateinit var fromSource:String
    lateinit var hisStreamId:String
    lateinit var pullStreamId:String
    var chatId = 0
    var fromId = 0
    lateinit var imagePopup: b_2
    var bannerImageLoader:BannerImageLoader? = null
    var isForward = false
    var giftInviteControl:GiftPanel? = null
    lateinit var authorType:String
    var hasUnlock = false

    var currentSudMgId: Long? = null

    internal var binding: ActivityPlayNewBinding? = null
    var hasLoadHistory = false
    var hasPermission = false
    lateinit var adapter: ChatTipAdapter
    var needStay = false
    var mustThisGirl = false
    var exitDecreasePopup:HintPopup?=null
    var exitDecreasePopupRootView:View ?= null
    var followModule:FollowModule?=null
    var videoCallType:String?=null
    lateinit var enterEffectRunnable:Runnable
    var isLeaveRoom = false
    var blurTimer:CountDownTimer?=null
    var commonTimer:CountDownTimer?=null
    var isCoinNotEnough = false
    var hasPaid = false
    var giftStartTimer:CountDownTimer?=null
    var assistGirlInfo:AssistGirlInfo?=null
    var isFreeWithChatGirl = false
    var isFreeWithChatGirlVideoCall = false
    var hasShowCoinsRunOut = false
    var hasPaidForChatGirl=false
    var consumeCount = 0
    lateinit var followStatus:String
    var gameController:LotteryController?=null
    var consumePerVideoCall = false
    var isHideSelfCamera = false
    //动态加载礼物选项数据
    var giftMenuAdatper: GiftMenuAdapter? = null
    var isKeyboardShow:Boolean = false  //初始是false
    var mGiftPopup:b_2?=null
    var consumeTimeNode = 0
    var nodeConfirmPop:CustomPopupWindow ?= null
    var connectingPayDialogRunnalbe:Runnable ?= null
    var playCallComingRunnable:Runnable ?= null
    var inputMessageIsShow = false
    var getCoinsPerMinSC = 0
    var hasClickConnectLike = false
    var hasClickBlurLike = false
    var hasShowBlur = false
    var hasUnlockMock = false
    var freePlayPopup:b_2? = null
    var freePopupIcon:ImageView ?= null
    /**
     * Must be assigned before pullStream runs, or reading it there throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var zegoVideoStreamType: ZegoVideoStreamType // 播放拉流视频流类型
    var isFromVertical = false
    var allStationNotifyController:NoticeBar?=null
    var notifyRootView:View ?= null
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    var isKeyBoardShowed = false
    var keyboardHeightProvider:KeyboardHeightProvider?=null
    var freeFinishTipPopup: PopupBuilder? = null
    fun pullStream(streamId:String,roomId:String) {
        DebugLogger.info(TAG,"pull StreamId:$streamId")

        // Throws if binding or its camera view is null, so call this only after the layout is
        // bound and before it is released.
        val canvas = ZegoCanvas(binding?.liveStreamCamera!!)
        canvas.viewMode = ZegoViewMode.ASPECT_FILL

        // 拉流
        val pullConfig: ZegoPlayerConfig = ZegoPlayerConfig()
        pullConfig.roomID = roomId
        // With no engine every call here is skipped silently, so nothing plays and no error is
        // reported.
        engine?.startPlayingStream(streamId, canvas, pullConfig)

        // 设置拉流视频流类型
        engine?.setPlayStreamVideoType(streamId, zegoVideoStreamType);

        //声音
        engine?.muteSpeaker(false)
        // Both the speaker and the local microphone are unmuted as soon as the remote stream
        // starts.
        engine?.muteMicrophone(false)

    }
    //推流
    fun pushStream(streamId:String) {
        // An empty id publishes nothing, and the only sign is a debug-only toast.
        if(streamId.isEmpty()){
            ToastUtils.showIfDebug("push StreamId is empty")
            return
        }
        val config = ZegoPublisherConfig()
        // The room comes from the shared config, not the caller, so it must be the room this
        // device has joined.
        config.roomID = CommonConfig.getInstance().getRoomId()
        engine?.startPublishingStream(streamId, config, ZegoPublishChannel.MAIN)
        ToastUtils.showIfDebug("push StreamId:$streamId")
        DebugLogger.info(TAG,"push StreamId:$streamId")
    }

    override fun replaceMsg(itemList: List<ChatItem>,needArrange:Boolean) {
        // Rearranging only checks the author type against the blocked list. The given items are
        // not shown in this branch.
        if (needArrange) {
            ToastUtils.showIfDebug("need arrange again")
            val config = CommonConfig.getInstance()
            if (config.getBlockedTypes() != null
                && config.getBlockedTypes()?.contains(authorType) == true
            ) {
                // authorType is lateinit, so it must be set before a rearrange request arrives.
                presenter?.present(authorType)
            } else {
                binding?.editFake?.visibility = View.GONE
            }
        } else {
            binding?.chatList?.apply{
                // The adapter is cast to PlayChatAdapter, so any other adapter type here throws
                // ClassCastException.
                if(adapter != null){//adapter不能为空，防止空指针

                    (adapter as PlayChatAdapter).apply {
                        // runOnUiThread runs the list update on the UI thread, so replaceMsg can
                        // be called from any thread.
                        runOnUiThread {
                            replaceMsgAdapterUpdate(this,itemList,this@PlayVideoNewActivity)
                        }
                    }
                }

            }
        }
    }

    override fun sendNewLuckyGiftSuccess(gift: GiftModel?, awardCoins: Int?) {
        // Only the new lucky gift type is handled. Other gifts and a null gift do nothing here.
        if (gift != null && gift.giftType == GiftTypeKeys.getNewLuckyType()) {
            RxBus.get().post("LUCKY_GIFT_SHOW_COMBO", gift)
            // A null award counts as zero, so the result dialog appears only for a positive award,
            // while the combo event is always posted.
            if ((awardCoins ?: 0) > 0) {
                LuckyGiftResultLauncher.showResultDialogDelayed(
                    this@PlayVideoNewActivity, gift, awardCoins
                )
            }
        }
    }


    fun requestPlayStart() {
        if (videoCallType!=null){
            // All five call types report and update the card the same way. Any other value reports
            // nothing and marks no card.
            when (videoCallType) {
                "subZego" -> {
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        // Only a non-negative card id is posted as used. For example, 0 is posted
                        // and -1 is not.
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "freeZego"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "payZego"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "freeVideo"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
                "payVideo"->{
                    ApiProvider.reportPlayStart(udid,videoCallType,cardId)
                    cardId?.let {
                        if (it >= 0) {
                            RxBus.get().post("UPDATE_CARD_USED", it)
                        }
                    }
                }
            }
        }
    }

    fun setBlueTip(str:String){
        // Only "freeTip" shows the tip layout and sets its click handler.
        if (str=="freeTip"){
            binding?.freeTipTv?.text = AppManager.appContext.getString(R.string.activity_play_new_tv8)
            binding?.freeTipLayout?.visibility = View.VISIBLE
            binding?.freeTipLayout?.singleClick {
                setBlueTipClick(this, it)
            }
        }else if (str=="giftTip"){
        }
    }

    var connectingStartTime = 0L
    var connectUsedTime = 0L //拨打用时
    var connectStartTime = 0L //接通
    var liveStartTime = 0L

    var engine: ZegoExpressEngine? = null // 即构引擎
    var eventHandler: IZegoEventHandler? = null//即构事件

    companion object {
        private val TAG: String = PlayVideoNewActivity::class.java.simpleName
    }
}
