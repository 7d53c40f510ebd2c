package com.brasabex.video.live

/**
 * The call tab's presenter; it keeps the tab's view.
 */
class MatchTabPresenterImpl(val view: MatchTabView) : MatchTabPresenter
