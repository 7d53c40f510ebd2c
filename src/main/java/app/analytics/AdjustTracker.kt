/*
 * Wraps the Adjust SDK for attribution, lifecycle and purchase tracking; every method first asks
 * SystemUtil.isAdjustEnabled and returns early when it is off. init must run first: it starts the
 * SDK and stores the purchase event token in INCOME, which trackRevenue reads later. The tracking
 * methods build an Adjust event or Play Store subscription, hand it to the SDK, and report any
 * exception to Bugly instead of throwing it to the caller.
 */
package app.analytics

import android.content.Context
import android.util.Log
import app.constants.PrefKeys
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustPlayStoreSubscription
import com.adjust.sdk.LogLevel
import com.adjust.sdk.Util
import com.example.config.R
import com.example.config.SystemUtil
import com.tencent.bugly.crashreport.CrashReport

object AdjustTracker {
    private const val TAG = "AdjustUtils"
    /**
     * Purchase event token read from resources by init, so trackRevenue depends on init having run
     * first.
     */
    private var INCOME = ""

    fun init(context: Context) {
        if (!SystemUtil.isAdjustEnabled()) {
            return
        }
        val ADJUST_APP_TOKEN = context.getString(R.string.adjust_app_token)
        INCOME = context.getString(R.string.adjust_purchase_token)
        Log.i(TAG, "appToken:$ADJUST_APP_TOKEN INCOME:$INCOME")
        // Debug builds, as reported by PrefKeys.isDebug, go to the sandbox with verbose logs; all
        // other builds go to production and log warnings only.
        val environment =
            if (PrefKeys.isDebug()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        val adjustConfig = AdjustConfig(context, ADJUST_APP_TOKEN, environment)
        if (PrefKeys.isDebug()) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE)
        } else {
            adjustConfig.setLogLevel(LogLevel.WARN)
        }
        adjustConfig.setUrlStrategy(
            listOf("adjust.net.in", "adjust.com"),
            true,
            false
        )
        Adjust.initSdk(adjustConfig)
    }

    /**
     * Returns false whenever Adjust is disabled; otherwise the Adjust utility decides whether the
     * message map is its uninstall-detection payload.
     */
    fun isUninstallDetectionPayload(map: Map<String, String>): Boolean {
        return if (SystemUtil.isAdjustEnabled()) {
            Util.isAdjustUninstallDetectionPayload(map)
        } else false
    }

    fun onPause() {
        if (!SystemUtil.isAdjustEnabled()) {
            return
        }
        Adjust.onPause()
    }

    fun onResume() {
        if (!SystemUtil.isAdjustEnabled()) {
            return
        }
        Adjust.onResume()
    }

    fun setPushToken(token: String, applicationContext: Context) {
        if (!SystemUtil.isAdjustEnabled()) {
            return
        }
        Adjust.setPushToken(token, applicationContext)
    }

    fun trackRevenue(value: Double, orderId: String?) {
        if (!SystemUtil.isAdjustEnabled()) {
            return
        }
        try {
            // Revenue is always labelled USD, so value must already be in dollars.
            val event = AdjustEvent(INCOME)
            event.setRevenue(value, "USD")
            if (orderId != null) {
                event.setOrderId(orderId)
                // Using the order id as the deduplication id lets the SDK drop a repeat report of
                // the same order; without an order id, neither field is set.
                event.setDeduplicationId(orderId)
            }
            Adjust.trackEvent(event)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    fun trackRevenueWithToken(value: Double, orderId: String?, adjustToken: String) {
        Log.i(TAG, "adjustToken:$adjustToken")
        if (!SystemUtil.isAdjustEnabled()) {
            return
        }
        try {
            // Unlike trackRevenue, the caller supplies the event token and only the order id is
            // set, with no deduplication id.
            val event = AdjustEvent(adjustToken)
            event.setRevenue(value, "USD")
            if (orderId != null) {
                event.setOrderId(orderId)
            }
            Adjust.trackEvent(event)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    fun trackSubscription(
        price: Double,
        sku: String,
        orderId: String?,
        signature: String,
        purchaseToken: String,
        purchaseTime: Long
    ) {
        if (!SystemUtil.isAdjustEnabled()) {
            return
        }
        try {
            // price.toLong() drops the fractional part, so a price of 4.99 is passed as 4.
            val subscription =
                AdjustPlayStoreSubscription(
                    price.toLong(),
                    "USD",
                    sku,
                    orderId,
                    signature,
                    purchaseToken
                )
            subscription.setPurchaseTime(purchaseTime)
            Adjust.trackPlayStoreSubscription(subscription)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }
}
