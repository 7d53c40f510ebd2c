package com.brasabex.video.live.live

/**
 * What the server granted with the gift list of a call: the free bets a gift match may use.
 */
data class GiftListResponse(val giftFreeBet: Int? = null)
