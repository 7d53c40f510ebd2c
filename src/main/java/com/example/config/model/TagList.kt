package com.example.config.model

import java.io.Serializable

/**
 * A tag (a hobby, or an area of the feed filter): its id, the name shown and its kind; the
 * profile's add-a-tag entry is tagId -1 with tagType "add".
 */
data class TagList(
    var tagId: Int? = null,
    var showName: String? = null,
    var tagType: String? = null,
) : Serializable
