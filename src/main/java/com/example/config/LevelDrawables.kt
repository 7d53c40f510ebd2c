/*
 * Maps numeric levels and privilege type keys to Android drawable resource ids. Each level lookup
 * walks ascending upper bounds, so the first bound at or above the level wins, and levels past the
 * last bound reuse the top image. The privilege lookup matches the type string first and consults
 * the level only for the avatar frame.
 */
package com.example.config

import app.constants.ProductKeys

object LevelDrawables {
    @JvmField
    val instance: LevelDrawables = this

    
    /**
     * Brackets are five levels wide: level 12 fails 5 and 10 and stops at 15, giving lv11_15. Zero
     * and negative levels take the first image, and 31 or more take the lv26_30 image.
     */
    fun getLevelDrawable(level: Int): Int {
        return when {
            level <= 5 -> R.drawable.lv1_5
            level <= 10 -> R.drawable.lv6_10
            level <= 15 -> R.drawable.lv11_15
            level <= 20 -> R.drawable.lv16_20
            level <= 25 -> R.drawable.lv21_25
            level <= 30 -> R.drawable.lv26_30
            else -> R.drawable.lv26_30
        }
    }
    
    /**
     * Branches compare type by string equality in the listed order, so if two keys returned the
     * same string the earlier branch would win. A type matching no key gets the free-gift image.
     */
    fun getWealthPrivilegeDrawable(type: String, level: Int): Int {
        return when (type) {
            ProductKeys.getOrderExtraCoins() -> R.drawable.wealth_privileges_order_coins
            ProductKeys.getWeekFreeCoins() -> R.drawable.wealth_privileges_free_coins
            ProductKeys.getExtraCoinCard() -> R.drawable.wealth_privileges_extra
            ProductKeys.getFreeGifts() -> R.drawable.wealth_privileges_free_gift
            ProductKeys.getFreeCallCards() -> R.drawable.wealth_privileges_free_call
            // Zero is tested before the ranges so it gets the base frame. A negative level skips
            // that test and lands in frame1, as does 1 through 10, while 26 or more gets frame5.
            ProductKeys.getAvatarFrame() -> when {
                level == 0 -> R.drawable.wealth_privileges_avatar_frame
                level <= 10 -> R.drawable.wealth_privileges_avatar_frame1
                level <= 15 -> R.drawable.wealth_privileges_avatar_frame2
                level <= 20 -> R.drawable.wealth_privileges_avatar_frame3
                level <= 25 -> R.drawable.wealth_privileges_avatar_frame4
                else -> R.drawable.wealth_privileges_avatar_frame5
            }
            ProductKeys.getMessageFrame() -> R.drawable.wealth_privileges_chat
            ProductKeys.getCGAssist() -> R.drawable.wealth_privileges_assist_girl
            ProductKeys.getCallDiscountCard() -> R.drawable.wealth_privileges_discount_card
            ProductKeys.getUpgradeAward() -> R.drawable.wealth_privileges_free_gift
            ProductKeys.getThreesomeCall() -> R.drawable.wealth_privileges_threesome
            ProductKeys.getEntryEffects() -> R.drawable.wealth_privileges_entryeffects
            ProductKeys.getEnterRide() -> R.drawable.wealth_privileges_enterride
            ProductKeys.getAdminWhatsapp() -> R.drawable.wealth_privileges_admin
            else -> R.drawable.wealth_privileges_free_gift
        }
    }
    

    /**
     * Uses the same five-level brackets as getLevelDrawable, so level 18 yields the lv20 corner.
     */
    fun getCharmCornerDrawable(level: Int): Int {
        return when {
            level <= 5 -> R.drawable.user_charm_pink_corner_lv5
            level <= 10 -> R.drawable.user_charm_pink_corner_lv10
            level <= 15 -> R.drawable.user_charm_pink_corner_lv15
            level <= 20 -> R.drawable.user_charm_pink_corner_lv20
            level <= 25 -> R.drawable.user_charm_pink_corner_lv25
            level <= 30 -> R.drawable.user_charm_pink_corner_lv30
            else -> R.drawable.user_charm_pink_corner_lv30
        }
    }
    
    fun getIconLevelDrawable(level: Int): Int {
        return when {
            level <= 5 -> R.drawable.icon_level_lv5
            level <= 10 -> R.drawable.icon_level_lv10
            level <= 15 -> R.drawable.icon_level_lv15
            level <= 20 -> R.drawable.icon_level_lv20
            level <= 25 -> R.drawable.icon_level_lv25
            level <= 30 -> R.drawable.icon_level_lv30
            else -> R.drawable.icon_level_lv30
        }
    }
}
