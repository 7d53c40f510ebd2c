package com.example.other.chat.callHistory

import com.example.config.model.Girl

/** A list of the girls called, as CallHistoryListPresenterImpl fills it. */
interface CallHistoryListView {
    fun replaceList(result: List<Girl>)

    fun checkError()
}
