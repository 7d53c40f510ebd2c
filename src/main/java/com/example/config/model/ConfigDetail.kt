/*
 * Describes a call offer: free seconds, a discounted per-minute coin price with its duration and
 * limits, and a linked product carrying bonus coins and VIP days; all fields are mutable.
 */
package com.example.config.model

import java.io.Serializable

data class ConfigDetail(
    // 免费视频长度（秒）
    var freeSecs: Int,
    // 折扣
    var discount: Int,
    // 折扣后金币
    var discountedCoinsPerMin: Int,
    var discountMins: Int,
    var type: String,
    var limit: Double,
    var payMethods: String,
    var discountLimitNum: Int,
    /**
     * 赠送金币
     */
    var extraCoins: Int,
    /**
     *购买商品ID
     */
    var productId: Int,
    /**
     *购买商品详情
     */
    var productInfo: SkuModel,

    /**
     *赠送vip天数
     */
    var extraDays: Int,
) : Serializable
