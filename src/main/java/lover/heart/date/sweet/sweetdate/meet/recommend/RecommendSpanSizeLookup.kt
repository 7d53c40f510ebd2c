package lover.heart.date.sweet.sweetdate.meet.recommend

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Span sizes of the two-column live list: every room card takes one column.
 */
class RecommendSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = 1
}
