package com.example.config.model

import java.io.Serializable

/**
 * A recharge package: the ids of the store products it is made of.
 */
data class PackageProducts(
    var productIdList: List<String>? = null,
) : Serializable
