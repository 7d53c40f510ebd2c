package com.example.config.model

/**
 * The outfit store, or the user's own outfits, by tab.
 */
data class OutfitModel(val tabList: List<OutfitTabModel>? = null)
