package com.example.config.model

/**
 * One page of close relations (the girls the user has a bond with).
 */
data class RelationList(val itemList: ArrayList<Girl> = ArrayList())
