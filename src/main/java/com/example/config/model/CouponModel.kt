package com.example.config.model

import java.io.Serializable

/**
 * A coupon of the user's: what it takes off (discount, a percentage or an amount by its
 * CouponType), the minimum price it needs (limit), the pay types it works with ("all" for any),
 * its texts and its validity in milliseconds. available and offPrice are worked out on the
 * coupon list for the product being bought: whether the coupon applies, and the price after it.
 */
data class CouponModel(
    var id: Int = 0,
    var payTypeList: List<String>? = null,
    var discount: Double = 0.0,
    var status: Int = 0,
    var limit: Double = 0.0,
    var title: String? = null,
    var description: String? = null,
    var type: String? = null,
    var code: String? = null,
    var validStartTime: Long = 0,
    var validEndTime: Long = 0,
) : Serializable {
    var available: Boolean = false
    var offPrice: Double = 0.0
}
