package lover.heart.date.sweet.sweetdate.meet.recommend

/**
 * The paged list of live rooms shown by a RecommendView (party.RecommendPresenter loads it).
 */
interface IRecommendPresenter {
    /** The offset of the next page, which is also how many rooms are loaded so far. */
    var page: Int

    /** Starts again from the first page. */
    fun refresh()

    /** Loads the next page. */
    fun loadData()
}
