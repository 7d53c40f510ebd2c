package com.example.other.newplay.play

class PlayNewPresenter(
    private val homeHomeRepository: HomeRepository,
    private val view: PlayNewView
): PlayNewBasePresenter {

    init {
        // Construction alone wires this presenter into the view.
        view.setPresenter(this)
    }

}
