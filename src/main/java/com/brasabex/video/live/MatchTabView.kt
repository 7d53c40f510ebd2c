package com.brasabex.video.live

/**
 * The call tab of the home screen (MatchTabFragment): its pages are the video chat, the video
 * match and the swipe pages, each of which can be brought to the front.
 */
interface MatchTabView {
    var presenter: MatchTabPresenter

    /** Shows the video chat page. */
    fun showLiveInfo()

    /** Shows the video match page. */
    fun showMatch()

    /** Shows the swipe page. */
    fun showSwipe()
}
