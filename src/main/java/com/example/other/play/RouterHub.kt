package com.example.other.play

/**
 * Route paths of the screens opened through ARouter from the call screen.
 */
object RouterHub {
    const val PAYMENT_ACTIVITY = "/coin/PayActivity"
    const val LIVE_HOUSE = "/other/LiveRoomActivity"
}
