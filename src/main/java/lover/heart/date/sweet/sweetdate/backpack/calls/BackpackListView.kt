package lover.heart.date.sweet.sweetdate.backpack.calls

import com.example.config.model.Girl

/**
 * The girls a free or discount call card can be used with (FreeOrDiscountFragment), driven by a
 * BackpackPresenter.
 */
interface BackpackListView {
    var presenter: BackpackPresenter

    /** The first page: the list is replaced. */
    fun replaceList(it: java.util.ArrayList<Girl>)

    /** No girl takes the card: [girls] are recommended instead, with the two texts to show. */
    fun replaceListEmpty(girls: java.util.ArrayList<Girl>?, recommendEmptyDesc: String, guessLikeDesc: String)

    /** A further page: it is appended. */
    fun updateList(it: java.util.ArrayList<Girl>)

    fun hideRefresh()

    fun checkError()
}
