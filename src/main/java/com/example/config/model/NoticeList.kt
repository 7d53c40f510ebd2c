/*
 * Serializable record of a nickname, award type, description and numeric creation time, all
 * nullable.
 */
package com.example.config.model

import java.io.Serializable

data class NoticeList(
    var nickname: String? = null,
    var awardType: String? = null,
    var desc: String? = null,
    var createTime: Long? = null,
) : Serializable
