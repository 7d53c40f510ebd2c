package com.example.config.model.liveroom

/**
 * The audience of a live room.
 */
data class LiveUserList(val liveUserList: MutableList<UserInfo>? = null)
