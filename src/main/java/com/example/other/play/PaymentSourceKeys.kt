package com.example.other.play

/**
 * The "source" a payment screen is opened with from the call screen.
 */
object PaymentSourceKeys {
    const val videoCall = "videoCall"
    const val videoCallActivityFreeReplayVideo = "videoCallActivityFreeReplayVideo"
}
