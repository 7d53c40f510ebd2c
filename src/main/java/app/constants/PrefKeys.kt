package app.constants

import com.example.config.MmkvPreferences

/**
 * Names of the preference keys and stores the app reads and writes, grouped as the callers name
 * them, and a few helpers over the default store. Each name maps to its snake_case string, so
 * "getCoinsKey" is "coins_key". The two environment flags are loaded from the default store at start
 * (AppContextHolder.init); either one switches on the debug behaviour (logging, debug toasts,
 * sandbox analytics).
 */
object PrefKeys {
    private var primaryEnvFlag = false
    private var secondaryEnvFlag = false

    fun setPrimaryEnvFlag(flag: Boolean) {
        primaryEnvFlag = flag
    }

    fun setSecondaryEnvFlag(flag: Boolean) {
        secondaryEnvFlag = flag
    }

    fun isDebug(): Boolean = primaryEnvFlag || secondaryEnvFlag

    /** Read on every log call, so switching an environment flag takes effect at once. */
    @JvmField
    val settings = LogSettings

    object LogSettings {
        fun isLogEnabled(): Boolean = isDebug()
    }

    fun saveString(key: String, value: String) = MmkvPreferences.getDefault().putString(key, value)

    fun getBoolean(key: String, defValue: Boolean): Boolean = MmkvPreferences.getDefault().getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = MmkvPreferences.getDefault().putBoolean(key, value)

    /** Reads the value of the default's type (String, Boolean, Int or Long); other types give the default back. */
    fun getValue(key: String, defValue: Any): Any {
        val prefs = MmkvPreferences.getDefault()
        return when (defValue) {
            is String -> prefs.getString(key, defValue) ?: defValue
            is Boolean -> prefs.getBoolean(key, defValue)
            is Int -> prefs.getInt(key, defValue)
            is Long -> prefs.getLong(key, defValue)
            else -> defValue
        }
    }

    fun setValue(key: String, value: Any) {
        val prefs = MmkvPreferences.getDefault()
        when (value) {
            is String -> prefs.putString(key, value)
            is Boolean -> prefs.putBoolean(key, value)
            is Int -> prefs.putInt(key, value)
            is Long -> prefs.putLong(key, value)
            else -> prefs.putString(key, value.toString())
        }
    }

    /** Store name of the per-author settings (unlock indexes and joined flags). */
    val settingsStore = "settings_store"
    val CacheKey = "cache_key"


    fun agreeKey() = "agree_key"
    val ANDROID_GENDER = "android_gender"
    val ANDROID_USER_ICON_URL = "android_user_icon_url"
    val ANDROID_USER_NAME = "android_user_name"
    val appIconChanged = "app_icon_changed"
    val avatarPathKey = "avatar_path_key"
    val avatarUriKey = "avatar_uri_key"
    val changeIconKey = "change_icon_key"
    val CHAT_NUM = "chat_num"
    fun chatCacheName() = "chat_cache_name"
    val chatIndex = "chat_index"
    val chatIndexStore = "chat_index_store"
    val chatProductsKey = "chat_products_key"
    val clickGuide = "click_guide"
    val codeCountKey = "code_count_key"
    val codeTimeKey = "code_time_key"
    fun coinProducts() = "coin_products"
    fun coinProductsKey() = "coin_products_key"
    val FANS_UNLOCK = "fans_unlock"
    val firstCharge = "first_charge"
    val firstLaunchKey = "first_launch_key"
    fun firstScreenKey() = "first_screen_key"
    val genderKey = "gender_key"
    fun getAuthorIdKey() = "author_id_key"
    fun getAvatarListKey() = "avatar_list_key"
    fun getChatCache() = "chat_cache"
    fun getChatCacheKey() = "chat_cache_key"
    fun getChatEnterKey() = "chat_enter_key"
    fun getChatKey() = "chat_key"
    fun getCoinsKey() = "coins_key"
    fun getDisplayKey() = "display_key"
    fun getFirstOpenKey() = "first_open_key"
    fun getFreeTimesKey() = "free_times_key"
    fun getFreeTokenKey() = "free_token_key"
    fun getIntimacyTimeKey() = "intimacy_time_key"
    fun getKeySuffix() = "key_suffix"
    fun getLastMsgIdKey() = "last_msg_id_key"
    fun getMsgIndexKey() = "msg_index_key"
    fun getPrivacyTipKey() = "privacy_tip_key"
    fun getRewardCacheKey() = "reward_cache_key"
    fun getSkipKey() = "skip_key"
    fun getSpecialDisablePromoKey() = "special_disable_promo_key"
    fun getStoreId() = "store_id"
    fun getTipsKey() = "tips_key"
    fun getTodayStartKey() = "today_start_key"
    fun getVideoCallNumKey() = "video_call_num_key"
    val girlEnterShownKey = "skip_female_enter_key"
    val guideShownKey = "guide_shown_key"
    fun hideGetLayout() = "hide_get_layout"
    val HISTORY_INDEX = "history_index"
    val HISTORY_LAST_MSG_ID = "history_last_msg_id"
    fun indexKey() = "index_key"
    val indexTabListKey = "index_tab_list_key"
    fun infoKey() = "info_key"
    fun installReferrerFlagKey() = "install_referrer_flag_key"
    val isShowHomeAloneRankGuide = "show_home_alone_rank_guide"
    val isShowHomeLiveFuncGuide = "show_home_live_func_guide"
    val limitStatusKey = "limit_status_key"
    fun listGuideShown() = "list_guide_shown"
    val matchNum = "match_num"
    val nicknameKey = "nickname_key"
    val privilegeExpiredShowTime = "privilege_expired_show_time"
    fun rateUsMarker() = "rate_us_marker"
    fun redirectKey() = "redirect_key"
    val relationshipKey = "relationship_key"
    fun royalPassAnimTime() = "royal_pass_anim_time"
    fun savedPositionKey() = "saved_position_key"
    fun sensorsSwitchKey() = "sensors_switch_key"
    fun shortcutReceivedKey() = "shortcut_received_key"
    fun skipFemaleEnterKey() = "skip_female_enter_key"
    val skuListKey = "sku_list_key"
    fun smsNotifyKey() = "sms_notify_key"
    val subsEnabledKey = "subs_enabled_key"
    val subVipKey = "sub_vip_key"
    val tryNewKey = "try_new_key"
    val vipKey = "vip_key"

    object AdKeysHolder {
        fun getDeepLinkKey() = "deep_link_key"
        val adCount = "ad_count"
        fun adKey() = "ad_key"
        fun avatarKey() = "avatar_key"
        val avatarPath = "avatar_path"
        val avatarUpload = "avatar_upload"
        val avatarUrl = "avatar_url"
        fun birthdayKey() = "birthday_key"
        fun blockListKey() = "block_list_key"
        val crashTime = "crash_time"
        fun defaultPhoneNumber() = "default_phone_number"
        fun defaultReferrer() = "default_referrer"
        fun emailKey() = "email_key"
        val fbReferrerKey = "fb_referrer_key"
        fun fcmTokenKey() = "fcm_token_key"
        val genderKey = "gender_key"
        fun getAccountKey() = "account_key"
        fun getAgeKey() = "age_key"
        fun getAreaCodeKey() = "area_code_key"
        fun getBgUriKey() = "bg_uri_key"
        fun getBgUrlKey() = "bg_url_key"
        fun getCountryKey() = "country_key"
        fun getIconUriKey() = "icon_uri_key"
        fun getIconUrlKey() = "icon_url_key"
        fun getInfoKey() = "info_key"
        fun getLastLikeMsgTimeKey() = "last_like_msg_time_key"
        fun getLikeMsgCountKey() = "like_msg_count_key"
        fun getNicknameKey() = "nickname_key"
        fun getShowTimeKey() = "show_time_key"
        fun getTokenKey() = "token_key"
        fun googleAdIdKey() = "google_ad_id_key"
        fun installReferrerKey() = "install_referrer_key"
        val installTimeKey = "install_time_key"
        val key = "key"
        fun lastCheckKey() = "last_check_key"
        val LaunchCountKey = "launch_count_key"
        fun loginTypeKey() = "login_type_key"
        fun passwordKey() = "password_key"
        fun phoneNumberKey() = "phone_number_key"
        fun questionListKey() = "question_list_key"
        fun ratedKey() = "rated_key"
        val referrerKey = "referrer_key"
        fun referrerPrefKey() = "referrer_pref_key"
        val regionKey = "region_key"
        fun sensorsLogEnabledKey() = "sensors_log_enabled_key"
        fun sensorsSubdomainKey() = "sensors_subdomain_key"
        val specialKey = "special_key"
        fun specialOfferKey() = "special_offer_key"
        fun userIdKey() = "user_id_key"
        fun userNameKey() = "user_name_key"
    }

    object SettingsStore {
        fun isToastEnabled(): Boolean = isDebug()
        /** Debug builds accept the test server's HTTP auth challenge. */
        fun shouldUseHttpAuth(): Boolean = isDebug()
        fun getLikeNumKey() = "like_num_key"
        fun getMsgIndexStoreName() = "msg_index_store_name"
        fun getUserKey() = "user_key"
        val kv = "kv"
        fun lastReportTimeKey() = "last_report_time_key"
        fun notifyChannelPrefix() = "notify_channel_prefix"
        fun notifyIdKey() = "notify_id_key"
        fun spinCountKey() = "spin_count_key"
    }

    object EnvKeys {
        /** The udid a login returns is the user id: both are kept under one key. */
        fun getUdidKey() = userIdKey()
        /** The hidden switches on the author page and the chat page set the two flags read at start. */
        fun getEnvFlagKey() = primaryEnvFlagKey()
        fun getKey() = secondaryEnvFlagKey()
        fun deviceIdKey() = "device_id_key"
        fun primaryEnvFlagKey() = "primary_env_flag_key"
        fun secondaryEnvFlagKey() = "secondary_env_flag_key"
        fun testEnvKey() = "test_env_key"
        fun userIdKey() = "user_id_key"
    }

    object User {
        fun avatarPathKey() = "avatar_path_key"
        fun birthdayKey() = "birthday_key"
        fun birthdayTimestampKey() = "birthday_timestamp_key"
        fun nicknameKey() = "nickname_key"
        fun uploadedUrlKey() = "uploaded_url_key"
    }

    object Profile {
        val countryKey = "country_key"
        val nicknameKey = "nickname_key"
    }

    object Swipe {
        val likeClickCountKey = "like_click_count_key"
    }

    object ChatCacheHolder {
        fun getWelcome() = "welcome"
    }

    object Flags {
        val KEY_BANNER_DATA = "key_banner_data"
    }

    object Common {
        val ADJUST_TOKEN = "adjust_token"
    }
}
