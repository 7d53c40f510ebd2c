package com.example.other.author

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.example.config.model.SwipeDetialModel

/**
 * Follows the page shown in the author's top pager: the play control is offered only while the
 * shown page is a video.
 */
class TopVpPageChangeCallback(
    private val pages: List<SwipeDetialModel>,
    private val fragment: AuthorFragment
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val isVideo = pages.getOrNull(position)?.isVideo() == true
        fragment.binding?.playControl?.visibility = if (isVideo) View.VISIBLE else View.GONE
    }
}
