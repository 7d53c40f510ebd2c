package app.constants

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.example.config.BusAction
import com.hwangjr.rxbus.RxBus

/**
 * The device's network: its current type for the logs, and the NETWORK_CHANGE bus event (with the
 * new type) that screens showing web content listen to. start registers the receiver once.
 */
object NetworkStatusProvider {
    private const val NO_NET = "none"
    private const val WIFI = "wifi"
    private const val MOBILE = "mobile"
    private const val OTHER = "other"
    private var lastType: String? = null
    private var started = false

    @JvmStatic
    fun getNoNetState(): String = NO_NET

    /** "wifi", "mobile", "other" or "none" for the active network. */
    @JvmStatic
    fun getCurrentType(): String {
        val context = com.example.config.AppContextHolder.appContext
        return typeOf(context)
    }

    @JvmStatic
    fun typeOf(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NO_NET
        // ACCESS_NETWORK_STATE comes from the SDKs' merged manifests; without it the type is "none".
        val caps = try {
            manager.getNetworkCapabilities(manager.activeNetwork ?: return NO_NET) ?: return NO_NET
        } catch (e: SecurityException) {
            return NO_NET
        }
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> MOBILE
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> OTHER
            else -> NO_NET
        }
    }

    /** Posts NETWORK_CHANGE with the new type whenever the connectivity changes. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun start(context: Context) {
        if (started) {
            return
        }
        started = true
        lastType = typeOf(context)
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val type = typeOf(ctx)
                if (type != lastType) {
                    lastType = type
                    RxBus.get().post(BusAction.NETWORK_CHANGE, type)
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
