package com.example.config.model

import java.io.Serializable
import java.util.ArrayList

/**
 * sku bean
 * discount 黑产的折扣，即展示dailyPrice/原价
 *
 * ifDefault true 默认选中 false 不选中
 * ifSpecial true 右上角展示倒计时
 * expireTime 到期时间 ms
 * newSpecialBean 新特惠价
 * costPerDay 日均价 例：0.52
 * renewPriceType ifInstallment到期样式
 */
data class SkuModel(
    val bestOffer: Boolean,
    val createTime: Long,
    val desc: String,
    val discount: Int,
    val realDiscount: Int,
    val goodsId: String,
    val id: Int,
    val imageUrl: String,
    val mostHot: Boolean,
    val num: Int,
    val firstWeekPrice: Double,
    val price: Double,
    val oriPrice: Double,
    val lubiPrice: Double,
    val oriLubiPrice: Double,
    var gpPrice: String? = null,
    val status: String,
    val title: String,
    val type: String,
    val updateTime: Long,
    val ifDefault: Boolean,
    val ifSubScribe: Boolean,
    val extraCoins: Int,
    var ifSpecial: Boolean,
    var expireTime: Long,
    val ppExtraCoins: Int,
    val guideData: GuideData?,
    val extraCoinsCard: AllCardList?,
    val extraVipCard: AllCardList?,
    var ifInstallment: Boolean?,
    var ifLowPriceVip: Boolean?,
    var ifRebuy: Boolean?,
    var extraShowCoins: Int,
    var extraShowCoinsRatio: Int,
    // 是弹窗使用的订阅标识
    var subscribed: Boolean = false,
    // sku订阅类型 //2-日订阅;3-周订阅;4-月订阅；5-年订阅
    var subVipType: Int? = null,
    var costPerDay: String? = null,
    var panelExtraConfig: PanelExtraConfig? = null,
    var vipType: String? = null,
    var newSpecialBean: NewSpecialBean? = null,
    var vipSignFirstDayCoins: Int? = null,
    var vipSignTotalCoins: Int? = null,
    var renewPriceType: String? = null,
    var subExpireTime: Long? = null,
    var collapseHide: Boolean = false,
    var label: String? = null,
    var showTips: String? = null,
    var rewardList: ArrayList<PackageReward>? = null
) : Serializable
