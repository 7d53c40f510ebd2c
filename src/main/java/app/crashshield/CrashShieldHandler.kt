/*
 * Records objects whose code has thrown, so callers can ask isShielded and skip them. Nothing is
 * recorded until enable() is called. When Facebook auto-logging of app events is on, the throwable
 * is also logged and saved as CrashShield instrument data. postOnMainThread rethrows on the main
 * thread only when isDebug() is true, and isDebug() returns false.
 */
package app.crashshield

import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import crashlog.CrashLogger
import java.util.Collections
import java.util.WeakHashMap

object CrashShieldHandler {
    private var enabled: Boolean = false
    /**
     * Weakly held, so recording an object does not keep it alive.
     */
    private val crashedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun handleCrash(
        throwable: Throwable?,
        crashedObject: Any
    ) {
        if (!enabled) {
            return
        }

        crashedObjects.add(crashedObject)

        if(FacebookSdk.getAutoLogAppEventsEnabled()){
            CrashLogger.log(throwable)

            InstrumentData.Builder.build(throwable, InstrumentData.Type.CrashShield)
                .save()
        }

        postOnMainThread(throwable)
    }

    @JvmStatic
    fun isDebug(): Boolean {
        return false
    }

    @JvmStatic
    fun isShielded(`object`: Any): Boolean {
        return crashedObjects.contains(`object`)
    }

    @JvmStatic
    fun postOnMainThread(throwable: Throwable?) {
        if (isDebug()) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    throw RuntimeException(throwable)
                }
            })
        }
    }
}
