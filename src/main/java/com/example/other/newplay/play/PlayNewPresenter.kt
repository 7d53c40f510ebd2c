/*
 * Registers itself as the given view's presenter when constructed.
 */
package com.example.other.newplay.play

class PlayNewPresenter(
    private val homeHomeRepository: HomeRepository,
    private val view: PlayView
): PlayPresenter {

    init {
        view.presenter = this
    }

}
