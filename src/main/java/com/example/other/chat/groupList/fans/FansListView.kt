package com.example.other.chat.groupList.fans

import com.example.config.model.groupchat.GroupChatUserInfo

/** A page of a fans group's members (fans or guards) as FansListPresenter fills it. */
interface FansListView {
    var presenter: FansPresenter

    /** The first page: the members shown so far are replaced. */
    fun replaceList(data: MutableList<GroupChatUserInfo>?)

    /** A further page, inserted from [insertIndex]. */
    fun updateList(data: MutableList<GroupChatUserInfo>?, insertIndex: Int)

    fun showError()

    fun hideRefresh()

    /** The first page came back empty. */
    fun showNoData()
}
