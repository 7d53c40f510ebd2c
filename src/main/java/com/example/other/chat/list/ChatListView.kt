package com.example.other.chat.list

import com.example.config.model.Girl
import com.example.config.model.MsgList
import io.reactivex.disposables.CompositeDisposable

/** The conversation list as ChatListPresenterImpl fills it. */
interface ChatListView {
    var presenter: ChatListPresenter

    /** Requests are kept here and cancelled with the screen. */
    fun getmCompositeDisposable(): CompositeDisposable?

    /** The conversations to show, pinned first and newest first. */
    fun updateMsgList(itemList: List<MsgList.ItemList>)

    /** A conversation was pinned ([pinFlag] true) or unpinned. */
    fun updatePinChat(chat: MsgList.ItemList, pinFlag: Boolean)

    fun deleteChat(chat: MsgList.ItemList)

    /** The newest avatar among the girls who liked the user, for the "likes me" entrance. */
    fun updateLikeMeIcon(iconUrl: String)

    /** The girls living now, shown above the list. */
    fun updateLiveList(itemList: List<Girl>?, showMoreLiving: Boolean?)

    fun showNoData()

    fun hideRefresh()

    fun showError()
}
