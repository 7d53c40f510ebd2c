package com.example.other.chat.ilke

import app.network.ApiProvider
import com.example.config.model.RelationList

/**
 * Loads the followed girls (the relation list) ten at a time. A refresh replaces the list, a
 * further page is appended; an empty page ends the paging.
 */
class IlkePresenterImpl(private val view: IlkeContract.View) : IlkePresenter {
    private var offset = 0
    private var isLoading = false

    override fun refreshData() {
        offset = 0
        isLoading = false
        load()
    }

    override fun loadMoreData() {
        load()
    }

    private fun load() {
        // Blocks overlapping requests; both outcomes clear the flag.
        if (isLoading) return
        isLoading = true
        val start = offset
        val disposable = ApiProvider.fetchRelationList(start, PAGE_SIZE)
            .subscribe({ onLoaded(start, it) }, { onFailed(start) })
        view.getmCompositeDisposable().add(disposable)
    }

    private fun onLoaded(start: Int, result: RelationList) {
        isLoading = false
        val items = result.itemList
        if (start == 0) {
            view.hideRefresh()
            if (items.isEmpty()) {
                view.showNoData()
                return
            }
            view.replaceList(items)
        } else {
            if (items.isEmpty()) {
                view.showNoMoreData()
                return
            }
            view.hideLoadMore()
            view.updateList(items)
        }
        offset = start + items.size
    }

    private fun onFailed(start: Int) {
        isLoading = false
        if (start == 0) view.hideRefresh() else view.hideLoadMore()
        view.checkError()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
