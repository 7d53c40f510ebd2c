package lover.heart.date.sweet.sweetdate.backpack.calls

import app.network.ApiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Pages the girls a free or discount call card can be used with, PAGE_SIZE at a time. When the
 * first page is empty, the view shows the recommended girls the backend sends with it; a later
 * empty page ends the list until the next refresh.
 */
class FreeOrDiscountPresenter(private val view: BackpackListView) : BackpackPresenter {

    private var offset = 0
    private var loading = false
    private var noMore = false
    private var request: Disposable? = null

    override fun refreshData(cardId: Int, type: String) {
        request?.dispose()
        offset = 0
        noMore = false
        loading = false
        loadMoreData(cardId, type)
    }

    override fun loadMoreData(cardId: Int, type: String) {
        if (noMore) {
            view.hideRefresh()
            return
        }
        if (loading) return
        loading = true
        val start = offset
        request = ApiProvider.getApi().getCardGirlList(cardId, type, start, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                loading = false
                val list = page.itemList ?: arrayListOf()
                if (start == 0) {
                    if (list.isEmpty()) {
                        view.replaceListEmpty(page.recGirlList, page.emptyListDesc ?: "", page.desc ?: "")
                    } else {
                        view.replaceList(list)
                    }
                } else if (list.isNotEmpty()) {
                    view.updateList(list)
                }
                if (list.isEmpty()) noMore = true else offset += list.size
                view.hideRefresh()
            }, {
                loading = false
                view.checkError()
                view.hideRefresh()
            })
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
