/*
 * Serializable holder for an optional new app URL, name and window message.
 */
package com.example.config.model

import java.io.Serializable

data class NewAppInfo(
    var newAppUrl: String? = null,
    var newAppWindowMsg: String? = null,
    var newAppName: String? = null,
) : Serializable
