/*
 * Serializable, all-nullable video record with author, tags and media URLs; the cover and play URL
 * list getters never return an empty list, so get(0) on either yields an element.
 */
package com.example.config.model

import java.io.Serializable

data class Video(
    var author: Author? = null,
    var channel: String? = null,
    var cover: String? = null,
    var description: String? = null,
    var duration: Int? = null,
    var height: Int? = null,
    var id: Int? = null,
    var link: String? = null,
    var originPlayUrl: String? = null,
    var _coverList: ArrayList<String>? = null,
    var _playUrlList: ArrayList<String>? = null,
    var type: String? = null,
    var width: Int? = null,
    var tagList: List<Tag>? = null,
    var limitSec: Int? = null,
    var playUrl: String? = null,
    var userType: String? = null
): Serializable {
    /**
     * Both getters return this same instance when their own list is empty, so changes made through
     * one show up in the other.
     */
    var emptyList = ArrayList<String>().apply { add("") }

    var coverList = ArrayList<String>()
        get() = if ((field?.isNotEmpty() == true)) field else  emptyList

    var playUrlList = ArrayList<String>()
        get() = if ((field?.isNotEmpty() == true)) field else  emptyList
}
