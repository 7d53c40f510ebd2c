/*
 * Sets the app icon's badge count through ShortcutBadger and picks the call by home launcher.
 * isMiuiLauncher looks at every activity that answers the HOME intent and checks whether its
 * package is one of XiaomiHomeBadger's supported launchers. For those launchers, showBadge ties
 * the count to the given notification, and for any other launcher it sets the count directly.
 */
package app.badge

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import me.leolin.shortcutbadger.ShortcutBadger
import me.leolin.shortcutbadger.Badger
import com.example.config.DebugLogger
import me.leolin.shortcutbadger.impl.XiaomiHomeBadger

object BadgeUtils {
    fun showBadge(context: Context?, badgeCount: Int, notification: Notification?): Boolean {
        // The MIUI branch always reports true, while the other branch returns applyCount's own
        // result.
        return if (isMiuiLauncher(context)) {
            DebugLogger.info("BadgerUtils", "isMiUILauncher ")
            ShortcutBadger.applyNotification(context, notification, badgeCount)
            true
        } else {
            DebugLogger.info("BadgerUtils", "isOtherLauncher ")
            ShortcutBadger.applyCount(context, badgeCount)

        }
    }

    fun isMiuiLauncher(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // An app with no launch intent is treated as not MIUI.
        val launchIntentForPackage = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launchIntentForPackage == null) {
            DebugLogger.info("BadgerUtils", "Unable to find launch intent for package ${context.packageName}")
            return false
        }
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val queryIntentActivities =
            context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Every installed home activity is checked, not only the default one, so any single match
        // returns true.
        for (resolveInfo in queryIntentActivities) {
            val packageName = resolveInfo.activityInfo.packageName
            var badgerProvider: Badger? = null
            try {
                // A new instance is built for each entry. If construction throws, the variable
                // stays null and that entry is skipped.
                badgerProvider = XiaomiHomeBadger()
            } catch (e: Exception) {
            }
            if (badgerProvider != null && badgerProvider.supportLaunchers.contains(packageName)) {
                return true
            }
        }
        return false
    }


    fun isBadgeSupported(context: Context?): Boolean = ShortcutBadger.isBadgeCounterSupported(context)

}
