/*
 * Holds three read-only nullable strings with no defaults, so callers must pass each one.
 */
package com.example.config.model

import java.io.Serializable

data class GuardPrivilegeBean(
    val type: String?,
    val title: String?,
    val desc: String?
) : Serializable
