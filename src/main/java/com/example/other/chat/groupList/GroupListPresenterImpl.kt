package com.example.other.chat.groupList

import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.ToastUtils
import com.example.config.model.GroupChatListBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.constants.PrefKeys
import app.network.ApiProvider

class GroupListPresenterImpl(private val view: GroupListView): GroupListPresenter {
    private var pageOffset = 0
    private var isLoading = false
    private var noMoreData = false

    private var groupList = mutableListOf<GroupChatListBean>()

    override fun refresh() {
        pageOffset = 0
        noMoreData = false
        loadMore()
    }

    override fun loadMore() {
        if(noMoreData) {
            view.hideRefresh()
            return
        }
        if(isLoading) {
            return
        }
        isLoading = true

        groupList.clear()

        val observable = ApiProvider.getApi().groupChatList(pageOffset, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe({
            isLoading = false
            val data = it.itemList
             if (data != null) {
                 for (item in data) {
                     val cacheNum =
                         MmkvPreferences.getOrCreate(PrefKeys.chatCacheName())
                             .getInt(CommonConfig.getInstance().getLastMessage() + item.ownerUdid)
                     item.unread = (item.latestMsgIndex ?: 0) - cacheNum
                 }
                 if (pageOffset == 0) {
                     view.replaceList(data)
                 } else {
                     view.updateList(data, pageOffset)
                 }
                 if (data.size > 0) {
                     pageOffset += data.size
                 } else {
                     noMoreData = true
                 }
             }

             // 推荐分组
            val recommendGroupList = it.recommendGroupList
            if ( !recommendGroupList.isNullOrEmpty()) {
                groupList.add(GroupChatListBean(
                    lastMessageType = "RecommendGroupTitle"
                ))
            }
            it.recommendGroupList?.forEach { item ->
                item.type = GroupListFragment.Companion.RecommendGroupChats
                groupList.add(item)
            }
            view.replaceRecommendGroupList(groupList)
            view.hideRefresh()
             }, {
            isLoading = false
            view.hideRefresh()
         })
    }

    override fun toggleMute() {
        val roomStatus = CommonConfig.getInstance().getRoomStatusData()
        val target = !(roomStatus?.groupChatMute ?: false)
        val operate = if(target) "mute" else "unMute"
        val observable = ApiProvider.getApi().setGroupChatMute(operate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        observable.subscribe({
            if(it.code == 0) {
                CommonConfig.getInstance().getRoomStatusData()?.groupChatMute = target
                view.updateMute()
            } else it.msg?.let { msg ->
                ToastUtils.showToast(msg)
            }
        }, {

        })
    }
}
