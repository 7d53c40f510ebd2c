/*
 * Receives broadcasts and calls AlarmScheduler.schedule only when the action equals the app's
 * package name. Broadcasts with any other action, or with none, are logged and ignored.
 */
package lover.heart.date.sweet.sweetdate.hack

import alarm.AlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.config.AppLogger

class AlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "lover.heart.date.sweet.sweetdate.hack.AlarmReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.debug(TAG, "onReceive: " + intent.action)
        if (intent.action != null && intent.action == context.packageName) {
            AlarmScheduler.schedule(context)
        }
    }

}
