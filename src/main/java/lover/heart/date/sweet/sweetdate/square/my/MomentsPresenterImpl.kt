package lover.heart.date.sweet.sweetdate.square.my

import app.network.ApiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pages a user's moments, PAGE_SIZE at a time. The offset counts the moments already listed; a
 * page that comes back empty ends the list until the next refresh, and a request in flight drops
 * further ones.
 */
class MomentsPresenterImpl(private val view: MomentsView) : MomentsPresenter {

    private var offset = 0
    private var loading = false
    private var noMore = false
    private var generation = 0

    override fun refresh(deviceId: String, userUdid: String) {
        offset = 0
        noMore = false
        loading = false
        generation++
        loadMore(deviceId, userUdid)
    }

    override fun loadMore(deviceId: String, userUdid: String) {
        if (noMore) {
            view.hideRefresh()
            return
        }
        if (loading) return
        loading = true
        val start = offset
        val gen = generation
        if (start == 0) view.showRefresh()
        ApiProvider.getApi().getUserMoments(deviceId, userUdid, start, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onPage@{ page ->
                if (gen != generation) return@onPage
                loading = false
                val list = page.itemList ?: arrayListOf()
                if (start == 0) {
                    view.replaceList(list)
                } else if (list.isNotEmpty()) {
                    view.updateList(list)
                }
                if (list.isEmpty()) noMore = true else offset += list.size
                view.hideRefresh()
            }, onError@{
                if (gen != generation) return@onError
                loading = false
                view.checkError()
                view.hideRefresh()
            }).let { view.getmCompositeDisposable()?.add(it) }
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
