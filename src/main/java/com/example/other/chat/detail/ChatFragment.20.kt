package com.example.other.chat.detail

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.mutableStateOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.model.BigAwardNoticeBean
import com.example.config.model.CallLimitInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.LoveInfoUpdateBean
import com.example.config.model.Video
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftMenuModel
import com.example.config.model.gift.WishGiftBean
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import keyboard.KeyboardHeightListener
import app.constants.MsgType
import kotlin.jvm.JvmStatic

/*
 * This file is one part of a large class: the chat screen fragment. This part holds
 * its shared state and the handlers that update the gift menu, locked and whatsapp
 * messages, love info, message timers, call-limit state and the couple nickname invite.
 * Members used here but declared in other parts:
 *   ChatFragment()
 *   binding: FragmentChatBinding?
 *   consumeLogModel: ConsumeLogModel
 *   smsSendBtnUpdateStatus()
 *   applyCancelGiftStauts(msg: ChatItem)
 *   onGiftMenuCloseClick(view: ImageView)
 *   onGiftMenuItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
 *   applyInputing(girlInputing: Boolean)
 *   applySayHelloMsgShow(sayHello: Boolean?)
 *   applyStrategyMsgShow(model: ChatContentModel?, sayHello: Boolean?)
 *   upDateCallLimitInfo(info: CallLimitInfo?)
 *   updataImageList(girlData: Girl?, imageList: ArrayList<Video>?)
 */
class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

    private val TAG = ChatFragment::class.java.simpleName

    private var entranceType: String? = null

    private var giftMenuList: ArrayList<GiftMenuModel>? = null

    private var girl: Girl? = null

    private var girlDatas: Girl? = null
    private var momentsImageList: ArrayList<Video>? = null
    private var presenter: ChatPresenter? = null

    private var authorId = "0"
    private var authorType = "mock"
    private var authorUdid = ""
    /**
     * -1 means no free message count is known.
     */
    private var freeTime = -1

    lateinit var adapter: ChatTipAdapter

    @Subscribe(tags = [Tag("UPDATE_CANCEL_GIFT")], thread = EventThread.MAIN_THREAD)
    fun updateCancelGift(model: CommandModel?) {
        presenter?.updateCancelGift(model)
    }

    override fun updateCancelGiftStauts(msg: ChatItem) {
        ThreadUtil.runOnMainThread {
            applyCancelGiftStauts(msg)
        }
    }

    override fun updateCoin() {

    }

    override fun updateGiftMenu(wishGiftBean: WishGiftBean?) {
        giftMenuList = wishGiftBean?.itemList

        // A null or empty list keeps the menu already shown, though giftMenuList is still
        // replaced.
        if (giftMenuList.isNullOrEmpty()) {
            return
        }

        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, giftMenuList)
        binding?.ivGiftMenuClose?.singleClick {
            onGiftMenuCloseClick(it)
        }

        binding?.rvGiftMenu?.apply {
            adapter = giftMenuAdatper
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Added only once, so repeated menu updates do not stack extra spacing.
            if (this.itemDecorationCount == 0) {
                addItemDecoration(
                    SpaceItemDecoration(0, DensityUtils.dp2px(7.5f))
                )
            }

            giftMenuAdatper?.setOnItemClickListener { adapter, view, position ->
                onGiftMenuItemClick(adapter, view, position)
            }
        }
    }

    override fun updateInputing(girlInputing: Boolean) {
        ThreadUtil.runOnMainThread {
            applyInputing(girlInputing)
        }
    }

    override fun updateLockedMsg(msg: ChatItem) {
        presenter?.unlockMsg(msg)
        // A null adapter skips the UI unlock, but the presenter has already been told. An adapter
        // of another type makes this cast throw.
        val chatAdapter = binding?.list?.adapter as ChatAdapter?
        if (chatAdapter != null) {
            chatAdapter.unlockMsg(msg)
            updataImageList(girlDatas, momentsImageList)
        }
    }

    @Subscribe(tags = [Tag("UPDATE_LOVE_INFO")], thread = EventThread.MAIN_THREAD)
    fun updateLoveInfo(loveInfoBean: LoveInfoUpdateBean?) {
        if (loveInfoBean == null) return
        // An empty authorUdid means it is unset, so the girl's udid is used instead.
        val curId = if (authorUdid.isNotEmpty()) authorUdid else girl?.udid

        if (loveInfoBean.girlId != curId) return
        // Missing values are stored as 0.
        girl?.loveInfo?.loveValue = loveInfoBean.loveValue ?: 0
        girl?.loveInfo?.loveLevel = loveInfoBean.loveLevel ?: 0
        girl?.loveInfo?.lovePrivilegeStatus = ""
    }

    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(time: String) {
        // Remaining free messages only count down: a larger value than the stored one is ignored
        // unless freeTime is -1, meaning no count is held. With freeTime 5, "7" is dropped, "3"
        // stores 3, and "0" resets to -1 so a later "7" is accepted. A non-numeric string throws
        // from toInt.
        if ((time.toInt() > freeTime) && (freeTime != -1)) {
            return
        }
        if (time.toInt() > 0) {
            freeTime = time.toInt()
            if ((authorId != CommonConfig.getInstance().getServiceAccountId())
                && (authorId != CommonConfig.getInstance().getOfficialAccountId())
            ) {
                binding?.editMsg?.hint = ""
            }
        } else if (time.toInt() <= 0) {
            freeTime = -1
            if ((authorId != CommonConfig.getInstance().getServiceAccountId())
                && (authorId != CommonConfig.getInstance().getOfficialAccountId())
            ) {
                binding?.editMsg?.hint = ""
            }
        }
    }

    fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) {
        presenter?.updateMsgView(anotherId, chatId, data)
    }

    override fun updateSayHelloMsgShow(sayHello: Boolean?) {
        ThreadUtil.runOnMainThread({
            applySayHelloMsgShow(sayHello)
        })
    }

    override fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?) {
        // Starts as an empty model, so empty content, a null Gson or malformed JSON (caught and
        // logged below) still passes a non-null model on.
        var model: ChatContentModel? = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                model = CommonConfig.getInstance().getGson()!!.fromJson(msg.content, ChatContentModel::class.java)
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable(TAG, msg.content, e)
            }
        }
        ThreadUtil.runOnMainThread {
            applyStrategyMsgShow(model, sayHello)
        }
    }

    override fun updateWhatsapp(response: WhatsAppResponse) {
        // The number is shown only for code 0, non-blank data and an author type other than
        // "real". Coins are charged after it is displayed.
        if (response.code == 0 && !response.data.isNullOrBlank() && authorType != "real") {
            binding?.whatsappLl?.visibility = View.VISIBLE
            binding?.whatappNeedCoin?.visibility = View.GONE
            binding?.whatappAccountLayout?.visibility = View.VISIBLE
            binding?.whatappAccount?.text = response.data.toString()
            girl?.whatsAppNum = response.data
            CommonConfig.getInstance().consumeCoins("coinsPerWhatsapp", authorId.toString(), this.consumeLogModel)
        } else {
            ToastUtils.showToast("The girl hasn't update her whatsapp")
            binding?.whatsappLl?.visibility = View.GONE
        }
    }

    /**
     * Held as Compose state so composables reading it update when the limit changes.
     */
    private var callLimitInfo = mutableStateOf<CallLimitInfo?>(null)
    private lateinit var levelMap: Map<String, Int>

    companion object {
        // Each key throws if its getter is called before it is assigned.
        private lateinit var ARG_PARAM1: String
        private lateinit var ARG_PARAM2: String
        private lateinit var ARG_PARAM3: String
        private lateinit var ARG_PARAM7: String
        private lateinit var ARG_PARAM8: String
        private lateinit var ARG_PARAM10: String
        private lateinit var ARG_PARAM12: String

        private lateinit var ARG_OUTFIT_ID: String
        private lateinit var ARG_OUTFIT_TIME: String
        private lateinit var ARG_GIRL_AWARD_GEMS: String

        fun getParam1Key() = ARG_PARAM1
        fun getParam2Key() = ARG_PARAM2
        fun getParam3Key() = ARG_PARAM3

        fun getParam7Key() = ARG_PARAM7
        fun getParam8Key() = ARG_PARAM8
        fun getParam10Key() = ARG_PARAM10
        fun getParam12Key() = ARG_PARAM12

        fun getOutfitIdKey() = ARG_OUTFIT_ID
        fun getOutfitTimeKey() = ARG_OUTFIT_TIME
        fun getGirlAwardGemsKey() = ARG_GIRL_AWARD_GEMS

        // Held in the companion, so every ChatFragment instance shares one adapter and the latest
        // updateGiftMenu call sets it.
        private var giftMenuAdatper: GiftMenuAdapter? = null

        fun createFragment(param1: Bundle?, from: String?): ChatFragment {
            return ChatFragment().apply {
                arguments = param1
                // entranceType is kept only in this field, not in the arguments bundle.
                entranceType = from
            }
        }

        @JvmStatic
        fun newInstance(param1: Bundle?, from: String?): ChatFragment {
            return createFragment(param1, from)
        }
    }

    @Subscribe(tags = [Tag("BUY_PRODUCT_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        if (callLimitInfo.value != null && !callLimitInfo.value?.callLimitVipLevel.isNullOrEmpty()) {
            if (CommonConfig.getInstance().isVip()) {
                // Lift the call limit once the user's VIP rank reaches the required one
                val myInt = levelMap[CommonConfig.getInstance().getVipLevel()] ?: -2
                val otherInt = levelMap[callLimitInfo.value?.callLimitVipLevel] ?: -1

                if (myInt >= otherInt) {
                    upDateCallLimitInfo(null)
                }
            }
        }
        // Runs on every purchase event, whether or not the call limit changed.
        smsSendBtnUpdateStatus()
    }

    private fun sendCpNickname(expireTime: Long?, outfitId: Int, girlAwardGems: Int) {
        val msg = ChatItem()
        msg.msgType = MsgType.systemMsgType()
        // A fromId of "-1" marks this as a system message, not one from either chat party.
        msg.fromId = "-1"
        val model = ChatContentModel()
        model.setType(MsgType.cpNicknameType())
        model.msg = "Inviting you to wear couple nickname"
        model.outfitId = outfitId
        // A null expiry is sent as 0.
        model.expireTime = expireTime ?: 0L
        model.girlAwardGems = girlAwardGems
        // If Gson is null the message goes out with null content but still carries the model
        // object.
        val json = CommonConfig.getInstance().getGson()?.toJson(model)
        msg.setContentModel(model)
        msg.content = json
        presenter?.sendMsg(msg)
    }


    private fun hideAnimation() {
    }

    @Subscribe(tags = [Tag("HIDE_POPUP")], thread = EventThread.MAIN_THREAD)
    fun hidePop(content: String) {

    }

    override fun showError() {

    }

    @Subscribe(tags = [Tag("GAME_BIG_AWARD_NOTICE")], thread = EventThread.MAIN_THREAD)
    fun showGameBigAwardNotification(bigAwardNoticeBean: BigAwardNoticeBean?) {

    }

}
