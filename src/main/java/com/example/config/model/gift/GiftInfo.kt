package com.example.config.model.gift

import java.io.Serializable

/**
 * The gifts of a girl's profile.
 */
class GiftInfo : Serializable {
    /**
     * The gifts a girl shows on her profile (or a user has been given back).
     */
    data class GiftInfoBean(
        var giftInfoList: ArrayList<GiftInfoListBean>? = null,
    ) : Serializable {
        /**
         * One of those gifts: its name and how many (or, for gifts taken from the config, its
         * price in coins).
         */
        data class GiftInfoListBean(
            var name: String? = null,
            var num: Int = 0,
        ) : Serializable
    }
}
