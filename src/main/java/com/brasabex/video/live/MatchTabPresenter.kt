package com.brasabex.video.live

/**
 * The presenter of the call tab (MatchTabFragment). The tab switches its pages itself, on its bus
 * events, so the presenter has no operation of its own yet.
 */
interface MatchTabPresenter
