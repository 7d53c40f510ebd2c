package lover.heart.date.sweet.sweetdate.meet.recommend

import androidx.viewpager.widget.ViewPager

/**
 * Page listener of the banner row in the recommend list. The banner turns its pages itself and
 * reports clicks through its own listener, so page changes need no handling here, as in the other
 * banners of the app.
 */
class BannerPageListener : ViewPager.SimpleOnPageChangeListener()
