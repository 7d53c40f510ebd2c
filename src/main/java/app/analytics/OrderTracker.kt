/*
 * Order tracking hook whose only method has an empty body, so calls record nothing.
 */
package app.analytics

object OrderTracker {

    fun trackOrder(priceUSDCent: Double, orderId: String) {
    }
}
