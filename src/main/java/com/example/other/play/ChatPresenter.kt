package com.example.other.play

import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.gift.GiftModel

/**
 * What the video call screen asks of the chat beside the call (ChatDetailPresenter): the author's
 * history, sending texts, gifts and custom messages, and the call's billing helpers.
 */
interface ChatPresenter {
    fun sendMessage(msg: ChatItem)

    fun switchChatUser(authorId: String?, authorType: Int?, facebook: Boolean?)

    fun onHistoryData(authorId: String?, authorType: Int, data: HistoryListModel)

    fun cancelLoad()

    /** Takes a sent gift back; false when it can't be withdrawn. */
    fun cancelGift(item: ChatItem?, gift: GiftModel): Boolean

    fun loadHistory()

    /** Uses one of the free messages; false when none is left. */
    fun tryUseFreeMsg(): Boolean

    fun hasEnoughCoins(): Boolean

    fun getWhatsapp(authorId: String)

    fun getCachedUrl(): String

    fun reportLastMsgToList()

    fun setAuthorId(auId: String)

    fun refreshHistory(tagId: String, shouldClearData: Boolean)

    fun setChatId(idStr: String)

    fun updateRoomId(room_id: String)

    fun respondLotteryChoice(
        time: Long,
        callId: String,
        callBack: ((Boolean) -> Unit)?,
        lotteryId: String,
        responseDecision: String
    )

    fun setGirl(girl: Girl)

    fun sendMessageWithReply(msg: ChatItem, floatGirlSendMsg: Boolean)

    fun sendIconMessage(showPageUrl: String)

    fun sendCustomMessage(msg: ChatItem)

    fun sendGift(authorId: String, authorType: String, gift: GiftModel)

    fun getAuthorId(): String

    fun onGiftCancelled(id: Long?, chatId: Int?)

    fun sendGiftWithCallback(
        authorId: String,
        authorType: String,
        gift: GiftModel,
        i: Int,
        callSource: Long,
        isNewCallFlow: Boolean,
        callId: String,
        cancelCallBack: ((Boolean) -> Unit)?,
        coinAlgorithmVer: String?
    )
}
