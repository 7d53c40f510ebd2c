/*
 * Decides from a stored last-check time and the current session whether the guest name counts as
 * stale; while fewer than five minutes have passed it reports stale unconditionally.
 */
package com.example.config

import app.constants.PrefKeys

object GuestNameChecker {

    fun isGuestNameStale(): Boolean {
        val lastCheckTime = MmkvPreferences.getDefault().getLong(PrefKeys.AdKeysHolder.lastCheckKey())
        // 300000 ms = five minutes since the last check
        if (System.currentTimeMillis() - lastCheckTime >= 300000L) {
            val configProvider = CommonConfig.getInstance()
            // Past the window, stale only when token and guest name are both non-blank and the
            // name differs from "Guest_" plus the user id's first six characters uppercased.
            if (!configProvider.sessionToken().isBlank() && !configProvider.guestName().isBlank() &&
                configProvider.guestName() != "Guest_" + ChannelInfo.instance.userId.substring(0, 6).uppercase()) {
                return true
            } else {
                return false
            }
        }
        return true
    }
}
