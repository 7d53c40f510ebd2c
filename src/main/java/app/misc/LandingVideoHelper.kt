/*
 * Picks the landing video asset name from a nullable flag, and reports whether the device's
 * primary locale counts as Indian, by Hindi language or India country code.
 */
package app.misc

import android.os.Build
import android.os.LocaleList
import java.util.Locale

object LandingVideoHelper {
    fun selectVideoFileName(useIndianVideo: Boolean?): String {
        // Null counts as false, so only an explicit true selects the Indian file.
        return if (useIndianVideo == true) {
            "landing_video_in.mp4"
        } else {
            "landing_video.mp4"
        }
    }

    fun isIndianLocale(): Boolean {
        val defaultLocale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList.getDefault().get(0)
            } else {
                Locale.getDefault()
            }

        val lang = defaultLocale.language.lowercase(Locale.US)
        val country = defaultLocale.country.lowercase(Locale.US)

        // Either match is enough, so Hindi in the US and English in India both return true.
        return lang == "hi" || country == "in"
    }
}
