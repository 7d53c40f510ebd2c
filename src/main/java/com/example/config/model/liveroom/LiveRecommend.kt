package com.example.config.model.liveroom

/**
 * One page of live rooms to recommend.
 */
data class LiveRecommend(val itemList: List<LiveRecommendItem>? = null)
