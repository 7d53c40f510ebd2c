/*
 * Loads the list of users who liked the current user for LkmeView, allowing one request at a time,
 * and pushes each result into the view as a full replacement. For each page it notifies about the
 * first entry not yet in CallNotificationManager.handledLikeList. It then posts unread-count
 * updates on RxBus. The flags isLoading and noMoreData gate loadData, and reset clears noMoreData
 * and the counter before loading again.
 */
package com.example.other.chat.lkme

import app.network.ApiProvider
import com.example.config.model.GirlList
import com.example.other.CallNotificationManager
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LkmePresenter(private var view: LkmeView) : LkmeContract {

    private val tag = LkmePresenter::class.java.simpleName
    /**
     * Grows by 10 per non-empty page and is set back to 0 by reset.
     */
    private var loadedCount = 0
    /**
     * Set once an empty page arrives; until reset clears it, loadData only hides the refresh
     * indicator.
     */
    private var noMoreData = false
    /**
     * Blocks overlapping requests; both the success and error paths clear it.
     */
    private var isLoading = false

    /**
     * isLoading is left alone, so a reset while a request is pending makes no new request.
     */
    override fun reset() {
        loadedCount = 0
        noMoreData = false
        loadData()
    }


    override fun onLoadError() {
        isLoading = false
        view.checkError()
        view.hideRefresh()
    }

    /**
     * A null itemList leaves the flags and counter unchanged and only hides the refresh indicator.
     */
    override fun onDataLoaded(t: GirlList) {
        isLoading = false
        val items = t.itemList
        if (items != null) {
            // The copy is filtered for notifications only; the view still receives the full items
            // list.
            val mutableItems = ArrayList(items)
            // If removing from the shared list throws, the error is printed and every item is
            // treated as new.
            try {
                mutableItems.removeAll(CallNotificationManager.handledLikeList)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            if (mutableItems.isNotEmpty()) {
                // Recording the new entries keeps them from being notified again on later pages;
                // only the first of them is notified now.
                CallNotificationManager.handledLikeList.addAll(mutableItems)
                val girl = mutableItems[0]
                if (girl != null) {
                    CallNotificationManager.notifyLikedYou(girl)
                }
            }

            view.replaceList(items)
            if (items.size > 0) {
                loadedCount += 10
            } else {
                noMoreData = true
            }

            // The unread count posted is the full page size, including entries that were already
            // handled.
            RxBus.get().post("UPDATE_LKME_UNREAD",items.size.toString())
            RxBus.get().post("UPDATE_UNREAD_MSG_COUNT","s")
        }

        view.hideRefresh()
    }

    fun loadData() {
        if (noMoreData) {
            view.hideRefresh()
            return
        }
        if (isLoading) {
            return
        }
        view.showRefresh()
        isLoading = true
        // onNext hands the page to onDataLoaded and onError to onLoadError; the Disposable from
        // onSubscribe is not kept.
        ApiProvider.getLikeMeList(object : Observer<GirlList> {
            override fun onNext(t: GirlList) {
                onDataLoaded(t)
            }
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                onLoadError()
            }

            override fun onComplete() {
            }

        })
    }
}
