/*
 * Turns the adapter's click callbacks into RxBus events. A buy click posts a Bundle on
 * "OPEN_OUTFIT_STORE". A user click copies the user into a Girl and posts it on
 * "JS_JUMP_GIRL_PROFILE".
 */
package com.example.config.giftwall

import android.os.Bundle
import com.example.config.model.GiftWallUser
import com.example.config.model.Girl
import com.hwangjr.rxbus.RxBus
import app.constants.ArgKeys
import app.constants.CoupleItemKeys
import app.analytics.UserSession

class ItemClickListener : GiftWallAdapter.Listener {

    override fun onBuyClick() {
        val data = Bundle()
        data.putString(ArgKeys.argTriggerPage, UserSession.getUserId())
        data.putString(ArgKeys.argTabType, CoupleItemKeys.couple)
        RxBus.get().post("OPEN_OUTFIT_STORE", data)
    }

    override fun onUserClick(user: GiftWallUser) {
        // Missing account id, nickname or type become empty strings, while the avatar is passed
        // through as is.
        val girl = Girl(user.accountId ?: "", user.nickname ?: "")
        girl.udid = user.accountId ?: ""
        girl.avatar = user.avatar
        girl.nickname = user.nickname ?: ""
        girl.type = user.userType ?: ""
        RxBus.get().post("JS_JUMP_GIRL_PROFILE", girl)
    }
}
