package lover.heart.date.sweet.sweetdate.square

import com.example.config.model.BannerModel
import com.example.config.model.MomentsModelList
import io.reactivex.disposables.CompositeDisposable

/**
 * A tab of moments (SquareItemFragment), driven by a SquareItemPresenter.
 */
interface SquarePresenterCallback {
    var presenter: SquareItemPresenter

    fun getmCompositeDisposable(): CompositeDisposable?

    /** The first page: the list is replaced (empty shows the empty layout). */
    fun replaceList(it: ArrayList<MomentsModelList>, bannerList: ArrayList<BannerModel>?)

    /** A further page: it is appended. */
    fun updateList(its: ArrayList<MomentsModelList>)

    fun hideRefresh()

    fun checkError()
}
