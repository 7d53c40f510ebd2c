package com.example.config.model

import java.io.Serializable

/**
 * An outfit's look (ride, avatar frame, couple nickname or avatar): its id, its still image and
 * animation, the local copy of the animation, how long it shows, whether it plays sound (1), and
 * the colour of the names drawn on it.
 */
data class OutfitAnimationModel(
    var id: Int? = null,
    var imageUrl: String? = null,
    var animationUrl: String? = null,
    var svgaLocacl: String? = null,
    var showSeconds: Int? = null,
    var playSound: Int? = null,
    var frontColor: String? = null,
) : Serializable
