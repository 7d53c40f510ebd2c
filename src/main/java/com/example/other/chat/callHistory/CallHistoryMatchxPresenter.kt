package com.example.other.chat.callHistory

import com.example.config.ThreadUtil
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.Girl

/**
 * The girls of the stored call records, newest call first, a page of [PAGE_SIZE] at a time.
 */
class CallHistoryMatchxPresenter(private val view: CallHistoryView<Girl>) : CallHistoryPresenter {

    override fun loadCallHistory() {
        loadList(0)
    }

    /**
     * Offset 0 replaces the list and a later offset appends the next page. Records without a girl
     * are skipped.
     */
    override fun loadList(start: Int) {
        ThreadUtil.runOnSerialThread {
            val girls = CallHistoryDaoUtils.queryDaoUtils()?.mapNotNull { it.girls?.firstOrNull() }
            ThreadUtil.runOnMainThread {
                if (girls == null) {
                    view.checkError()
                } else {
                    val page = girls.drop(start).take(PAGE_SIZE)
                    if (start == 0) view.replaceList(page) else view.updateList(page)
                }
                view.finishLoad()
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
