package com.example.config.config

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.example.config.AppLogger
import com.example.config.R

/**
 * Started by [AlarmReceiver]: schedules the [AlarmJobSchedule] job and stops. From Android O it
 * must show a notification while it runs, because it is started as a foreground service.
 */
class AlarmService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN))
            val notification = Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher).build()
            startForeground(NOTIFICATION_ID, notification)
        }
        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val job = JobInfo.Builder(JOB_ID, ComponentName(this, AlarmJobSchedule::class.java))
            .setMinimumLatency(5_000L)
            .setOverrideDeadline(10_000L)
            .build()
        val result = scheduler.schedule(job)
        AppLogger.debug(TAG, "job scheduled: $result")
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        private const val TAG = "AlarmService"
        private const val CHANNEL_ID = "alarm"
        private const val NOTIFICATION_ID = 1123
        private const val JOB_ID = 123
    }
}
