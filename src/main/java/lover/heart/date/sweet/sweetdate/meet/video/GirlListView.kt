package lover.heart.date.sweet.sweetdate.meet.video

import com.example.config.model.Girl
import io.reactivex.disposables.CompositeDisposable

/**
 * The vertical video list of hot girls, driven by a GirlListPresenter.
 */
interface GirlListView {
    var presenter: GirlListPresenter

    fun getmCompositeDisposable(): CompositeDisposable?

    /** The first page: the list is replaced. */
    fun replaceList(data: MutableList<out Girl>)

    /** A further page: it is appended. */
    fun updateList(data: MutableList<out Girl>)

    /** Keeps the first girl of a page so her video can be cached ahead. */
    fun cache(girl: Girl)

    /** Shows the empty state when nothing is listed. */
    fun checkError()
}
