/*
 * Registers a high-importance notification channel on Android O and above, and shows short toasts
 * on the main thread. showMessageIfEnabled checks a stored settings flag and then defers to
 * showMessage. showMessage drops empty text and posts the toast through MainThreadHelper, so it
 * can be called from any thread.
 */
package app.misc

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import lover.heart.date.sweet.sweetdate.App
import app.constants.PrefKeys

object NotificationHelper {


    /**
     * Returns channelId only when a channel was actually created. Below Android O it returns null,
     * which tells the caller that no channel exists.
     */
    fun createNotificationChannel2(context: Context, channelId: String): String? {
        var id:String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "channel_name2_dateu";
            val channelDescription = "this is channel2_dateu";
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, channelName, importance);
            channel.description = channelDescription
            channel.enableVibration(true)
            // Secret visibility hides these notifications on a secure lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            notificationManager.createNotificationChannel(channel);
            id = channelId
        }
        return id
    }


    fun showMessageIfEnabled(msg: String) {
        if (PrefKeys.SettingsStore.isToastEnabled()) {
            showMessage(msg)
        }
    }


    fun showMessage(msg: String) {
        // Null and empty strings both count as empty here, so no blank toast is posted.
        if (!TextUtils.isEmpty(msg)) {
            MainThreadHelper.runOnMainThread { showToast(msg) }
        }
    }

    private fun showToast(msg: String) {
        // Uses the application instance as the context, so the toast does not depend on any
        // activity.
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }
}
