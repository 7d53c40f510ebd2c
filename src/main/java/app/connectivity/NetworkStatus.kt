package app.connectivity

import android.content.Context
import android.util.Pair
import app.constants.NetworkStatusProvider

/** The network check of the config SDK: the type name and whether any network is up. */
object NetworkStatus {
    @JvmStatic
    fun check(context: Context): Pair<String, Boolean> {
        val type = NetworkStatusProvider.typeOf(context)
        return Pair(type, type != NetworkStatusProvider.getNoNetState())
    }
}
