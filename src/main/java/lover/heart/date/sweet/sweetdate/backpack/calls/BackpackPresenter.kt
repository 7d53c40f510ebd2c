package lover.heart.date.sweet.sweetdate.backpack.calls

/**
 * Pages the girls a call card can be used with into a BackpackListView.
 */
interface BackpackPresenter {
    /** Loads the list of card [cardId] of [type] again from the first page. */
    fun refreshData(cardId: Int, type: String)

    /** Loads the next page. */
    fun loadMoreData(cardId: Int, type: String)
}
