package lover.heart.date.sweet.sweetdate.square.details

import com.example.config.model.square.SquareSendComment

/**
 * Loads a moment with its comments for a SquareDetailView and sends the user's comments and likes
 * (SquareDetailPresenter).
 */
interface SquareDetailsPresenter {
    fun loadSquareDetail(squareId: String)

    /** Loads the next page of comments. */
    fun loadComments(squareId: String, rootParentId: String)

    /** Loads the replies of a comment after the [pageIndex] already shown. */
    fun loadChildComments(squareId: String, rootParentId: String, pageIndex: Int)

    /** Likes the moment, or takes the like back when [isLike] says it is liked. */
    fun toggleLike(isLike: Boolean, squareId: String)

    fun sendComment(squareSendComment: SquareSendComment)

    /** Whether the last page of comments was reached. */
    fun isLoadEnd(): Boolean

    /** Whether a page of comments is being loaded. */
    fun isLoading(): Boolean
}
