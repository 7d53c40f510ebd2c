/*
 * Carries one outfit item's fields as a mutable, Java-serializable record.
 */
package com.example.config.model

import java.io.Serializable

/**
 * Every field defaults to null; serializing fails unless configBean and girlInfo hold Serializable
 * types or are null.
 */
data class OutfitItemModel(
    var id: Int? = null,
    var title: String? = null,
    var description: String? = null,
    var type: String? = null,
    var sourceType: String? = null,
    var imageUrl: String? = null,
    var animationUrl: String? = null,
    var expireTime: Long? = null,
    var girlAwardGems: Int? = null,
    var useStatus: String? = null,
    var configBean: OutfitItemConfig? = null,
    var girlInfo: Girl? = null,
) : Serializable
