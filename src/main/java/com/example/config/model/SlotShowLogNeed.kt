package com.example.config.model

import java.io.Serializable

/**
 * What a request to open the slot game carries for its logging: the page it came from and the
 * entrance used.
 */
data class SlotShowLogNeed(
    var pageName: String? = null,
    var source: String? = null,
) : Serializable
