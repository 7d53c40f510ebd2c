package com.example.config.config

interface IEnum {
    /**
     * type holds each reward kind's lowercase string key.
     */
    enum class RewardType(var type: String) {
        COINS("coins"), VIP("vip"), COUPON("coupon")
    }
}
