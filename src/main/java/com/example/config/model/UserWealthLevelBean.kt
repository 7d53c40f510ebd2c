package com.example.config.model

/**
 * The wealth-level pages, one per level band.
 */
data class UserWealthLevelBean(val itemList: List<UserWealthLevelList>? = null)
