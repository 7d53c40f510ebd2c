package com.example.config

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat
import app.constants.AuthorView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Locale
import kotlin.random.Random

/**
 * System helpers: screen size, locale, clipboard, links, permissions, the media picker, the
 * launcher icon aliases and the review prompt after a follow.
 */
object SystemUtil {
    private const val TAG = "SystemUtil"

    /** Picker keys the callers launch with; anything else picks images. */
    private const val PERMISSION_TIP = "Camera and microphone access is needed for video calls"
    private const val PICK_VIDEO = "PICK_VIDEO"
    private const val PICK_IMAGE_VIDEO = "PICK_IMAGE_VIDEO"

    private val callPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    // ---- screen ----

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenWidth(context: Context): Int = getScreenWidth(context)

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    // ---- feature switches ----

    /** Adjust runs only when an app token is configured. */
    fun isAdjustEnabled(): Boolean = try {
        AppContextHolder.appContext.getString(R.string.adjust_app_token).isNotBlank()
    } catch (e: Exception) {
        false
    }

    /** Deferred deep links are fetched only once the Facebook SDK has been initialized. */
    fun isDeepLinkEnabled(): Boolean = try {
        com.facebook.FacebookSdk.isInitialized()
    } catch (e: Exception) {
        false
    }

    fun isGoogleServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    // ---- locale ----

    fun getLocale(): Locale? = AppContextHolder.appContext.resources.configuration.locales.get(0)
        ?: Locale.getDefault()

    fun getLanguage(): String = getLocale()?.language ?: Locale.getDefault().language

    fun getRegion(): String = getLocale()?.country ?: Locale.getDefault().country

    /** Language tag such as "en" or "zh-TW"; the region is added only for languages that switch by it. */
    fun getLocaleStringSwitchLan(): String {
        val locale = getLocale() ?: Locale.getDefault()
        return if (locale.language == "zh" && locale.country.isNotEmpty()) {
            locale.language + "-" + locale.country
        } else {
            locale.language
        }
    }

    // ---- nicknames ----

    /** The guest name the server gives a new account: "Guest_" and the first six id characters. */
    fun getDefaultNickName(): String = "Guest_" + ChannelInfo.userId.take(6).uppercase(Locale.ROOT)

    fun getDefaultNickname(): String = getDefaultNickName()

    /** A random name offered to a guest who has not picked one. */
    fun randomNickname(): String = "User" + Random.nextInt(100000, 1000000)

    val nickname: String
        get() = randomNickname()

    // ---- clipboard ----

    fun copyToClipboard(text: String?, context: Context?) {
        val ctx = context ?: AppContextHolder.appContext
        val manager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        manager.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    fun copyText(text: String?, context: Context?) {
        copyToClipboard(text, context)
        ToastUtils.showToast("Copied")
    }

    // ---- links ----

    fun openUrl(url: String?) {
        openUrl(null, url)
    }

    fun openUrl(context: Context?, url: String?) {
        if (url.isNullOrBlank()) return
        val ctx = context ?: AppContextHolder.getCurrentActivity() ?: AppContextHolder.appContext
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error(TAG, "no activity for $url")
        }
    }

    fun openWebUrl(url: String?) = openUrl(url)

    fun openUri(context: Context?, uri: String?) = openUrl(context, uri)

    /** Opens a WhatsApp chat with the given number. */
    fun openWhatsApp(activity: Activity, number: String?) {
        if (number.isNullOrBlank()) return
        val digits = number.filter { it.isDigit() }
        openUrl(activity, "https://wa.me/$digits")
    }

    /** Opens the support WhatsApp account: a number or a full link. */
    fun openWs(activity: Activity, ws: String?) {
        if (ws.isNullOrBlank()) return
        if (ws.startsWith("http")) openUrl(activity, ws) else openWhatsApp(activity, ws)
    }

    // ---- settings and notifications ----

    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error(TAG, "no settings screen")
        }
    }

    fun openSettings(context: Context) = openAppSettings(context)

    fun cancelAllNotifications(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
    }

    // ---- permissions (camera and microphone for calls) ----

    val permissions: Array<String>
        @JvmName("permissionsArray") get() = callPermissions.copyOf()

    fun permissions(): Array<String> = callPermissions.copyOf()

    fun getPermissions(): Array<String> = callPermissions.copyOf()

    fun getRequiredPermissions(): Array<String> = callPermissions.copyOf()

    fun requiredPermissions(): Array<String> = callPermissions.copyOf()

    fun videoCallPermissions(): Array<String> = callPermissions.copyOf()

    fun hasPermissions(context: Context?): Boolean {
        if (context == null) return false
        return callPermissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun hasCallPermission(context: Context): Boolean = hasPermissions(context)

    fun checkPermission(context: Context): Boolean = hasPermissions(context)

    /** Tells the user the call needs camera and microphone. */
    fun onPermissionRequested(context: Context) {
        ToastUtils.showToast(PERMISSION_TIP)
    }

    /** After a refusal the permissions can only be granted from the app settings. */
    fun handlePermissionDenied(activity: Activity) {
        ToastUtils.showToast(PERMISSION_TIP)
        openAppSettings(activity)
    }

    // ---- media picker ----

    private class PickMediaContract(private val maxItems: Int) : ActivityResultContract<String, List<Uri>>() {
        override fun createIntent(context: Context, input: String): Intent {
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
            when (input) {
                PICK_VIDEO -> intent.type = "video/*"
                PICK_IMAGE_VIDEO -> {
                    intent.type = "*/*"
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                }
                else -> intent.type = "image/*"
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxItems > 1)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            if (resultCode != Activity.RESULT_OK || intent == null) return emptyList()
            val result = ArrayList<Uri>()
            val clip = intent.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) {
                    clip.getItemAt(i).uri?.let { result.add(it) }
                }
            } else {
                intent.data?.let { result.add(it) }
            }
            return if (result.size > maxItems) result.subList(0, maxItems) else result
        }
    }

    /**
     * Registers a picker for up to [maxItems] items; [onPicked] is called only when something was
     * picked. Launch it with [launchPicker] and a key: "PICK_IMAGE", "PICK_VIDEO" or
     * "PICK_IMAGE_VIDEO".
     */
    fun registerPicker(caller: ActivityResultCaller, maxItems: Int, onPicked: (List<Uri>) -> Unit): ActivityResultLauncher<String> =
        caller.registerForActivityResult(PickMediaContract(maxItems)) { list ->
            if (!list.isNullOrEmpty()) onPicked(list)
        }

    fun registerImagePicker(caller: ActivityResultCaller, maxItems: Int, onPicked: (List<Uri>) -> Unit) =
        registerPicker(caller, maxItems, onPicked)

    fun registerMediaPicker(caller: ActivityResultCaller, maxItems: Int, onPicked: (List<Uri>) -> Unit) =
        registerPicker(caller, maxItems, onPicked)

    fun registerLauncher(caller: ActivityResultCaller, maxItems: Int, onPicked: (List<Uri>) -> Unit) =
        registerPicker(caller, maxItems, onPicked)

    @Suppress("UNCHECKED_CAST")
    fun launchPicker(launcher: ActivityResultLauncher<*>, key: String) {
        try {
            (launcher as ActivityResultLauncher<String>).launch(key)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error(TAG, "no picker for $key")
        }
    }

    fun launchImagePicker(launcher: ActivityResultLauncher<*>, key: String) = launchPicker(launcher, key)

    fun launchMediaPicker(launcher: ActivityResultLauncher<*>, key: String) = launchPicker(launcher, key)

    fun launch(launcher: ActivityResultLauncher<*>, key: String) = launchPicker(launcher, key)

    // ---- launcher icon aliases ----

    /** The launcher entry of a disguise choice: landing_app is LandingActivity itself, the others its aliases. */
    private fun componentName(context: Context, name: String): ComponentName =
        ComponentName(context, if (name.contains('.')) name else if (name == AuthorView.landingApp) context.packageName + ".landing.LandingActivity" else context.packageName + "." + name)

    /** The class name of the launcher entry that is enabled now (an activity alias or LandingActivity). */
    fun getCurrentLauncherName(): String? {
        val context = AppContextHolder.appContext
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        return context.packageManager.queryIntentActivities(intent, 0).firstOrNull()?.activityInfo?.name
    }

    /** Enables the launcher alias [target] and disables the [others]; false if any switch failed. */
    fun switchAppIcon(target: String, others: List<String>): Boolean {
        if (target.isEmpty()) return false
        val context = AppContextHolder.appContext
        val pm = context.packageManager
        return try {
            pm.setComponentEnabledSetting(
                componentName(context, target),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            for (name in others) {
                if (name.isEmpty() || name == target) continue
                pm.setComponentEnabledSetting(
                    componentName(context, name),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
            true
        } catch (e: Exception) {
            AppLogger.error(TAG, "switchAppIcon failed: ${e.message}")
            false
        }
    }

    // ---- follow: ask for a store review ----

    fun onFollow(activity: Activity) {
        GoogleInAppReviewUtils.launchReview(activity, null)
    }

    fun afterFollow(activity: Activity?) {
        GoogleInAppReviewUtils.launchReview(activity, null)
    }

    fun onFollowSuccess(activity: Activity) {
        GoogleInAppReviewUtils.launchReview(activity, null)
    }

    /** Drops a pending review request, so no activity is held while the app is in the background. */
    fun release(activity: Activity?) {
        GoogleInAppReviewUtils.reset()
    }
}
