package lover.heart.date.sweet.sweetdate.square.details

import com.example.config.model.CommentModelData
import com.example.config.model.MomentsModelList
import io.reactivex.disposables.CompositeDisposable

/**
 * The moment details page (SquareDetailsFragment), driven by a SquareDetailsPresenter: the moment,
 * its comments page by page with the replies of each, the user's new comment and the like.
 */
interface SquareDetailView {
    var presenter: SquareDetailsPresenter

    fun getmCompositeDisposable(): CompositeDisposable?

    /** The moment itself. */
    fun updateList(c: MomentsModelList?)

    /** The moment could not be loaded. */
    fun checkError()

    /** The first page of comments. */
    fun replaceList(itemList: ArrayList<CommentModelData>)

    /** A further page of comments. */
    fun updateListComments(itemList: ArrayList<CommentModelData>)

    /** The replies of a comment. */
    fun updateChildListComments(itemList: ArrayList<CommentModelData>)

    /** The comments could not be loaded. */
    fun commentsCheckError()

    /** No more comments. */
    fun showLoadMoreEnd()

    /** The user's comment was posted. */
    fun sendCommentsData(commentData: CommentModelData)

    /** The moment's like changed to [isLike]. */
    fun getLike(isLike: Boolean)

    fun hideRefresh()
}
