package com.example.other.chat.callHistory

import com.example.config.ThreadUtil
import com.example.config.model.CallHistory
import com.example.config.model.CallHistoryDaoUtils

/**
 * Reads the stored call records (newest first, trimmed to the last 50 by the query) on the serial
 * thread and hands them to the view on the main thread.
 */
class CallHistoryPresenterImpl(private val view: CallHistoryView<CallHistory>) : CallHistoryPresenter {

    override fun loadCallHistory() {
        loadList(0)
    }

    /**
     * Offset 0 replaces the list; a later offset appends the records after it. A failed query
     * (null) lets the view show its empty state.
     */
    override fun loadList(start: Int) {
        ThreadUtil.runOnSerialThread {
            val records = CallHistoryDaoUtils.queryDaoUtils()
            ThreadUtil.runOnMainThread {
                if (records == null) {
                    view.checkError()
                } else {
                    val page = records.drop(start)
                    if (start == 0) view.replaceList(page) else view.updateList(page)
                }
                view.finishLoad()
            }
        }
    }
}
