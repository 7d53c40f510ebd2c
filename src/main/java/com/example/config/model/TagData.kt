package com.example.config.model

import java.io.Serializable

/**
 * The filter tags: for each category, the choices in display order.
 */
data class TagData(val tagMap: Map<String, MutableList<TagList>>? = null) : Serializable
