package app.misc

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread through one shared Handler, so a posted runnable can be cancelled
 * by handing the same object to cancel.
 */
object MainThreadHelper {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun runDelayed(runnable: Runnable, delayMillis: Long) {
        postDelayed(runnable, delayMillis)
    }

    /** Runs at once when already on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    @JvmStatic
    fun cancel(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
