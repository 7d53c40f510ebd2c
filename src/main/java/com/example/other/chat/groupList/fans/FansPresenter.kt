package com.example.other.chat.groupList.fans

/** Pages through the members of one fans group. */
interface FansPresenter {
    /** Starts again from the first page. */
    fun refresh()

    fun loadMore()
}
