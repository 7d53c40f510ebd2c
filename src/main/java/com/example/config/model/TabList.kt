package com.example.config.model

import java.io.Serializable

/**
 * A tab of the backpack: its title, its type (a CardTypes value), the cards under it and the text
 * shown when it is empty.
 */
data class TabList(
    var tabName: String? = null,
    var tabType: String? = null,
    var cardList: ArrayList<AllCardList>? = null,
    var tabEmptyDesc: String? = null,
) : Serializable
