/*
 * Serializable banner data; title, button title and image URL are read-only, the rest
 * reassignable.
 */
package com.example.config.model

import java.io.Serializable

data class BannerModel(
    val title: String?,
    val buttonTitle: String?,
    val imageUrl: String?,
    var clickUrl: String?,
    var desc: String?,
    var type: String?,
) : Serializable
