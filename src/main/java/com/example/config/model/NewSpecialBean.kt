/*
 * Serializable record of coin amounts and VIP days, description and type; every field defaults to
 * null.
 */
package com.example.config.model

import java.io.Serializable

data class NewSpecialBean(
    var baseCoins: Int? = null,
    var oriCoins: Int? = null,
    var baseVipDays: Int? = null,
    var baseVipDesc: String? = null,
    var baseVipType: String? = null,
    var extraCoins: Int? = null,
) : Serializable
