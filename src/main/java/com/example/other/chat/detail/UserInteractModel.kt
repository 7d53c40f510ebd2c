package com.example.other.chat.detail

import java.io.Serializable

/**
 * Whether the user may call the author for free or at all, with the text that explains the limit.
 * The screen registers what to do when the limit is hit.
 */
class UserInteractModel(
    val isCallIsFree: Boolean = false,
    val isCallLimit: Boolean = false,
    val callLimitText: String? = null
) : Serializable {
    @Transient
    private var callLimitTrigger: (() -> Unit)? = null

    fun setCallLimitTiggerListener(listener: () -> Unit) {
        callLimitTrigger = listener
    }
}
