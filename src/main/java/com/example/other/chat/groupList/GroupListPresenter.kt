package com.example.other.chat.groupList

/** Pages through the user's group chats and switches their mute state. */
interface GroupListPresenter {
    fun refresh()

    fun loadMore()

    fun toggleMute()
}
