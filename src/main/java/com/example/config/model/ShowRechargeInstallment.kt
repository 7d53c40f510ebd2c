/*
 * Pairs a banner URL with a product id, and equality treats banners as the same when
 * AnimFileManager.holder.normalizeUrl maps them to one value.
 */
package com.example.config.model

import com.example.config.AnimFileManager
import java.io.Serializable

data class ShowRechargeInstallment(
    var bannerUrl: String?,
    var productId: Int
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (other is ShowRechargeInstallment &&
            other.productId == productId && AnimFileManager.holder.normalizeUrl(
                other.bannerUrl
            ) == AnimFileManager.holder.normalizeUrl(bannerUrl)
        ) {
            return true
        }
        // Otherwise equality falls back to reference identity.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Uses the same normalized URL as equals, so equal objects hash alike.
        return 31 * productId + AnimFileManager.holder.normalizeUrl(bannerUrl).hashCode()
    }
}
