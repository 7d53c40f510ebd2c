/*
 * A job service that, each time one of its jobs starts, schedules the next job with id 123 for
 * itself, so jobs keep following one another about 5 to 10 seconds apart. The other lifecycle
 * callbacks only log.
 */
package com.example.config.config

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.example.config.AppLogger

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class AlarmJobSchedule : JobService() {
    companion object {
        private val TAG: String = AlarmJobSchedule::class.java.simpleName
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.debug(TAG, "===onCreate===" )
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug(TAG, "===onDestroy===")

    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        AppLogger.debug(TAG, "===onStartCommand===" )

        // START_STICKY asks the system to recreate the service after it is killed, without passing
        // back the old intent.
        return START_STICKY
    }

    override fun onStartJob(params: JobParameters): Boolean {
        AppLogger.debug(TAG, "===onStartJob===" )
        val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        // Every job uses the same id 123, so scheduling here replaces any pending job with that id
        // instead of stacking a second one.
        val builder: JobInfo.Builder = JobInfo.Builder(123, ComponentName(this, AlarmJobSchedule::class.java))
        builder.setMinimumLatency((5 * 1000).toLong()) // 设置5s的延时
            .setOverrideDeadline((10 * 1000).toLong()) //设置如果到10s的时候条件还不满足， 还是会执行。
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) // 设置网络条件
            .setRequiresCharging(false) // 是否插上电源执行
            .setRequiresDeviceIdle(false) // 手机是否空闲的时候执行
            .setPersisted(false)
            .setBackoffCriteria(3000, JobInfo.BACKOFF_POLICY_LINEAR)
        jobScheduler.schedule(builder.build())
        // Returning true tells the system the work is still in progress, so the job counts as
        // running until jobFinished is called or the system stops it.
        return  true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        AppLogger.debug(TAG, "===onStopJob===" )
        // Returning false asks the system not to retry a job it has stopped.
        return  false
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        AppLogger.debug(TAG, "onTaskRemoved: ");
    }


}
