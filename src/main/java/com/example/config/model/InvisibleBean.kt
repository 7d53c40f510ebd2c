/*
 * A Serializable holder whose three fields all have defaults, so it can be built with no
 * arguments.
 */
package com.example.config.model

import java.io.Serializable

data class InvisibleBean(
    var expireTime: Long? = null,
    var allowChangeStatus: Boolean = false,
    var desc: List<String>? = null
): Serializable {
}
