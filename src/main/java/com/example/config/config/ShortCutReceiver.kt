/*
 * Receives a broadcast and only logs it; the context and intent are not used.
 */
package com.example.config.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.config.AppLogger

class ShortCutReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG : String = "ortCutReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.debug(TAG, "onReceive: " )
    }
}
