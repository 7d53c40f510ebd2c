/*
 * Holds nullable recharge settings: extra coins, minimum amount, recharge URL and an India-payment
 * flag.
 */
package com.example.config.model

import java.io.Serializable

data class ThirdPayInfoBean(
    var extraCoins: String? = null,
    var minRechargeMoney: String? = null,
    var rechargeUrl: String? = null,
    var indiaPay: Boolean? = null
) : Serializable
