package com.example.other.play

/**
 * The call part of the video call screen (PlayVideoNewActivity).
 */
interface VideoCallView {
    /** Hides the call's overlays (chat input, gift box and tips). */
    fun hideView()

    /** Offers coins or VIP for the call itself (a call that can't be paid for). */
    fun showBuyPop(myBuyType: String, productType: Int, isVideoCall: Boolean, isInit: Boolean)
}
