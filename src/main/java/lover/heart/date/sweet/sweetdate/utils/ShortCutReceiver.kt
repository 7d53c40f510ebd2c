/*
 * Broadcast receiver that, on any intent it receives, logs the call and stores true under the
 * shortcut-received key in the default MMKV store, without reading the intent.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.constants.PrefKeys

import com.example.config.DebugLogger
import com.example.config.MmkvPreferences

class ShortCutReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "ShortCutReceiver"
    }
    override fun onReceive(context: Context, intent: Intent) {
        DebugLogger.debug(TAG, "onReceive: ")
        MmkvPreferences.getDefault().putBoolean(PrefKeys.shortcutReceivedKey(), true)
    }
}
