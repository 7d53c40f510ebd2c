package com.example.config.model

/**
 * A page of items of one kind.
 */
data class CommonItemList<T>(val itemList: ArrayList<T> = ArrayList())
