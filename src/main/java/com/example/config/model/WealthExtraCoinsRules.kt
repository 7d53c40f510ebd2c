package com.example.config.model

import java.io.Serializable

/**
 *  Description:余额额外币注入规则
 */
data class WealthExtraCoinsRules(
    var levelInterval: String? = null,
    var extraCoinsRatio: Double? = null,
    var iniCoins: String? = null,
    var extraCoinsNum: String? = null
) : Serializable
