package com.example.other.newplay.play

/**
 * A play screen driven by a PlayPresenter; the presenter hands itself over when it is made.
 */
interface PlayView {
    var presenter: PlayPresenter
}
