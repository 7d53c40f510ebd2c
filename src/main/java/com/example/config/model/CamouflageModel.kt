package com.example.config.model

import java.io.Serializable

/**
 * An app icon the app can disguise itself as: its name (an AuthorView value), whether it is the
 * icon in use now, and whether it is the one picked on the page.
 */
data class CamouflageModel(
    var appName: String? = null,
    var isOrigin: Boolean = false,
    var isChoose: Boolean = false,
) : Serializable
