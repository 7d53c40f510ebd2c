package lover.heart.date.sweet.sweetdate.square.my

import com.example.config.model.MomentsModelList
import io.reactivex.disposables.CompositeDisposable

/**
 * One user's moments (MySquareFragment), driven by a MomentsPresenter.
 */
interface MomentsView {
    var presenter: MomentsPresenter

    fun getmCompositeDisposable(): CompositeDisposable?

    /** The first page: the list is replaced; null or empty shows the empty layout. */
    fun replaceList(it: ArrayList<MomentsModelList>?)

    /** A further page: it is appended. */
    fun updateList(its: ArrayList<MomentsModelList>)

    fun showRefresh()

    fun hideRefresh()

    fun checkError()
}
