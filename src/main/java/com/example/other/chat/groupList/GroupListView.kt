package com.example.other.chat.groupList

import com.example.config.model.GroupChatListBean

/** The fans group chat list as GroupListPresenterImpl fills it. */
interface GroupListView {
    var presenter: GroupListPresenter

    /** The first page: the groups shown so far are replaced. */
    fun replaceList(list: List<GroupChatListBean>?)

    /** A further page, inserted from [insertIndex]. */
    fun updateList(list: List<GroupChatListBean>?, insertIndex: Int)

    /** The recommended groups shown below the list, led by a title row. */
    fun replaceRecommendGroupList(list: List<GroupChatListBean>?)

    fun hideRefresh()

    /** The mute switch of all groups changed. */
    fun updateMute()
}
