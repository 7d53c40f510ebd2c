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

    /** The assist countdown of the call ran out: the assist is over. */
    fun onCountdownFinish()

    fun onGiftCancelled(id: Long?, chatId: Int?)

    fun sendGiftWithCallback(
        authorId: String,
        authorType: String,
        gift: GiftModel,
        i: Int,
        callSource: Long = 0L,
        isNewCallFlow: Boolean = false,
        callId: String = "",
        cancelCallBack: ((Boolean) -> Unit)? = null,
        coinAlgorithmVer: String? = null
    )

    /** The girl's name, as the call's popups show it. */
    fun getAuthorName(): String

    /** Whether the next message is still free. */
    fun canChatFree(): Boolean

    /** The call the chat belongs to; while it is set the chat is part of a running call. */
    fun setCallId(callId: String)

    fun isCalling(): Boolean

    /** Sends [text] typed by the user to [authorId]. */
    fun sendTextMessage(authorId: String, type: Int, text: String)

    /** A message written during the call goes the same way as any other. */
    fun sendCallMessage(msg: ChatItem) = sendMessage(msg)

    fun loadMessages(authorType: String?) = loadHistory()

    fun loadVideoCallHistoryList(authorType: String?) = loadHistory()

    fun refresh() = refreshHistory("", false)

    /** The server asked for the chat to be laid out again: it is reloaded from scratch. */
    fun present(authorType: String?) = refreshHistory("", true)

    fun updateMsgView(anotherId: String?, chatId: Int, data: HistoryListModel) = onHistoryData(anotherId, chatId, data)

    /** The server says the chat with [anotherId] changed: its messages are loaded again. */
    fun onChatMsgUpdate(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) =
        loadMessages(anotherId, chatId, hideMsgWindow)

    fun setUdid(udid: String) = setAuthorId(udid)

    fun updateUdid(udid: String) = setAuthorId(udid)

    // ---- Requests of the video-call screen (PlayVideoNewActivity). Those with no server call of
    // their own map to the nearest chat action or do nothing.

    /** Loads the chat of the call; the author type does not change what is loaded. */
    fun loadHistory(authorType: String?) = loadHistory()

    /** The server pushed a message update for [anotherId]: the history is loaded again. */
    fun loadMessages(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) = loadHistory()

    /** The girl used card [cardId] on gift message [giftMsgId]. */
    fun onCardUse(giftMsgId: Long?, cardId: Int) {}

    fun requestAuthorType(authorType: String?) {}

    fun requestAuthorInfo(authorId: String) {}

    /** Invites the girl to a web call; [callback] gets whether she accepted. */
    fun inviteWebCall(authorType: String, callback: (Boolean) -> Unit) = callback(false)

    /** The "say hello" button: a hello message is sent. */
    fun sendSayHello(pageUrl: String?) = sendIconMessage(pageUrl ?: "")

    /** Reply to the girl's hello: a hello message is sent. */
    fun sendHelloReply(pageUrl: String?) = sendIconMessage(pageUrl ?: "")

    /** Claims the free prize [optionId] ([giftId]) of the call's game; [callback] gets whether it worked. */
    fun receiveGameReward(optionId: Long, callId: String?, callback: (Boolean) -> Unit, giftId: String, title: String) =
        respondLotteryChoice(optionId, callId ?: "", callback, giftId, title)

    /** Sends [num] of [gift] won in the call's game, paid with coins; the game is then told of prize [optionId]. */
    fun sendGameGift(
        authorId: String,
        authorType: String,
        gift: GiftModel,
        num: Int,
        optionId: Long,
        isGame: Boolean,
        callId: String?,
        callback: (Boolean) -> Unit,
        title: String?
    ) = sendGiftWithCallback(authorId, authorType, gift, num, optionId, isGame, callId ?: "", callback, title)

    /** Asks the server for girls free instead of the busy one; they fill a new busy popup ([refresh]) or the shown one. */
    fun loadRecommendGirls(authorType: String?, refresh: Boolean = true)

    /** The call screen went to the background. */
    fun pauseCall() {}

    /** Switches the chat to [authorId] and loads its history. */
    fun loadChatHistory(authorId: String?) {
        if (authorId != null) setAuthorId(authorId)
        loadHistory()
    }
}
