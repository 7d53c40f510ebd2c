package com.example.other.chat.callHistory

/**
 * A call-history screen as its presenter sees it; [T] is the row type it lists (a stored call
 * record, or the girl called).
 */
interface CallHistoryView<T> {
    var presenter: CallHistoryPresenter

    /** The first page: the rows shown so far are replaced. */
    fun replaceList(data: List<T>)

    /** A further page, added below. */
    fun updateList(data: List<T>)

    /** The load failed: the empty state shows when nothing is listed. */
    fun checkError()

    fun showError()

    /** A load ended; a screen without a refresh indicator has nothing to stop. */
    fun finishLoad() {}
}
