package com.example.config.model.gift

/**
 * The gifts a girl wishes for, shown as the chat's gift menu.
 */
data class WishGiftBean(val itemList: ArrayList<GiftMenuModel>? = null)
