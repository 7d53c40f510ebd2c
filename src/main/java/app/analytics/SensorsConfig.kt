/*
 * Holds the Sensors Data subdomain and builds the collection URL from it; a change to subdomain
 * affects every URL built afterwards.
 */
package app.analytics

import com.example.config.DebugLogger
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

object SensorsConfig {
    private val debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF

    var subdomain: String = "data1"

    fun buildServerUrl(): String {
        val url = "https://$subdomain.demoapp.example/sa?project=chosen_product"
        DebugLogger.info("SensorsLogConfig", "url:$url")
        return url
    }
}
