package com.example.config.model

import com.example.config.model.liveroom.LiveMessage

/**
 * One page of the gifts sent in a live room, newest first.
 */
data class GiftHistoryModel(val itemList: List<LiveMessage>? = null)
