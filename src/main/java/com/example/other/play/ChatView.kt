package com.example.other.play

import com.example.config.model.AssistGirlInfo
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import io.reactivex.disposables.CompositeDisposable

/**
 * The chat beside a video call (PlayVideoNewActivity), driven by a ChatPresenter.
 */
interface ChatView {
    var presenter: ChatPresenter

    fun getmCompositeDisposable(): CompositeDisposable

    fun getConsumeLogModel(): ConsumeLogModel

    /** Appends one message; isSend marks the user's own. */
    fun insertMsg(msg: ChatItem, isSend: Boolean)

    fun insertList(historyList: ArrayList<ChatItem>)

    fun insertLatestMsg(data: List<ChatItem>, needArrange: Boolean)

    fun replaceMsg(itemList: List<ChatItem>, needArrange: Boolean)

    fun updateCancelGiftStauts(msg: ChatItem)

    fun updateSayHelloMsgShow(sayHello: Boolean?)

    fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?)

    fun updateWhatsapp(response: WhatsAppResponse)

    fun updateAssistInfo(assistGirlInfo: AssistGirlInfo?)

    /** Girls free for a call instead of the busy one: in a new busy popup, or in the one shown ([newPopup] false). */
    fun showBusyGirls(girls: List<Girl>, newPopup: Boolean)

    fun showGiftAnimation(giftModel: GiftModel, msg: ChatItem?)

    fun sendNewLuckyGiftSuccess(gift: GiftModel?, awardCoins: Int?)

    /** Offers coins or VIP when the balance does not cover what was asked. */
    fun showBuyPop(
        myBuyType: String,
        productType: Int,
        isVideoCall: Boolean,
        isInit: Boolean,
        isFinish: Boolean,
        isGiftPop: Boolean
    )
}
