package lover.heart.date.sweet.sweetdate.meet.recommend

import app.network.ApiProvider
import com.example.config.model.liveroom.LiveRecommend
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The Live tab's rooms, page by page from the live list. Unlike the party list's presenter, each
 * room keeps the room type the server gives it, so a host's own room opens as a live room.
 */
class RecommendPresenterImpl(private var view: RecommendView) : IRecommendPresenter {
    private var loading = false
    private var request: Disposable? = null
    override var page: Int = 0

    override fun refresh() {
        request?.dispose()
        loading = false
        page = 0
        loadData()
    }

    override fun loadData() {
        if (loading) {
            return
        }
        loading = true
        view.showRefresh()
        ApiProvider.getApi().multLivingList(page, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ live: LiveRecommend ->
                loading = false
                val items = live.itemList
                if (items != null) {
                    if (page == 0) {
                        if (items.isNotEmpty()) {
                            view.replaceList(items)
                        } else {
                            view.clearData()
                            view.checkError()
                        }
                    } else if (items.isNotEmpty()) {
                        view.updateList(items)
                    }
                    page += items.size
                }
                view.hideRefresh()
            }, {
                loading = false
                view.checkError()
                view.hideRefresh()
            }, {
            }, { d: Disposable ->
                request = d
                view.getmCompositeDisposable()?.add(d)
            })
    }
}
