/*
 * Describes one VIP privilege; every field is nullable, so any of them may be absent.
 */
package com.example.config.model

import java.io.Serializable

data class VipPrivilegeBean(
    val type: String?,
    val subVipType: Int?,
    val vipLevelType: String?,
    val showInWindow: Boolean?, //是否显示在vip购卡弹窗，true显示
) : Serializable
