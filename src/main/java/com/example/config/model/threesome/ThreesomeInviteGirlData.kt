package com.example.config.model.threesome

/**
 * An accepted invitation into a three-person call: the call it joins.
 */
data class ThreesomeInviteGirlData(val tCallId: String? = null)
