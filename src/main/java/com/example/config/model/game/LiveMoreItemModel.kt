package com.example.config.model.game

import java.io.Serializable

/**
 * An entry of the games panel of a call: the game's id and type (a GameTypes value), its name,
 * and the drawable shown for it (0 for none).
 */
data class LiveMoreItemModel(
    var id: Long? = null,
    var type: String? = null,
    var text: String? = null,
    var resId: Int = 0,
) : Serializable
