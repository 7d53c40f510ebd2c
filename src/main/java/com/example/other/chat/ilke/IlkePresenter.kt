package com.example.other.chat.ilke

/** Pages through the girls the user follows. */
interface IlkePresenter {
    /** Starts again from the first page. */
    fun refreshData()

    fun loadMoreData()
}
