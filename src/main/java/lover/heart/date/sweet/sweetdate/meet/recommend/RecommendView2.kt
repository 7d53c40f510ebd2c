package lover.heart.date.sweet.sweetdate.meet.recommend

import com.example.config.model.BannerModel
import com.example.config.model.Girl
import io.reactivex.disposables.CompositeDisposable

/**
 * What RecommendListPresenter drives on the girl lists of the recommend tabs.
 */
interface RecommendView2 {
    /** The requests of the page are added here, so they end with it. */
    val mCompositeDisposable: CompositeDisposable?

    fun showRefresh()

    fun hideRefresh()

    /** A first page: the list is replaced. */
    fun replaceList(
        girlList: ArrayList<Girl>,
        isContainsCachedVideoChatBanner: Boolean?,
        bannerList: ArrayList<BannerModel>?
    )

    /** A further page: it is appended. */
    fun updateList(girlList: ArrayList<Girl>, bannerList: ArrayList<BannerModel>?)

    /** Shows the empty state when nothing is listed. */
    fun checkError()

    fun clearList()

    /** Girls recommended in place of an empty list. */
    fun showRecList(recGirlList: ArrayList<Girl>)
}
