package com.example.other.chat.callHistory

/** Loads the calls kept on the device, all at once or a page from an offset. */
interface CallHistoryPresenter {
    fun loadCallHistory()

    fun loadList(start: Int)
}
