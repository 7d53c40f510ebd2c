package com.brasabex.video.live.live

import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel

/**
 * Drives a video chat screen (ChatDetailPresenter): matching with a girl under the chosen area and
 * limit, the call's chat with her (history, messages, gifts, free chances), and the state of the
 * current call and room.
 */
interface LivePresenter {
    /** The current match, null while none is made. */
    var matchBean: VideoCallBean?

    /** The girls matched in this session, newest last. */
    val girls: ArrayList<Girl>

    /** The gift list the server granted with the current call, null until it sends one. */
    val giftListResponse: GiftListResponse?

    fun setArea(area: String)

    fun setLimitType(type: String?)

    fun startMatching()

    fun stopMatching()

    fun resumeMatching()

    /** Tries the match again after the configured wait. */
    fun scheduleMatchRetry()

    /** Clears the match state so that a new match can start. */
    fun resetMatch()

    /** Forgets the current call. */
    fun resetCall()

    /** Forgets the current room. */
    fun resetRoom()

    fun setCallId(callId: String)

    fun updateRoomId(roomId: String)

    /** The call ended: matching stops and the call is forgotten. */
    fun endCall()

    /** The matched girl becomes the chat partner. */
    fun loadGirlInfo(girlId: String?)

    fun updateMatchGirl(girlId: String)

    fun setAuthorId(id: String)

    /** The user joined ([inRoom]) the call's room: the chat with the girl is loaded. */
    fun notifyUserInRoom(userType: String, inRoom: Boolean)

    fun startLoadHistory(type: String, notifyNewest: Boolean)

    /** New messages were announced for the chat with [anotherId]. */
    fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?)

    fun onRemoteUpdate(groupId: String?, total: Int?, isFromOut: Boolean?)

    fun onHistoryLoaded(youriendUserId: String?, groupId: Int, historyListModel: HistoryListModel)

    /** Deletes the chat with the current girl. */
    fun clearHistory()

    fun cancelLoad()

    fun cancelLoading()

    fun release()

    fun getSessionTag(): String

    /** A paid message. */
    fun sendTextMessage(msg: ChatItem)

    /** A message sent on a free chance. */
    fun sendMessageToServer(msg: ChatItem)

    /** Sends [text] as a text message, on a free chance while one is left. */
    fun sendText(text: String)

    /** Takes one free message chance; false when none is left. */
    fun consumeFreeChance(): Boolean

    fun hasEnoughCoins(): Boolean

    /** The reason shown when the purchase is offered for chatting. */
    fun getNoCoinTip(): String

    fun getWhatsapp(authorId: String)

    /**
     * Sends [gift] [quantity] times, paid with coins when [useCoins]; a game prize passes its id
     * in [tag] and the call id in [tag2]. [listener] hears whether it went through.
     */
    fun sendGift(
        gift: GiftModel,
        quantity: Int = 1,
        tag: Long = 0L,
        useCoins: Boolean = true,
        tag2: String = "",
        listener: ((Boolean) -> Unit)? = null,
        tag3: String? = null
    ): Boolean

    fun sendGiftFree(gift: GiftModel): Boolean

    fun cancelGift(msg: ChatItem?, girl: GiftModel): Boolean

    /** Accepts the lottery prize [id] of the call [requestId]. */
    fun chooseLotteryResult(id: Long, requestId: String, onResult: ((Boolean) -> Unit)?, giftId: String, type: String)

    /** Records that the user skipped the blurred video of [type]. */
    fun logSkipVideo(type: String, source: String?)
}
