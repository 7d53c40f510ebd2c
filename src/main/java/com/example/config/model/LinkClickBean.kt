/*
 * Pairs a nullable title and uri; neither has a default.
 */
package com.example.config.model

import java.io.Serializable

data class LinkClickBean(
    val title: String?,
    val uri: String?,
) : Serializable
