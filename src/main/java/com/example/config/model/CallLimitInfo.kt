package com.example.config.model

import java.io.Serializable

/**
 * 调用限制返回字段
 */
data class CallLimitInfo(
        val callLimitGiftCoins: Int? = null,
        val callLimitVipLevel:String? = null,
        val callLimitShowDesc:String? = null

    ) : Serializable
