package lover.heart.date.sweet.sweetdate.meet.recommend

import com.example.config.model.liveroom.LiveRecommendItem
import io.reactivex.disposables.CompositeDisposable

/**
 * A list of live rooms (the live and party tabs), driven by an IRecommendPresenter.
 */
interface RecommendView {
    var presenter: IRecommendPresenter

    fun getmCompositeDisposable(): CompositeDisposable?

    fun showRefresh()

    fun hideRefresh()

    /** A first page: the list is replaced. */
    fun replaceList(data: List<LiveRecommendItem>)

    /** A further page: it is appended. */
    fun updateList(data: List<LiveRecommendItem>)

    fun clearData()

    /** Shows the empty state when nothing is listed. */
    fun checkError()

    fun showError()
}
