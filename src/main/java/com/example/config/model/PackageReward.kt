/*
 * Describes one package reward as a serializable record whose fields all default to null.
 */
package com.example.config.model

import java.io.Serializable

data class PackageReward(
    var rewardType: String? = null,
    var num: Int? = null,
    var icon: String? = null,
    var title: String? = null,
) : Serializable
