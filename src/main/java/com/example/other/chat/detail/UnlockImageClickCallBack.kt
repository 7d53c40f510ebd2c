/*
 * Click callback for a locked image message that acts only for type 0: it records the unlock with
 * the server and then shows the image.
 */
package com.example.other.chat.detail

import com.example.config.CommonConfig
import com.example.config.ViewUtils
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import app.constants.EventKeys
import app.network.ApiProvider

internal class UnlockImageClickCallBack(private val msg: ChatItem, private val fragment: ChatFragment) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        if (type == 0) {
            msg.locale = fragment.girl?.locale ?: ""
            val unlockModel = ConsumeLogModel()
            unlockModel.girlUdid = fragment.authorId
            unlockModel.girlCountry = fragment.girl?.locale ?: ""
            unlockModel.cgLibrary = fragment.girl?.cgLibrary ?: ""
            // The chat id falls back to -1 when there is no presenter, and the consume log's
            // country and cgLibrary are blank when girl is null.
            ApiProvider.unlockMsgImage(
                CommonConfig.getInstance().channelId(),
                EventKeys.unlockMsgPhoto,
                fragment.presenter?.getChatId() ?: -1,
                fragment.authorId,
                msg.id.toLong(),
                unlockModel
            )
            // The message is marked unlocked and opened straight after the call, with no result
            // checked here.
            fragment.updateLockedMsg(msg)
            fragment.showImageDetail(msg)
        }
    }
}
