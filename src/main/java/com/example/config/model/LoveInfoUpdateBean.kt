/*
 * Serializable update pairing girlId with loveValue and loveLevel, all nullable.
 */
package com.example.config.model

import java.io.Serializable

data class LoveInfoUpdateBean(
    var girlId: String?=null,
    var loveValue: Int?=null,
    var loveLevel: Int?=null,
):Serializable
