package lover.heart.date.sweet.sweetdate.meet.recommend

import com.example.config.model.TagList

/**
 * The paged girl list of a recommend tab: RecommendListPresenter loads it for a RecommendView2.
 */
interface RecommendContract {
    /** Loads the first page again. */
    fun refresh()

    /** Loads the page after the items already listed. */
    fun loadNextPage()

    /** How many server items are listed so far. */
    fun currentOffset(): Int

    /** Sets the area and tag filter used by the next loads. */
    fun applyAreaFilter(area: Map<*, TagList>)
}
