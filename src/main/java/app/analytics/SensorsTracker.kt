/*
 * Starts and configures the Sensors Data SDK and keeps its common properties and server URL
 * current. initSensors reads flags from MmkvPreferences, starts the SDK with the URL from
 * SensorsConfig, enables app start and end auto-tracking, identifies the user, and ends by calling
 * registerCommonProperties. Later, updateServerUrl swaps the subdomain in SensorsConfig, points
 * the running SDK at the new URL and saves the subdomain to preferences.
 */
package app.analytics

import android.content.Context
import app.constants.PrefKeys
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.ChannelInfo
import com.example.config.log.umeng.log.SensorsLogSender
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

object SensorsTracker {

    fun initSensors(context: Context) {
        // The log sender flag is off when the preference has never been written.
        SensorsLogSender.enabled =
            MmkvPreferences.getDefault().getBoolean(PrefKeys.AdKeysHolder.sensorsLogEnabledKey(), false)
        val buildServerUrl = SensorsConfig.buildServerUrl()
        val saConfigOptions = SAConfigOptions(buildServerUrl)
        saConfigOptions.enableLog(false)
        // The sharedInstance calls below rely on the SDK started on this line.
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions)
        SensorsDataAPI.sharedInstance().setDebugMode(SensorsDataAPI.DebugMode.DEBUG_OFF)
        // A failure in auto-track setup or identify is only printed and does not stop the switch
        // and property setup that follow.
        try {
            //采集开机与APP退出
            val eventType: MutableList<SensorsDataAPI.AutoTrackEventType> = ArrayList()
            eventType.add(SensorsDataAPI.AutoTrackEventType.APP_START)
            eventType.add(SensorsDataAPI.AutoTrackEventType.APP_END)
            SensorsDataAPI.sharedInstance().enableAutoTrack(eventType)
            //绑定用户id
            SensorsDataAPI.sharedInstance(context).identify(ChannelInfo.getUserId())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        CommonConfig.AccountManager.getInstance().setSensorsSwitch(
            MmkvPreferences.getDefault().getBoolean(PrefKeys.sensorsSwitchKey(), false)
        )
        registerCommonProperties()
    }

    /**
     * 注册公共属性
     */
    fun registerCommonProperties() {
        try {
            // The SDK attaches these super properties to later events; app id and app version are
            // both fixed at 463.
            val commonPropertiesJson = JSONObject()
            commonPropertiesJson.put(LogKeys.appIdKey(), 463)
            commonPropertiesJson.put(LogKeys.appVersionKey(), 463)
            commonPropertiesJson.put(LogKeys.appNameKey(), "demo_app")
            commonPropertiesJson.put(LogKeys.getUserIdKey(), ChannelInfo.getUserId())
            commonPropertiesJson.put(
                LogKeys.accountInfoKey(),
                CommonConfig.AccountManager.getInstance().getAccountInfo()
            )
            val phoneNumber = MmkvPreferences.getDefault().getString(
                PrefKeys.AdKeysHolder.phoneNumberKey(),
                PrefKeys.AdKeysHolder.defaultPhoneNumber()
            )
            // Phone number and Google ad id are added only when the stored value is non-blank;
            // otherwise the property is left out entirely.
            if (!phoneNumber.isNullOrBlank()) {
                commonPropertiesJson.put(
                    LogKeys.phoneNumberPropertyKey(), MmkvPreferences.getDefault()
                        .getString(PrefKeys.AdKeysHolder.phoneNumberKey(), PrefKeys.AdKeysHolder.defaultPhoneNumber())
                )
            }

            val googleAdId = MmkvPreferences.getDefault().getString(
                PrefKeys.AdKeysHolder.googleAdIdKey(), ""
            )
            if (!googleAdId.isNullOrBlank()) {
                commonPropertiesJson.put(
                    LogKeys.googleAdIdPropertyKey(), MmkvPreferences.getDefault()
                        .getString(PrefKeys.AdKeysHolder.googleAdIdKey(), "")
                )
            }
            // Uses AppManager.appContext, so this method can be called again outside initSensors
            // without a Context.
            SensorsDataAPI.sharedInstance(AppManager.appContext)
                .registerSuperProperties(commonPropertiesJson)
        } catch (ignored: JSONException) {
            ignored.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateServerUrl(newSubdomain: String?) {
        DebugLogger.info("SensorsLogUtils", "updateServerURL $newSubdomain")
        // A null or unchanged subdomain is ignored. For example, with subdomain "data1", passing
        // "data1" does nothing, while passing "data2" rebuilds the URL, updates the SDK and
        // persists the new value.
        if (newSubdomain != null && newSubdomain != SensorsConfig.subdomain) {
            SensorsConfig.subdomain = newSubdomain
            val newUrl = SensorsConfig.buildServerUrl()
            SensorsDataAPI.sharedInstance().setServerUrl(newUrl)
            MmkvPreferences.getDefault()
                .putString(PrefKeys.AdKeysHolder.sensorsSubdomainKey(), newSubdomain)
        }
    }
}
