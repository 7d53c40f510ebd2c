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
 * The message list over ChatHistoryStore: loading shows its rows, pinning and deleting change
 * them. Outside the live room the newest "likes me" avatar is fetched for the entrance icon.
 */
class ChatListPresenterImpl(
    private val view: ChatListView,
    private val entranceType: String?
) : ChatListPresenter {
    private val store = ChatHistoryStore.getInstance()

    override fun loadMsgList(start: Int) {
        val rows = store.getRows().drop(start)
        view.hideRefresh()
        if (rows.isEmpty()) {
            view.showNoData()
        } else {
            view.updateMsgList(rows)
        }
        if (entranceType != HomeRoomKeys.getRoomLive()) {
            loadLikeMeIcon()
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
