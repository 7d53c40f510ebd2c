/*
 * Maps a level type string to medal drawable IDs and localized names, and keeps an in-memory cache
 * of badge icons loaded from the remote badge configuration. There are two icon sets: a five-tier
 * set (diamond, platinum, gold, silver, brass) and a compact three-tier set (gold, silver, brass).
 * Any string that matches no tier falls back to the brass or bronze entry. preloadBadgeIcons walks
 * the configured badge list and fills badgeIconCache asynchronously, keyed by badgeType. The cache
 * is only populated once CommonConfig holds config data, and reads made before the loads finish
 * find no entry.
 */
package com.example.config

import android.graphics.drawable.Drawable
import androidx.collection.ArrayMap
import app.constants.UserLevelNames
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.model.BadgeBean

/**
 * 勋章辅助类：根据类型映射大/小勋章图标、类型名称，查询勋章配置并预加载勋章图标。
 */
object BadgeMedalHelper {

    /**
     * The when branches compare against values returned by UserLevelNames at call time, checked
     * top to bottom, so the first equal tier wins and any other input returns brass.
     */
    fun getBigMedalIcon(type: String): Int {
        return when (type) {
            UserLevelNames.getDiamond() -> R.drawable.icon_girl_big_medal_diamond
            UserLevelNames.getPlatinum() -> R.drawable.icon_girl_big_medal_platinum
            UserLevelNames.getGold() -> R.drawable.icon_girl_big_medal_gold
            UserLevelNames.getSilver() -> R.drawable.icon_girl_big_medal_silver
            else -> R.drawable.icon_girl_big_medal_brass
        }
    }

    fun getMedalIcon(type: String): Int {
        return when (type) {
            UserLevelNames.getDiamond() -> R.drawable.icon_girl_medal_diamond
            UserLevelNames.getPlatinum() -> R.drawable.icon_girl_medal_platinum
            UserLevelNames.getGold() -> R.drawable.icon_girl_medal_gold
            UserLevelNames.getSilver() -> R.drawable.icon_girl_medal_silver
            else -> R.drawable.icon_girl_medal_brass
        }
    }

    /**
     * Strings are resolved through the application context, so they follow the app's current
     * locale rather than an activity's.
     */
    fun getMedalName(type: String): String {
        return when (type) {
            UserLevelNames.getDiamond() -> AppContextHolder.appContext.resources.getString(R.string.diamond_str)
            UserLevelNames.getPlatinum() -> AppContextHolder.appContext.resources.getString(R.string.platinum_str)
            UserLevelNames.getGold() -> AppContextHolder.appContext.resources.getString(R.string.gold_str)
            UserLevelNames.getSilver() -> AppContextHolder.appContext.resources.getString(R.string.silver_str)
            else -> AppContextHolder.appContext.resources.getString(R.string.bronze_str)
        }
    }

    fun findBadgeConfig(type: String): BadgeBean? {
        // Returns the first entry whose badgeType equals type, so duplicates after it are ignored.
        // It returns null when config data or the list is absent, or when nothing matches.
        return CommonConfig.getInstance().configData?.badgeConfigList?.find { it.badgeType == type }
    }

    /** 金、银、铜三级勋章的大图标 */
    fun getBigMedalIconCompact(type: String): Int {
        return when (type) {
            UserLevelNames.getCompactGold() -> R.drawable.icon_big_medal_gold
            UserLevelNames.getCompactSilver() -> R.drawable.icon_big_medal_silver
            else -> R.drawable.icon_big_medal_brass
        }
    }

    fun getMedalIconCompact(type: String): Int {
        return when (type) {
            UserLevelNames.getCompactGold() -> R.drawable.icon_medal_gold
            UserLevelNames.getCompactSilver() -> R.drawable.icon_medal_silver
            else -> R.drawable.icon_medal_brass
        }
    }

    /**
     * Only this object can replace the map. Entries are added by BadgeIconTarget callbacks, and a
     * later load for the same badgeType overwrites the earlier drawable.
     */
    var badgeIconCache = ArrayMap<String, Drawable>()
        private set

    fun preloadBadgeIcons() {
        // If config data is not loaded yet, this returns without starting any loads, so it must be
        // called again after the config arrives.
        val badgeConfigList = CommonConfig.getInstance().configData?.badgeConfigList ?: return
        for (bean in badgeConfigList) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(bean.iconUrl ?: ""))
                .into(BadgeIconTarget(bean))
        }
    }

    /**
     * Holds the bean so the asynchronous callback knows which badgeType key to store the drawable
     * under.
     */
    private class BadgeIconTarget(private val bean: BadgeBean) : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            badgeIconCache[bean.badgeType ?: ""] = resource
        }

        /**
         * Nothing is removed from badgeIconCache here, so a cached drawable stays in the map after
         * the load is cleared.
         */
        override fun onLoadCleared(placeholder: Drawable?) {}

    }
}
