package com.brasabex.video.live.live

import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import io.reactivex.disposables.CompositeDisposable

/**
 * A video chat screen (LiveActivity, LiveActivityMatchX) driven by a LivePresenter: the match and
 * its result, the call's remaining free times, and the chat with the matched girl shown beside the
 * video.
 */
interface LiveView {
    var presenter: LivePresenter

    fun getmCompositeDisposable(): CompositeDisposable?

    /** The consumption record of the current call, attached to paid messages. */
    fun getConsumeLogModel(): ConsumeLogModel

    /** Starts the matching screen again. */
    fun initLoading()

    /** Counts one more match toward the matching time. */
    fun addMatchCountedTime()

    /** The matched call. */
    fun setData(dataBean: VideoCallBean)

    /** Shows the matched girl while the call connects. */
    fun showLoading2(dataBean: VideoCallBean)

    fun showMatchResult(data: VideoCallBean)

    /** No free call is left: the free-finish tip is shown. */
    fun openFreeFinishTipPop()

    fun showRemainTimes(remainTimes: Int)

    fun hideRemainTimes()

    fun isShowRemainTimes(): Boolean

    fun hideView()

    /** The balance is short: the purchase is offered. */
    fun showBuy()

    fun showGiftAnimation(giftModel: GiftModel)

    fun updateWhatsapp(response: WhatsAppResponse)

    /** A gift could not be taken back: its message shows its state again. */
    fun updateCancelGiftStauts(msg: ChatItem)

    /** Adds one message, sent by the user when [isSend]. */
    fun insertMsg(msg: ChatItem, isSend: Boolean)

    /** Adds the newest messages; [needArrange] asks for the list to be built again. */
    fun insertLatestMsg(data: List<ChatItem>, needArrange: Boolean)

    /** Replaces the shown messages; [needArrange] asks for the list to be built again. */
    fun replaceMsg(itemList: List<ChatItem>, needArrange: Boolean)

    fun insertList(historyList: ArrayList<ChatItem>)

    fun clearList()

    fun updateSayHelloMsgShow(sayHello: Boolean?)

    fun updateStrategyMsgShow(msg: ChatItem, sayHello: Boolean?)
}
