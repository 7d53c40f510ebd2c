package com.example.config.web

import com.example.config.GameInfoHelper

/** Addresses of the app's own web pages, from the page list of the configuration. */
object WebUrlConfig {
    private const val TREASURE_TYPE = "treasure"

    /** The treasure page opened from the home screen. */
    fun treasureUrl(): String = GameInfoHelper.getGameUrl(TREASURE_TYPE)
}
