/*
 * A JobService that schedules itself again on every run: onStartJob builds a job targeting this
 * same class with id 123 and hands it to JobScheduler. Once started, the chain keeps going for as
 * long as scheduling succeeds. The other lifecycle callbacks only log.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import app.misc.NotificationHelper
import com.example.config.AppLogger

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class AlarmJobSchedule : JobService() {

    companion object {
        private const val TAG = "AlarmJobSchedule"
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.debug(TAG, "===onCreate===")
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug(TAG, "===onDestroy===")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        AppLogger.debug(TAG, "===onStartCommand===")
        return START_STICKY
    }

    /**
     * Returning true tells the system the job is still in progress. The next run comes from the
     * job scheduled below, not from this one finishing.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        AppLogger.debug(TAG, "===onStartJob===")
        val mJobScheduler =
            this.getSystemService("jobscheduler") as JobScheduler

        // Because the id 123 is fixed, each new schedule replaces any pending job with that id
        // instead of adding another.
        val builder = JobInfo.Builder(
            123,
            ComponentName(this, AlarmJobSchedule::class.java)
        )
        // This gives a minimum delay of 5000 ms and a deadline of 10000 ms, so the next run starts
        // between 5 and 10 seconds after this one.
        builder.setMinimumLatency((1 * 5000).toLong())
        builder.setOverrideDeadline((2 * 5000).toLong())

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) //     any network type
        builder.setRequiresCharging(false)
        builder.setRequiresDeviceIdle(false)
        // The job is not persisted, so the chain does not survive a reboot.
        builder.setPersisted(false)
        builder.setBackoffCriteria(3000L, 0)

        val job = builder.build()
        mJobScheduler.schedule(job) //启动service
        NotificationHelper.showMessage("Alarm JobSchedule start")

        return true
    }

    /**
     * Returning false asks the system not to retry a stopped job. Any further run depends on the
     * job already scheduled in onStartJob.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        AppLogger.debug(TAG, "===onStopJob===")
        return false
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        AppLogger.debug(TAG, "onTaskRemoved: ")
    }
}
