package com.example.other.chat.detail

import com.example.config.CommonConfig
import com.example.config.ViewUtils
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import app.constants.EventKeys
import app.network.ApiProvider

internal class UnlockImageClickCallBack(private val msg: ChatItem, private val fragment: ChatFragment) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        // Only type 0 unlocks; any other type does nothing.
        if (type == 0) {
            msg.locale = fragment.girl?.getLocale() ?: ""
            val unlockModel = ConsumeLogModel()
            unlockModel.setGirlUdid(fragment.authorId)
            unlockModel.setGirlCountry(fragment.girl?.getLocale() ?: "")
            unlockModel.setCgLibrary(fragment.girl?.getCgLibrary() ?: "")
            // The position is sent as -1 when there is no presenter.
            ApiProvider.unlockMsgImage(
                CommonConfig.getInstance().channelId(),
                EventKeys.unlockMsgPhoto,
                fragment.presenter?.currentPosition() ?: -1,
                fragment.authorId,
                msg.id.toLong(),
                unlockModel
            )
            // The message is unlocked and shown locally without checking the unlock request's
            // outcome.
            fragment.updateLockedMsg(msg)
            fragment.showImageDetail(msg)
        }
    }
}
