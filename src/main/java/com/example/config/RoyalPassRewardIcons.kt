/*
 * Maps a Royal Pass reward to a bundled drawable and shows it in an ImageView. resolveRewardIcon
 * picks a resource from the reward type and, for rides and avatar frames, from the outfit id. It
 * returns -1 when nothing matches, and loadRewardIcon treats -1 as the signal to load the reward's
 * icon URL through Glide instead. resolveDefaultIcon returns a placeholder chosen by a RewardTypes
 * value.
 */
package com.example.config

import android.widget.ImageView
import app.constants.RewardItemKeys
import app.constants.RewardTypes
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.model.PassRewardsBean

object RoyalPassRewardIcons {

    /**
     * [preferLargeImage] 为 true 时，金币奖励使用更多金币的图标；
     * 无内置图时返回 -1。
     */
    fun resolveRewardIcon(
        bean: PassRewardsBean,
        preferLargeImage: Boolean,
    ): Int {
        return when (bean.rewardType) {
            RewardItemKeys.coins -> {
                if (preferLargeImage) R.drawable.icon_royal_pass_more_coins
                else R.drawable.icon_royal_pass_coins
            }
            RewardItemKeys.gameCoins -> R.drawable.icon_royal_pass_game_coins
            RewardItemKeys.ride -> {
                // Only outfit ids 25 and 26 have bundled ride images; a null rewardConfig or any
                // other id yields -1.
                when (bean.rewardConfig?.rideOutfitId) {
                    25 -> R.drawable.icon_royal_pass_bugatti
                    26 -> R.drawable.icon_royal_pass_white_horse
                    else -> -1
                }
            }
            // Gift images come from GiftImageLoader by reward name, with -1 when it finds no
            // drawable.
            RewardItemKeys.freeGifts -> GiftImageLoader.instance.findDrawableResId(bean.rewardName) ?: -1
            RewardItemKeys.extraCoinsCard -> R.drawable.icon_royal_pass_extra_card
            RewardItemKeys.discountCallCard -> R.drawable.icon_royal_pass_discount_card
            RewardItemKeys.flyMessage -> R.drawable.icon_royal_pass_fly_msg
            RewardItemKeys.mvpPlusCard -> R.drawable.icon_royal_pass_mvp_plus_card
            RewardItemKeys.avatarFrame -> {
                // Only outfit ids 27 and 29 map to frames; other ids or a null config fall back to
                // -1.
                when (bean.rewardConfig?.avatarFrameOutfitId) {
                    27 -> R.drawable.icon_royal_pass_blue_wheat
                    29 -> R.drawable.icon_royal_pass_aurora_angel
                    else -> -1
                }
            }
            else -> -1
        }
    }

    /**
     * 奖励类型对应的默认占位图：头像框、骑行各有专用图，其余用 [R.drawable.icon_wealth_task_card]。
     */
    fun resolveDefaultIcon(rewardType: String): Int {
        return when (rewardType) {
            RewardTypes.avatarFrame -> R.drawable.icon_reward_default_avatar_frame
            RewardTypes.ride -> R.drawable.icon_reward_default_ride
            else -> R.drawable.icon_wealth_task_card
        }
    }

    /**
     * 先按 [resolveRewardIcon]（传入 [preferLargeImage]）取内置图；无映射时再用 Glide 加载 [bean.icon]。
     */
    fun loadRewardIcon(
        bean: PassRewardsBean,
        imageView: ImageView,
        preferLargeImage: Boolean = false,
    ) {
        val resId = resolveRewardIcon(bean, preferLargeImage)
        // For -1 the icon is loaded by URL with full disk caching, and a null icon becomes an
        // empty URL string.
        if (resId == -1) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(bean.icon ?: ""))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        } else {
            imageView.setImageResource(resId)
        }
    }
}
