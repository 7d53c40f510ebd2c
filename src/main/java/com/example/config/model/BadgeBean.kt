/*
 * Serializable badge record: type, time window, description, display icon URL and name, all
 * nullable and defaulting to null.
 */
package com.example.config.model

import java.io.Serializable

data class BadgeBean(
    //勋章类型
    var badgeType: String? = null,
    //开始时间
    var fromTime: Long? = null,
    //结束时间
    var toTime: Long? = null,
    //描述
    var desc: String? = null,
    //徽章图标型 展示用
    var iconUrl: String? = null,
    var badgeName:String?=null
) : Serializable
