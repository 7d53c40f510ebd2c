/*
 * Turns region codes into localized country names from the app context's string resources, and
 * two-letter ISO codes into flag emoji. Both name methods map the same codes to the same strings,
 * return the USA name for null or blank input, and hand unknown codes back unchanged. For the two
 * multi-country codes, the author id picks one of two countries.
 */
package com.example.config

import java.util.Locale

object CountryHelper {
    
    fun getCountryName(countryCode: String?, authorId: String): String {
        if (countryCode.isNullOrBlank()) {
            return AppManager.appContext.resources.getString(R.string.country_usa)
        }
        // Matching is exact and case-sensitive, so "saudiArabia" or "Brazil" fall through to else
        // and come back as typed.
        return when (countryCode) {
            "SaudiArabia" -> AppManager.appContext.resources.getString(R.string.country_saudi_arabia)
            "indonesia" -> AppManager.appContext.resources.getString(R.string.country_indonesia)
            "global" -> AppManager.appContext.resources.getString(R.string.country_usa)
            "brazil" -> AppManager.appContext.resources.getString(R.string.country_brazil)
            "india" -> AppManager.appContext.resources.getString(R.string.country_india)
            "eastAsia" -> {
                // hashCode can be negative, so the remainder is 0, 1 or -1, and only even hashes
                // give Japan; for example -3 % 2 = -1 goes to Korea. A given author id always
                // lands on the same country.
                val index = authorId.hashCode() % 2
                if (index == 0) {
                    AppManager.appContext.resources.getString(R.string.country_east_asia_japan)
                } else {
                    AppManager.appContext.resources.getString(R.string.country_east_asia_korea)
                }
            }
            "africa" -> AppManager.appContext.resources.getString(R.string.country_east_africa)
            "globalBlackHair" -> {
                // This uses the same parity split as eastAsia: an even hash gives Italy, and an
                // odd one, positive or negative, gives Russia.
                val index = authorId.hashCode() % 2
                if (index == 0) {
                    AppManager.appContext.resources.getString(R.string.country_italy)
                } else {
                    AppManager.appContext.resources.getString(R.string.country_russia)
                }
            }
            else -> countryCode
        }
    }
    
    // 获取国家显示名称
    fun getCountryDisplayName(countryCode: String?, authorId: String): String {
        if (countryCode.isNullOrBlank()) {
            return AppManager.appContext.resources.getString(R.string.country_usa)
        }
        // The keys and results match getCountryName case for case, only listed in another order.
        return when (countryCode) {
            "SaudiArabia" -> AppManager.appContext.resources.getString(R.string.country_saudi_arabia)
            "global" -> AppManager.appContext.resources.getString(R.string.country_usa)
            "brazil" -> AppManager.appContext.resources.getString(R.string.country_brazil)
            "africa" -> AppManager.appContext.resources.getString(R.string.country_east_africa)
            "india" -> AppManager.appContext.resources.getString(R.string.country_india)
            "indonesia" -> AppManager.appContext.resources.getString(R.string.country_indonesia)
            "globalBlackHair" -> {
                val index = authorId.hashCode() % 2
                if (index == 0) {
                    AppManager.appContext.resources.getString(R.string.country_italy)
                } else {
                    AppManager.appContext.resources.getString(R.string.country_russia)
                }
            }
            "eastAsia" -> {
                val index = authorId.hashCode() % 2
                if (index == 0) {
                    AppManager.appContext.resources.getString(R.string.country_east_asia_japan)
                } else {
                    AppManager.appContext.resources.getString(R.string.country_east_asia_korea)
                }
            }
            else -> countryCode
        }
    }
    
    fun toFlagEmoji(iso2: String?): String {
        if (iso2 == null) return ""
        // Trimming and upper-casing with a fixed locale make " us" and "US" equal whatever the
        // device locale.
        val trimmed = iso2.trim().uppercase(Locale.US)
        if (trimmed.length != 2) return ""
        // Digits and non-ASCII letters are rejected because they would fall outside the 26
        // regional indicator symbols.
        if (!trimmed.all { it in 'A'..'Z' }) return ""
        // 字母映射到区域指示符号（U+1F1E6 对应 'A'）
        val base = 0x1F1E6 - 'A'.code
        // Each letter offsets into the indicator range: for "US", 'U' (85) gives 0x1F1FA and 'S'
        // (83) gives 0x1F1F8.
        val first = base + trimmed[0].code
        val second = base + trimmed[1].code
        // These code points lie above U+FFFF, so toChars returns a surrogate pair and each flag is
        // four UTF-16 chars long.
        return String(Character.toChars(first)) + String(Character.toChars(second))
    }

}
