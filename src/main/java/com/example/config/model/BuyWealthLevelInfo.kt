/*
 * Describes a wealth-level purchase result; every field, including the UpgradeAwardBean list, is
 * nullable and defaults to null.
 */
package com.example.config.model

import java.io.Serializable

data class BuyWealthLevelInfo(
    var ifUpgrade:Boolean?=null,
    var curLevel:Int?=null,
    var wealthValue:Int?=null,
    var maxValue:Int?=null,
    var wealthIncrease:Int?=null,
    var levelTips:String?=null,
    var upgradeAwardLists:List<UpgradeAwardBean>?=null
) : Serializable
