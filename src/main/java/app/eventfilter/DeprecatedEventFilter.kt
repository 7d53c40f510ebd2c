/*
 * Filters app events and their parameters against deprecation rules taken from the Facebook SDK's
 * fetched app settings. enable sets the flag and loads the rules; removeDeprecatedEvents drops
 * events whose names are marked deprecated, and removeDeprecatedParams strips listed parameters
 * from a matching event's map. Every public method returns at once when CrashShieldHandler reports
 * the class as shielded, and passes any Throwable to handleCrash instead of throwing it.
 */
package app.eventfilter

import app.crashshield.CrashShieldHandler
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEvent
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import org.json.JSONObject

object DeprecatedEventFilter {

    /**
     * Both removal methods do nothing until enable has set this.
     */
    private var enabled = false

    /**
     * Per-event parameter rules, cleared and rebuilt on each load; events flagged as fully
     * deprecated go into deprecatedEvents instead.
     */
    private val deprecatedRules = ArrayList<DeprecatedEventRule>()

    private val deprecatedEvents = HashSet<String>()

    @JvmStatic
    fun enable() {
        if (CrashShieldHandler.isShielded(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            // The flag is set before loading, so filtering stays enabled even if the load finds no
            // settings or fails.
            enabled = true
            loadDeprecatedRules()
        } catch (t: Throwable) {
            CrashShieldHandler.handleCrash(t, DeprecatedEventFilter::class.java)

        }
    }

    @Synchronized
    private fun loadDeprecatedRules() {
        if (CrashShieldHandler.isShielded(this)) {
            return
        }
        try {
            // A null settings result ends loading without any rules.
            val settings = FetchedAppSettingsManager.queryAppSettings(FacebookSdk.getApplicationId(), false)
                ?: return

            // Each key is an event name mapped to an object. For example,
            // {"buy":{"deprecated_param":["x"]}} yields a rule for buy that removes parameter x.
            val data = settings.restrictiveDataSetting
            if (data != null && data.isNotEmpty()) {
                val json = JSONObject(data)
                deprecatedRules.clear()
                for (key in json.keys()) {
                    // getJSONObject throws for a non-object value; the Exception catch swallows
                    // this and ends the load with the rules gathered so far.
                    val `object` = json.getJSONObject(key) ?: continue
                    if (`object`.optBoolean("is_deprecated_event")) {
                        deprecatedEvents.add(key)
                    } else {
                        val deprecatedParamsArray = `object`.optJSONArray("deprecated_param")
                        val deprecateParams: MutableList<String> = ArrayList()
                        val rule = DeprecatedEventRule(key, deprecateParams)
                        if (deprecatedParamsArray != null) {
                            rule.deprecateParams = Utility.convertJSONArrayToList(deprecatedParamsArray)
                        }
                        deprecatedRules.add(rule)
                    }
                }
            }
        } catch (ex: Exception) {
            // swallow
        } catch (t: Throwable) {
            CrashShieldHandler.handleCrash(t, this)
        }
    }

    @JvmStatic
    fun removeDeprecatedParams(parameters: MutableMap<String?, Any?>, eventName: String) {
        if (CrashShieldHandler.isShielded(
                DeprecatedEventFilter::class.java
            )
        ) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            // Keys and rules are copied first, so parameters.remove can run inside the loop and a
            // concurrent load cannot change the rule list mid-iteration.
            val copiedParameters = ArrayList(parameters.keys)
            val copiedDeprecatedRules: List<DeprecatedEventRule> = ArrayList(deprecatedRules)
            for (rule in copiedDeprecatedRules) {
                if (rule.eventName != eventName) {
                    continue
                }
                for (key in copiedParameters) {
                    if (rule.deprecateParams.contains(key)) {
                        parameters.remove(key)
                    }
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleCrash(t, DeprecatedEventFilter::class.java)
        }
    }

    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<AppEvent?>) {
        if (CrashShieldHandler.isShielded(
                DeprecatedEventFilter::class.java
            )
        ) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            // Removing through the iterator edits the caller's list in place without a concurrent
            // modification error.
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (deprecatedEvents.contains(event!!.name)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleCrash(t, DeprecatedEventFilter::class.java)
        }
    }

    class DeprecatedEventRule(
        val eventName: String,
        var deprecateParams: List<String>
    )
}
