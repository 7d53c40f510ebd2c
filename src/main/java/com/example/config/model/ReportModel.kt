package com.example.config.model

import java.io.Serializable

/**
 * A report on a girl, as the report dialog hands it on: who, the reason picked, the user's message
 * and the scene it came from.
 */
data class ReportModel(
    var udid: String? = null,
    var reason: String? = null,
    var msg: String? = null,
    var scene: String? = null,
) : Serializable
