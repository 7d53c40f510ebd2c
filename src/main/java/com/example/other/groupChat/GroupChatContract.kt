package com.example.other.groupChat

import com.example.config.model.ChatItem
import com.example.config.model.gift.GiftModel

/** What the group chat screen asks of GroupChatPresenter. */
interface GroupChatContract {
    /** Shows the user's message at once and sends it to the group. */
    fun addMessage(msg: ChatItem)

    /** Fetches the messages newer than the last one shown. */
    fun fetchLatestMessages()

    fun sendGift(gift: GiftModel)

    fun isTranslateEnabled(): Boolean

    /** Polls the group for new messages until cancelled. */
    fun startPolling()

    fun cancelPolling()

    fun saveMessage(item: ChatItem)

    fun launchToggleTranslate()

    fun getRemainFreeUnlockCount(): Int

    /** Reloads the stored history, unless a reload is already running. */
    fun markRefreshing()

    fun decrementFreeUnlockCount()
}
