/*
 * Loads the multi-host live list page by page and passes the results to a RecommendView. refresh
 * cancels any running request, resets the paging state and starts again at offset 0. loadData then
 * asks for 10 items from the current offset on an IO thread and handles the reply on the main
 * thread. The loading and noMore flags, together with page, decide whether a request starts and
 * where it begins.
 */
package lover.heart.date.sweet.sweetdate.party

import app.constants.LiveRoomModes
import app.network.ApiProvider
import com.example.config.model.liveroom.LiveRecommend
import com.example.config.model.liveroom.LiveRecommendItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.meet.recommend.IRecommendPresenter
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendView

class RecommendPresenter(private var view: RecommendView) : IRecommendPresenter {
    private var loading = false
    override var page: Int = 0
    private var noMore = false
    private var request: Disposable? = null


    override fun refresh() {
        request?.dispose()
        loading = false
        page = 0
        noMore = false
        loadData()
    }

    override fun loadData() {
        if (noMore) {
            view.hideRefresh()
            return
        }
        // Ignores calls while a request is in flight, so two requests for the same offset cannot
        // overlap.
        if (loading) {
            return
        }
        loading = true
        view.showRefresh()
        val observable = ApiProvider.getApi().multLivingList(page, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        observable.subscribe({name: LiveRecommend->
            loading = false
            if (name.itemList != null) {
                val size: Int = name.itemList!!.size
                for (item: LiveRecommendItem? in name.itemList!!) {
                    // Tags each returned room as multi-host before the list reaches the view.
                    item?.roomInfo?.roomType = LiveRoomModes.multiHosts
                }
                // An empty first page clears the view and reports an error, while an empty later
                // page changes nothing on screen.
                if (page == 0) {
                    if (name.itemList!!.isNotEmpty()) {
                        view.replaceList(name.itemList as ArrayList<LiveRecommendItem>)
                    } else {
                        view.clearData()
                        view.checkError()
                    }
                } else {
                    if (name.itemList!!.isNotEmpty()) {
                        view.updateList(name.itemList as ArrayList<LiveRecommendItem>)
                    }
                }
                // page is used as the offset of the next request
                if (size > 0) {
                    // After a first reply of 10 items page becomes 10, so the next call requests
                    // offset 10.
                    page += size
                }
            }
            view.hideRefresh()
        }, { e: Throwable ->
            loading = false
            view.checkError()
            view.hideRefresh()

        }, {
        }, { d: Disposable ->
            request = d
            // The stored disposable lets refresh cancel this request, and the view's composite
            // releases it along with the view.
            view.getmCompositeDisposable()?.add(d)
        })
    }

}
