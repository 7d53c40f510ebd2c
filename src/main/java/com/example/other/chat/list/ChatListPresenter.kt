package com.example.other.chat.list

import com.example.config.model.MsgList

/** Loads, pins and deletes the conversations of the message list. */
interface ChatListPresenter {
    /** The conversations from [start] on; 0 reloads the whole list. */
    fun loadMsgList(start: Int = 0)

    /** Pins the conversation when [pin] is true, unpins it otherwise. */
    fun pinChat(item: MsgList.ItemList, pin: Boolean)

    fun deleteChat(item: MsgList.ItemList)
}
