package com.example.config.model

/**
 * The detail page of a shared post link; its media item is graphql.shortcode_media.
 */
data class DetailRequest(val graphql: Graphql = Graphql()) {
    data class Graphql(val shortcode_media: DetailModel? = null)
}
