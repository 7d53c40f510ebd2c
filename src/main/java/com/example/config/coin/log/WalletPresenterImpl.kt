package com.example.config.coin.log

import app.network.ApiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The coin record presenter: pages of [PAGE_SIZE] records from the server, counted by offset.
 * A load already running is not started twice; after an empty page no further page is asked for
 * until the list is loaded again from the start.
 */
class WalletPresenterImpl(private val view: WalletView) : WalletPresenter {
    private var start = 0
    private var loading = false
    private var noMore = false

    override fun loadData() {
        if (loading) return
        start = 0
        noMore = false
        load()
    }

    override fun loadMore() {
        if (noMore) {
            view.hideRefresh()
            return
        }
        load()
    }

    private fun load() {
        if (loading) return
        loading = true
        val first = start == 0
        if (first) view.showRefresh()
        val disposable = ApiProvider.getApi().getCoinLogs(start, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                loading = false
                val items = response.itemList
                if (first) view.replaceList(items) else view.updateList(items)
                if (items.isEmpty()) noMore = true else start += items.size
                view.hideRefresh()
            }, {
                loading = false
                view.hideRefresh()
                if (first) view.showError()
            })
        view.getmCompositeDisposable().add(disposable)
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
