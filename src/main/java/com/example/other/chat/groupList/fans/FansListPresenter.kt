/*
 * Loads a group's fan list, or its guard fan list, from the API ten items at a time and pushes
 * each page to the view. loadMore picks the endpoint from type, and the two request methods share
 * offset, isLoading and the request handle. Results are observed on the main thread, so every view
 * call runs there. A response at offset zero replaces the list, or shows the empty state; later
 * pages are appended, and offset then moves forward by the number of items received.
 */
package com.example.other.chat.groupList.fans

import app.constants.FanGroupKeys
import app.network.ApiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FansListPresenter(
    private val view: FansListView,
    private var type: String,
    private var groupUdid: String
) : FansPresenter {

    /**
     * Blocks overlapping requests and is cleared on both success and error, so a failed page never
     * stops paging. A refresh made during a load cancels that load and starts again from the top.
     */
    private var isLoading = false
    private var request: Disposable? = null
    /**
     * Both the start index sent to the API and the position where the next page is inserted; after
     * pages of 10 and 10 it is 20.
     */
    private var offset = 0

    override fun refresh() {
        request?.dispose()
        isLoading = false
        offset = 0
        loadMore()
    }

    override fun loadMore() {
        if (isLoading) return
        isLoading = true
        // Any type other than FanGroupKeys.fans goes to the guard fan endpoint.
        if (type == FanGroupKeys.fans) {
            requestFans(groupUdid)
        } else {
            requestGuardFans(groupUdid)
        }
    }

    private fun requestFans(udid: String) {
        request = ApiProvider.getApi()
            .getGroupChatFansList(udid, offset, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideRefresh()
                isLoading = false
                // The empty state is shown only for the first page; an empty later page leaves the
                // list and offset unchanged.
                if ((it.itemList == null || it.itemList?.isEmpty() == true) && offset == 0) {
                    view.showNoData()
                }
                it.itemList?.let { data ->
                    if (offset == 0) {
                        view.replaceList(data)
                    } else {
                        view.updateList(data, offset)
                    }
                    // Advances by the real page size rather than by 10, so a last page of 7 after
                    // 20 items gives 27.
                    offset += data.size
                }

            }, {
                // Offset is not changed on error, so the next loadMore asks for the same page
                // again.
                isLoading = false
                view.hideRefresh()
            })
    }

    private fun requestGuardFans(udid: String) {
        request = ApiProvider.getApi()
            .getGroupChatGuardFansList(udid, offset, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isLoading = false
                view.hideRefresh()
                if ((it.itemList == null || it.itemList?.isEmpty() == true) && offset == 0) {
                    view.showNoData()
                }
                it.itemList?.let { data ->
                    if (offset == 0) {
                        view.replaceList(data)
                    } else {
                        view.updateList(data, offset)
                    }
                    offset += data.size
                }

            }, {
                isLoading = false
                view.hideRefresh()
            })
    }

}
