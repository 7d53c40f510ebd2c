package com.example.config.config

interface IEnum {
    /**
     * type holds each reward kind's lowercase string key.
     */
    enum class RewardType(var type: String) {
        COINS("coins"), VIP("vip"), COUPON("coupon")
    }

    /** How a coupon lowers a price: by a percentage, or by a fixed amount. */
    enum class CouponType(var type: String) {
        DISCOUNT("discount"), REDUCE("reduce")
    }

    /** A day of the sign-in calendar: not signed, to be signed today, signed. */
    enum class SignStatus(var status: String) {
        UNCHECK("uncheck"), CHECKING("checking"), CHECKED("checked")
    }
}
