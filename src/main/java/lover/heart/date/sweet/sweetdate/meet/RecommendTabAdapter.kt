package lover.heart.date.sweet.sweetdate.meet

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * The pages of the recommend screen's tabs, one fragment per tab. The tab list comes from the
 * server and can change: updateData swaps in the new pages, and pages no longer listed are
 * removed. The pages learn that they are shown through setUserVisibleHint, which the app's paged
 * fragments rely on.
 */
@Suppress("DEPRECATION")
class RecommendTabAdapter(
    fragmentManager: FragmentManager,
    fragments: List<Fragment>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private val pages = ArrayList(fragments)

    fun updateData(fragments: List<Fragment>) {
        pages.clear()
        pages.addAll(fragments)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = pages[position]

    /** A page that is no longer listed is dropped; the others keep their place. */
    override fun getItemPosition(item: Any): Int {
        val index = pages.indexOf(item)
        return if (index >= 0) index else PagerAdapter.POSITION_NONE
    }
}
