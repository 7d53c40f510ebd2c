package alarm

import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.config.config.AlarmService

/** Starts AlarmService, which schedules the background job, when the app's alarm goes off. */
object AlarmScheduler {
    @JvmStatic
    fun schedule(context: Context) {
        val intent = Intent(context, AlarmService::class.java)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: IllegalStateException) {
            // A background app may not start services; the next alarm tries again.
        }
    }
}
