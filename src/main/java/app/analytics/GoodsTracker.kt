/*
 * Entry points for goods events and purchases; both methods have empty bodies, so calling them
 * records nothing.
 */
package app.analytics

import android.util.ArrayMap

object GoodsTracker {

    private val priceKey = "price"

    fun logEvent(eventName: String?, bundle: ArrayMap<String, Any?>?) {
    }

    fun trackPurchase(amount: Double, orderId: String, goodsId: String) {
    }
}
