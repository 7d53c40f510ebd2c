/*
 * Serializable data class bundling a counted list of Girl items with recommended items, banners
 * and card lists; only the trailing optional fields can be reassigned after construction.
 */
package com.example.config.model

import java.io.Serializable

/**
 * showPartyBanner follows the defaulted bannerList, so positional calls must still pass
 * bannerList; named arguments can skip it.
 */
data class GirlList(
    val count: Int,
    val itemList: ArrayList<Girl>,
    val recGirlList: ArrayList<Girl>,
    val desc: String?,
    val bannerList: ArrayList<BannerModel>? = null,
    val showPartyBanner: Boolean,
    var nextFreeTime: Long? = null,
    var emptyListDesc: String? = null,
    var feedCardList: ArrayList<FeedCardItem>? = null,
    var coupleSpaceCardList: ArrayList<CoupleSpaceCard>? = null,
): Serializable
