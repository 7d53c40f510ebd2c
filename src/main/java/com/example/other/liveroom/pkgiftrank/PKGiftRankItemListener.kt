package com.example.other.liveroom.pkgiftrank

import com.example.config.model.Girl
import com.example.config.model.liveroom.PKTopUser
import com.hwangjr.rxbus.RxBus

/**
 * A tap on a supporter of the PK gift rank opens that user's profile, the same way the live gift
 * rank does; entries without an id do nothing.
 */
class PKGiftRankItemListener : PKGiftRankAdapter.OnUserClickListener {
    override fun onUserClick(user: PKTopUser) {
        val id = user.id ?: return
        val girl = Girl(id, user.avatar ?: "", user.nickname ?: "")
        girl.udid = id
        RxBus.get().post("JS_JUMP_GIRL_PROFILE", girl)
    }
}
