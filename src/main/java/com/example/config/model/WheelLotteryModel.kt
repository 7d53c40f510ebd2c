/*
 * Serializable holder for wheel lottery data; every field is nullable and mutable, defaulting to
 * null.
 */
package com.example.config.model

import java.io.Serializable

data class WheelLotteryModel(
    var noticeList: List<NoticeList>? = null,
    var countDown: Long? = null,
    var price: Int? = null,
    var itemList: MutableList<LotteryItemList>? = null,
    var luckyWheelBean: LotteryItemList? = null,
) : Serializable
