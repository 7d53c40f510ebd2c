package com.example.config.model

/**
 * One privilege in a rules row.
 */
data class PrivilegeList(val privilegeType: String? = null, val description: String? = null)
