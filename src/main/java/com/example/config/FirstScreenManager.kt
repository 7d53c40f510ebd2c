/*
 * Keeps one first-screen config in MMKV as JSON. save stores only "image" configs that have a url,
 * downloads that image on a pool thread, and clears the entry for anything else. load returns the
 * config only while it is still such a config inside its time window. An invalid type, a window
 * that is over or has no end, or unparseable JSON removes the entry and returns null.
 */
package com.example.config

import com.example.config.model.FirstScreenConfig
import com.google.gson.Gson
import app.constants.PrefKeys

object FirstScreenManager {
    private val gson = Gson()
    // Persist config
    fun save(config: FirstScreenConfig?) {
        if (!isImageConfig(config)) {
            clearConfig()
            return
        }
        config?.url?.let { url ->
            MmkvPreferences.getDefault().putString(PrefKeys.firstScreenKey(), gson.toJson(config))
            ThreadUtil.runOnPoolThread {
                cacheImage(url)
            }
        }
    }

    // Load config
    fun load(): FirstScreenConfig? {
        val json = MmkvPreferences.getDefault().getString(PrefKeys.firstScreenKey(), "") ?: ""
        if (json.isEmpty()) return null
        return try {
            val config = gson.fromJson(json, FirstScreenConfig::class.java)
            // A missing startTime counts as 0, so only the end bound limits the start. A missing
            // or zero endTime makes the config fail.
            if (!isImageConfig(config) || !isInTimeRange(config)) {
                clearConfig()
                null
            } else {
                config
            }
        } catch (e: Exception) {
            clearConfig()
            null
        }
    }

    // ---- Helper Functions ----

    private fun isImageConfig(config: FirstScreenConfig?): Boolean {
        return config?.type == "image" && !config.url.isNullOrEmpty()
    }

    private fun isInTimeRange(config: FirstScreenConfig): Boolean {
        val now = System.currentTimeMillis()
        val start = toMillis(config.startTime ?: 0L)
        val end = toMillis(config.endTime ?: 0L)
        return if (end > 0) (now >= start && now <= end) else false
    }

    /**
     * Example: 1_500_000_000 becomes 1_500_000_000_000. Zero, negatives and values from
     * 10_000_000_000 up come back unchanged.
     */
    private fun toMillis(ts: Long): Long {
        // convert seconds → milliseconds if needed
        return if (ts in 1..9_999_999_999) ts * 1000 else ts
    }

    private fun cacheImage(url: String) {
        GlideFileDownloader.downloadFileSync(AppContextHolder.appContext, url)
    }

    private fun clearConfig() {
        MmkvPreferences.getDefault().remove(PrefKeys.firstScreenKey())
    }
}
