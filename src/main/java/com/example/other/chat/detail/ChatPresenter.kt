package com.example.other.chat.detail

import com.example.config.model.ChatItem
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.CpNicknameBean

/** What the chat detail screen asks of its presenter (ChatPresenterImpl). */
interface ChatPresenter {
    /** The screen was attached: the stored history shows and the server's is fetched. */
    fun onAttach()

    fun setAuthor(girl: Girl)

    fun setGirl(g: Girl?)

    fun loadAuthorInfo(authorType: String)

    fun getChatId(): Int

    /** The chat id the server sent, as text. */
    fun setChatIdFromStr(chatIdStr: String)

    fun getMessageType(): String

    /** Fetches the next page of history from the server. */
    fun fetchHistory()

    /** Loads the stored history for [mockauthor] once the screen is ready. */
    fun loadHistoryLater(mockauthor: String)

    fun onHistoryResult(gridId: String?, remainingMsgNum: Int, list: HistoryListModel)

    fun cancelLoad()

    fun resumeLoad()

    fun setPendingRefresh(b: Boolean)

    /** Shows a message that only lives on this device. */
    fun insertLocalMsg(msg: ChatItem)

    /** Shows the user's message at once; it is sent when the screen is ready. */
    fun addPendingMsg(msg: ChatItem)

    fun addPendingMsgTimeline(msg: ChatItem)

    fun sendPendingMsg(msg: ChatItem)

    fun sendTextMsg(msg: ChatItem)

    fun sendMsgWithFlag(msg: ChatItem, sync2Network: Boolean)

    /** A shown media message whose upload moved on; it is sent once its files are all stored. */
    fun refreshItem(msg: ChatItem)

    fun deleteMsg(msg: ChatItem)

    fun unlockMsg(msg: ChatItem)

    /** Whether the balance pays for one more message. */
    fun hasEnoughCoins(): Boolean

    /** Uses one of the free messages; false when none is left. */
    fun consumeFreeMsg(): Boolean

    /** Whether free messages are left, without using one. */
    fun isFreeChat(): Boolean

    /** The id of the newest message known for this chat, as text. */
    fun getLastId(): String

    /** Blocks the author, or with the cancel action unblocks her. */
    fun blockUser(authorId: String, authorType: String, action: String)

    fun sendGift(g: GiftModel, callLimitAmount: Int?)

    /** Takes a sent gift back; false when it can't be withdrawn. */
    fun cancelGift(backendMsg: ChatItem?, g: GiftModel): Boolean

    fun fetchGiftMenu(authorId: String)

    fun getWhatsapp(authorId: String)

    fun openAuthorChat(girlid: String?, chatId: Int?, sayHello: Boolean?)

    fun markLiked()

    fun sendLike()

    fun fetchPhoto()

    fun loadVideo()

    /** Reports the latest message to the message list. */
    fun syncLatestMsgToList()

    fun isTranslateOn(): Boolean

    /** Switches translation on or off. */
    fun startAutoTranslate()

    fun getCpNicknameBean(): CpNicknameBean?

    fun setAvatarFrameOutfitId(value: Int?)

    fun reportAction(authorId: String, authorType: String, action: String)

    fun reportPageView(pageUrl: String)

    fun handleCommand(commandModel: CommandModel?)

    /** Clears the chat's history on the server and on the device. */
    fun clearChatHistory()
}
