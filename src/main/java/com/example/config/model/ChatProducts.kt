/*
 * Holds SkuModel lists for six product categories, each list mutable and non-null, Serializable
 * like the other models.
 */
package com.example.config.model

import java.io.Serializable

data class ChatProducts(
    val Coins: MutableList<SkuModel>,
    val VIP: MutableList<SkuModel>,
    val SUB_VIP: MutableList<SkuModel>,
    val Guard: MutableList<SkuModel>,
    val royalPass: MutableList<SkuModel>,
    val Package: MutableList<SkuModel>,
) : Serializable
