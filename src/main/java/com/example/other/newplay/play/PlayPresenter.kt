package com.example.other.newplay.play

/**
 * The presenter behind a PlayView (PlayNewPresenter).
 */
interface PlayPresenter
