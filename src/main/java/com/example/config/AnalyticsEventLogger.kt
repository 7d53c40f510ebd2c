/*
 * Sends app actions to Firebase Analytics as named events, and sets consent and resolves dynamic
 * links. Each logging method builds a Bundle of standard Firebase parameters and passes it to
 * FirebaseAnalytics.getInstance(AppManager.appContext) under a name taken from AnalyticsEvents or
 * from the caller. The object holds no mutable state of its own. Purchase methods read the SKU
 * type from BillingRepository.SkuCache. Link resolution writes the referrer into the shared
 * ParamsInterceptor from ApiProvider, so that value depends on when the link callback fires.
 */
package com.example.config

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import app.analytics.AnalyticsEvents
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.SkuModel
import com.example.config.model.gift.GiftModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.tencent.bugly.crashreport.CrashReport
import app.constants.CoinKeys
import java.util.EnumMap
import app.network.ApiProvider
import app.network.ParamsInterceptor

object AnalyticsEventLogger {
    /**
     * Points at the object itself, so Java callers can use AnalyticsEventLogger.instance as a
     * static field.
     */
    @JvmField
    val instance: AnalyticsEventLogger = this

    /**
     * Debug tag used by the link and generic event logs; most other methods log under the class's
     * simple name instead.
     */
    private const val TAG = "FirebaseUtil"

    /**
     * Marks all four Firebase consent types (analytics storage, ad storage, ad user data, ad
     * personalization) as granted in one call, with no user input checked here.
     */
    fun setConsent() {
        // EnumMap needs the enum class to size its key table.
        val consentSettings = EnumMap<ConsentType, ConsentStatus>(
            ConsentType::class.java
        )
        consentSettings[ConsentType.ANALYTICS_STORAGE] = ConsentStatus.GRANTED
        consentSettings[ConsentType.AD_STORAGE] = ConsentStatus.GRANTED
        consentSettings[ConsentType.AD_USER_DATA] = ConsentStatus.GRANTED
        consentSettings[ConsentType.AD_PERSONALIZATION] = ConsentStatus.GRANTED

        FirebaseAnalytics.getInstance(AppManager.appContext).setConsent(consentSettings)
    }

    /**
     * Failure callback for dynamic link lookup; it only logs the exception with the tag and does
     * not rethrow it.
     */
    private fun logDynamicLinkFailure(e: Exception) {
        DebugLogger.infoWithThrowable(TAG, "getDynamicLink:onFailure", e)
    }


    /**
     * Returns at once unless isEnabled() is true. Otherwise it asks Firebase Dynamic Links for
     * link data in the intent. The listeners are bound to the activity, so they are dropped when
     * it stops.
     */
    fun resolveDynamicLink(activity: Activity, intent: Intent) {
        if (!isEnabled()) {
            return
        }

        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(activity) { linkData ->
                var deepLink: Uri? = null
                // Link data can be null when the intent carries no dynamic link; then only the
                // null deep link is logged.
                if (linkData != null) {
                    deepLink = linkData.link
                    // The referrer query parameter, or "" when it is absent, replaces
                    // deferredReferrer; if the provider returns no interceptor, nothing is stored.
                    ApiProvider.getParamsInterceptor()?.deferredReferrer = deepLink?.getQueryParameter(
                        ParamsInterceptor.referrerKey
                    ) ?: ""
                    DebugLogger.info(TAG, "success ${ApiProvider.getParamsInterceptor()?.deferredReferrer}")
                    // Reports a deep-link launch only for a non-empty referrer, so a link without
                    // the parameter is not counted.
                    if (ApiProvider.getParamsInterceptor()?.deferredReferrer?.isNotEmpty() == true) {
                        SensorLogReporter.logDeepLinkLaunch()
                    }
                }
                DebugLogger.info(TAG, "success $deepLink")

            }.addOnFailureListener(activity) {
                logDynamicLinkFailure(it)
            }
    }

    fun logSkuEvent(model: SkuModel?, eventName: String) {
    }

    fun logSkuView(model: SkuModel?, eventName: String) {
    }

    /**
     * Logs a caller-named event; a null name logs the name and then sends nothing. Each parameter
     * value is turned into a string; if it parses as a number it is stored as a double, otherwise
     * as a string, e.g. "12" becomes 12.0 and "vip" stays "vip".
     */
    fun logEvent(eventName: String?, eventParams: ArrayMap<String, Any>?) {
        DebugLogger.info(TAG, "eventName:$eventName")
        if (eventName == null) {
            return
        }
        val bundle = Bundle().apply {
            eventParams?.let {
                if (it.isNotEmpty()) {
                    for (entry in it) {
                        // A failure on one entry is reported to Bugly and skipped, so the other
                        // parameters still reach the event.
                        try {
                            val enum = entry.value.toString().toDoubleOrNull()
                            if (enum == null) {
                                this.putString(entry.key, entry.value.toString())
                            } else {
                                this.putDouble(entry.key, enum)
                            }
                        } catch (t: Exception) {
                            t.printStackTrace()
                            CrashReport.postCatchedException(t)
                        }
                    }
                }
            }

        }
        // Sends the event even when eventParams is null or empty, with an empty bundle.
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(eventName, bundle)
    }

    /**
     * Records a login event with the login type as the METHOD parameter.
     */
    fun logLogin(loginType: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.METHOD, loginType)
        }
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(AnalyticsEvents.loginEvent(), bundle)
    }

    /**
     * Same shape as logLogin, but under the sign-up event name.
     */
    fun logSignUp(signupType: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.METHOD, signupType)
        }
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(AnalyticsEvents.signUpEvent(), bundle)
    }

    /**
     * Price fills both PRICE and VALUE, with currency fixed to USD and quantity 1. The SKU id is
     * used as both item id and name.
     */
    fun logPurchase(price: Double, id: String, orderId: String) {
        val bundle = Bundle().apply {
            putDouble(FirebaseAnalytics.Param.PRICE, price)
            putDouble(FirebaseAnalytics.Param.VALUE, price)
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            putString(FirebaseAnalytics.Param.ITEM_ID, id)
            putString(FirebaseAnalytics.Param.ITEM_NAME, id)
            // ITEM_CATEGORY is added only when the SKU cache has a model for this id with a
            // non-null type.
            BillingRepository.SkuCache.getSkuModel(id)?.type?.let {
                putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it)
            }
            putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId)
            putInt(FirebaseAnalytics.Param.QUANTITY, 1)
        }
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(AnalyticsEvents.purchaseEvent(), bundle)
        DebugLogger.info(AnalyticsEventLogger::class.java.simpleName, "pay")
    }

    /**
     * Sends the same purchase bundle once per comma-separated name in adsEventTitle, e.g. "a,b"
     * logs event "a" and then event "b". Names are not trimmed, so "a, b" yields " b".
     */
    fun logPurchaseToAds(price: Double, id: String, orderId: String, adsEventTitle: String) {
        val split = adsEventTitle.split(",")
        if (split.isNotEmpty()) {
            split.forEach {
                // Each name has its own try, so one failing log does not stop the later names.
                try {
                    val bundle = Bundle().apply {
                        putDouble(FirebaseAnalytics.Param.PRICE, price)
                        putDouble(FirebaseAnalytics.Param.VALUE, price)
                        putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                        putString(FirebaseAnalytics.Param.ITEM_ID, id)
                        putString(FirebaseAnalytics.Param.ITEM_NAME, id)
                        BillingRepository.SkuCache.getSkuModel(id)?.type?.let {
                            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it)
                        }
                        putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId)
                        putInt(FirebaseAnalytics.Param.QUANTITY, 1)
                    }
                    FirebaseAnalytics.getInstance(AppManager.appContext)
                        .logEvent(it, bundle)
                    DebugLogger.info(AnalyticsEventLogger::class.java.simpleName, "pay $it")
                } catch (t: Exception) {
                    t.printStackTrace()
                    CrashReport.postCatchedException(t)
                }

            }
        }

    }

    /**
     * First-purchase event built from a raw price and id; unlike logPurchase it adds no category
     * or transaction id.
     */
    fun logFirstPurchase(price: Double, id: String) {
        val bundle = Bundle().apply {
            putDouble(FirebaseAnalytics.Param.PRICE, price)
            putDouble(FirebaseAnalytics.Param.VALUE, price)
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            putString(FirebaseAnalytics.Param.ITEM_ID, id)
            putString(FirebaseAnalytics.Param.ITEM_NAME, id)
            putInt(FirebaseAnalytics.Param.QUANTITY, 1)
        }
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(AnalyticsEvents.firstPurchaseEvent(), bundle)
        DebugLogger.info(AnalyticsEventLogger::class.java.simpleName, "first pay")
    }

    /**
     * With a null SKU the bundle holds only QUANTITY 1, and the first-purchase event is still
     * sent.
     */
    fun logFirstPurchaseSku(skuDetail: SkuModel?) {
        val bundle = Bundle().apply {
            skuDetail?.let {
                putDouble(FirebaseAnalytics.Param.PRICE, it.price)
                putDouble(FirebaseAnalytics.Param.VALUE, it.price)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                putString(FirebaseAnalytics.Param.ITEM_ID, skuDetail.goodsId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, skuDetail.goodsId)
            }
            putInt(FirebaseAnalytics.Param.QUANTITY, 1)
        }
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(AnalyticsEvents.firstPurchaseEvent(), bundle)
        DebugLogger.info(AnalyticsEventLogger::class.java.simpleName, "first pay")
    }


    /**
     * VALUE is stored as a string here, not a double. A gift whose costType matches neither the
     * free-gift key nor the coins key logs no event.
     */
    fun logGiftSent(gift: GiftModel) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins")
            putString(FirebaseAnalytics.Param.ITEM_ID, gift.id.toString())
        }
        // Free gifts log a value of "0"; coin gifts log their coin count as text.
        if (CoinKeys.getFreeGift() == gift.costType) {
            bundle.apply {
                putString(FirebaseAnalytics.Param.VALUE, "0")
            }
            FirebaseAnalytics.getInstance(AppManager.appContext)
                .logEvent(AnalyticsEvents.freeGiftEvent(), bundle)
        } else if (CoinKeys.getCoins() == gift.costType) {
            bundle.apply {
                putString(FirebaseAnalytics.Param.VALUE, gift.coins.toString())
            }
            FirebaseAnalytics.getInstance(AppManager.appContext)
                .logEvent(AnalyticsEvents.coinGiftEvent(), bundle)
        }
    }

    /**
     * Only the four listed videoType strings send an event; the free and paid groups use different
     * event names, and any other type is ignored.
     */
    fun logVideoTime(time: String, videoType: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.VALUE, time)
            putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "time")
        }
        when (videoType) {
            "freeVideo", "freeZego" -> {
                FirebaseAnalytics.getInstance(AppManager.appContext)
                    .logEvent(AnalyticsEvents.freeVideoTimeEvent(), bundle)
            }
            "payVideo", "payZego" -> {
                FirebaseAnalytics.getInstance(AppManager.appContext)
                    .logEvent(AnalyticsEvents.paidVideoTimeEvent(), bundle)
            }
        }
    }

    /**
     * Logs a fixed value of 0.80 USD as a spend of "minutes" for video chat, whatever the call's
     * real length.
     */
    fun logVideoChatSpend() {
        val bundle = Bundle().apply {
            putDouble(FirebaseAnalytics.Param.VALUE, 0.80)
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "minutes")
            putString(FirebaseAnalytics.Param.ITEM_NAME, "videoChat")
        }

        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(AnalyticsEvents.spendVirtualCurrencyEvent(), bundle)
        DebugLogger.info(AnalyticsEventLogger::class.java.simpleName, "videoChatSpendVirtualCurrency Spend")
    }

    /**
     * Converts the spend from hundredths to whole units, e.g. 250 becomes 2.5 USD.
     */
    fun logGiftSpend(spend: Int) {
        val bundle = Bundle().apply {
            putDouble(FirebaseAnalytics.Param.VALUE, spend / 100.00)
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins")
            putString(FirebaseAnalytics.Param.ITEM_NAME, "gift")
        }
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(AnalyticsEvents.spendVirtualCurrencyEvent(), bundle)
        DebugLogger.info(AnalyticsEventLogger::class.java.simpleName, "giftSpendVirtualCurrency value:${spend/100.00}")

    }


    /**
     * msgType is used directly as the event name, and coins is sent as a string VALUE that
     * defaults to "0".
     */
    fun logVirtualCurrency(msgType: String, coins: String = "0") {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins")
            putString(FirebaseAnalytics.Param.VALUE, coins)
        }
        FirebaseAnalytics.getInstance(AppManager.appContext)
            .logEvent(msgType, bundle)
    }


    /**
     * Gate checked by resolveDynamicLink before any Firebase link lookup.
     */
    fun isEnabled(): Boolean = false
}
