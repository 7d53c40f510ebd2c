package com.example.other.chat.detail

import com.example.config.model.CallLimitInfo
import com.example.config.model.Girl

/** Whether the user may call a girl yet. */
object CallAvailabilityChecker {
    /** The girl's call limit (the gift or VIP level that unlocks calls), or null when none. */
    fun getCallLimitInfo(girl: Girl?): CallLimitInfo? = girl?.callLimitInfos
}
