/*
 * Pairs two nullable, mutable lists of group chat entries: regular items and recommended groups.
 */
package com.example.config.model

import java.io.Serializable

data class GroupChatModel(
    var itemList: MutableList<GroupChatListBean>? = null,
    var recommendGroupList: MutableList<GroupChatListBean>? = null
) : Serializable
