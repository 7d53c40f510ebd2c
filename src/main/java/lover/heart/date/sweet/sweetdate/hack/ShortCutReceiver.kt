/*
 * A receiver that logs each broadcast it gets and does nothing else.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.config.AppLogger

class ShortCutReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "ortCutReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.debug(TAG, "onReceive: ")
    }
}
