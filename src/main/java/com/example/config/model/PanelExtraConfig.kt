package com.example.config.model

import java.io.Serializable

/**
 * Extra texts a product card of the coin panel shows: a tip, and the text beside its countdown.
 */
data class PanelExtraConfig(
    var text: String? = null,
    var countdownText: String? = null,
) : Serializable
