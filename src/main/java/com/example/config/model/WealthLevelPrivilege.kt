package com.example.config.model

import java.io.Serializable

/**
 * A privilege of a wealth level: its kind (a ProductKeys value), title, description and help text,
 * how many it gives, and its state (a ClaimStateKeys value).
 */
data class WealthLevelPrivilege(
    var privilegeType: String? = null,
    var title: String? = null,
    var description: String? = null,
    var questionDescription: String? = null,
    var num: Int? = null,
    var status: String? = null,
) : Serializable
