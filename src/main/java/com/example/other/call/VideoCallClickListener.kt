package com.example.other.call

import com.example.config.ViewUtils
import com.example.config.model.Girl

/**
 * The video-call popup of the call history: once the user can pay for the call (type 0), the
 * call with [item] goes on.
 */
class VideoCallClickListener(
    private val item: Girl?,
    private val fragment: GirlHistoryFragment
) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (type == 0 && item != null && fragment.isAdded) {
            fragment.toVideoCall(item)
        }
    }
}
