package com.example.other.chat.callHistory

/** Reloads the call list from its start. */
interface CallHistoryListPresenter {
    fun reset()
}
