package lover.heart.date.sweet.sweetdate.square

/**
 * Pages the moments of one tab into a SquarePresenterCallback.
 */
interface SquareItemPresenter {
    /** Loads the next page of the tab (the first while none is loaded). */
    fun loadData(type: String)

    /** Loads the tab again from its first page. */
    fun refreshData(type: String)
}
