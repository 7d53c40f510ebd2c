/*
 * Sends taps in the busy-girl popup list to LiveRoomActivity, closing the popup first. The popup
 * must be non-null when a tap arrives, because both handlers force-unwrap it.
 */
package com.example.other.liveroom

import com.example.config.model.Girl
import com.example.other.play.BusyPopGirlAdapter
import com.zyyoona7.popup.EasyPopup

class BusyGirlClickListener(
    private val popup: EasyPopup?,
    private val activity: LiveRoomActivity
) : BusyPopGirlAdapter.OnGirlClickListener {

    override fun onMessageClick(position: Int, girl: Girl) {
        popup!!.dismiss()
        activity.toMessage(girl)
    }

    override fun onCallClick(position: Int, girl: Girl) {
        popup!!.dismiss()
        activity.callGirl(girl)
    }

}
