package com.example.other.chat.list

import app.constants.HomeRoomKeys
import app.network.ApiProvider
import com.example.config.ThreadUtil
import com.example.config.model.ChatItemDao
import com.example.config.model.GirlList
import com.example.config.model.MsgList
import com.example.config.model.util.GreenDaoManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The message list: loading asks the server for the conversations and keeps them in
 * ChatHistoryStore, which holds the pins and shows the last rows when the server can't be reached;
 * pinning and deleting change the store. Outside the live room the newest "likes me" avatar is
 * fetched for the entrance icon.
 */
class ChatListPresenterImpl(
    private val view: ChatListView,
    private val entranceType: String?
) : ChatListPresenter {
    private val store = ChatHistoryStore.getInstance()

    /** The stranger folder's screen lists the strangers' own chats; the message tab lists the inbox. */
    private val strangers = view is StrangerChatListFragment

    /**
     * The server's rows, pinned first; the folder rows (game, group, strangers) go in where the
     * model places them.
     */
    override fun loadMsgList(start: Int) {
        val api = ApiProvider.getApi()
        val disposable = (if (strangers) api.getStrangerMsgList(start) else api.getMsgList(start))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ msgList ->
                if (!strangers) msgList.itemList?.forEach { store.put(it) }
                msgList.GameCenterConvertItemList()
                msgList.GroupChatConvertItemList()
                msgList.StrangerChatConvertItemList()
                showRows(msgList.itemList.orEmpty().sortedByDescending { it.needTop })
                view.updateLiveList(msgList.livingGirlList, msgList.showMoreLiving)
            }, {
                it.printStackTrace()
                val rows = if (strangers) emptyList() else store.getRows().drop(start)
                if (rows.isEmpty()) {
                    view.hideRefresh()
                    view.showError()
                } else {
                    showRows(rows)
                }
            })
        view.getmCompositeDisposable()?.add(disposable)
        if (entranceType != HomeRoomKeys.getRoomLive()) {
            loadLikeMeIcon()
        }
    }

    private fun showRows(rows: List<MsgList.ItemList>) {
        view.hideRefresh()
        if (rows.isEmpty()) {
            view.showNoData()
        } else {
            view.updateMsgList(rows)
        }
    }

    override fun pinChat(item: MsgList.ItemList, pin: Boolean) {
        store.setTop(item, pin)
        view.updatePinChat(item, pin)
    }

    /**
     * The row goes at once; the server's history of that chat is cleared, and the stored messages
     * with it once the server confirms.
     */
    override fun deleteChat(item: MsgList.ItemList) {
        store.remove(item)
        view.deleteChat(item)
        val peerId = item.user?.id ?: item.user?.udid ?: return
        val disposable = ApiProvider.getApi().clearChatHistory(item.chatId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0) {
                    ThreadUtil.runOnPoolThread {
                        GreenDaoManager.getInstance().getmDaoSession().chatItemDao.queryBuilder()
                            .where(ChatItemDao.Properties.DbAuthorId.eq(peerId))
                            .buildDelete().executeDeleteWithoutDetachingEntities()
                    }
                }
            }, { it.printStackTrace() })
        view.getmCompositeDisposable()?.add(disposable)
    }

    private fun loadLikeMeIcon() {
        ApiProvider.getLikeMeList(object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {
                view.getmCompositeDisposable()?.add(d)
            }

            override fun onNext(t: GirlList) {
                t.itemList.firstOrNull()?.avatarList?.firstOrNull()?.url?.let { view.updateLikeMeIcon(it) }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {
            }
        })
    }
}
