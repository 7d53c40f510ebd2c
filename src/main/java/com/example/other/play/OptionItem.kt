package com.example.other.play

import java.io.Serializable

/**
 * One guide option of the call screen, as configured (the config's guideList is a JSON array of
 * these): its kind (an OptionType value) and what it points at.
 */
data class OptionItem(
    var type: String? = null,
    var title: String? = null,
    var url: String? = null,
    var roomId: String? = null,
    var giftId: Long = 0,
) : Serializable
