/*
 * Serializable holder pairing a udid with full card and tab lists.
 */
package com.example.config.model

import java.io.Serializable

data class BackPackBean(
    var udid: String,
    var allCardList: ArrayList<AllCardList>,
    var tabList:ArrayList<TabList>,
) : Serializable
