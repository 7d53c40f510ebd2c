package com.example.config.model

import java.io.Serializable

/**
 * A payment method offered on the pay page (a PaymentMethods value): whether it is picked by
 * default and whether it is the recommended one, the extra PayPal bonus coins, and its title and
 * extra coins.
 */
data class PayListItem(
    var type: String? = null,
    var isDefault: Boolean? = null,
    var rec: Boolean? = null,
    var ppExtraCoins: Int? = null,
    var title: String? = null,
    var extraCoins: Int? = null,
) : Serializable
