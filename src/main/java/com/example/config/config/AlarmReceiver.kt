/*
 * Handles any broadcast it is registered for by starting AlarmService. On Android 8.0 (O) and
 * later it uses startForegroundService, because plain background starts are restricted there.
 */
package com.example.config.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.config.AppLogger

class AlarmReceiver :BroadcastReceiver() {
    companion object {
        private val TAG: String = AlarmReceiver::class.java.name
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.debug(TAG, "onReceive: " )
        //开启一个service
        val intent = Intent(context, AlarmService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}
