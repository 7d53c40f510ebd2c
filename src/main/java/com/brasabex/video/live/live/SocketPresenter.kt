package com.brasabex.video.live.live

/**
 * The pk call's side of the room socket: it holds the plane the gifts that arrive are drawn on.
 */
class SocketPresenter {
    var currentPlane: PlaneObj? = null
        private set

    fun setPlane(plane: PlaneObj) {
        currentPlane = plane
    }
}
