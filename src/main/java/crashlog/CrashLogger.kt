package crashlog

import com.tencent.bugly.crashreport.CrashReport

/** Reports a crash that was caught and shielded, so it is still seen in the crash reports. */
object CrashLogger {
    @JvmStatic
    fun log(throwable: Throwable?) {
        if (throwable != null) {
            CrashReport.postCatchedException(throwable)
        }
    }
}
