/*
 * Handles a click from a ViewUtils balance prompt for a locked chat video. For type 0 it reports
 * the consumption to the server and marks the message unlocked in the owning ChatImageActivity. It
 * then shows the download button and resumes the player.
 */
package com.example.other

import android.view.View
import app.constants.EventKeys
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.ViewUtils
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel

class BuyEnoughCallback(private val msg: ChatItem,private val activity: ChatImageActivity) : ViewUtils.ClickCallBack {
    override fun enoughClick(type: Int) {
        // Only type 0 does anything; any other type is ignored.
        if (type==0){
            val model = ConsumeLogModel()
            model.girlUdid= msg.dbAuthorId.toString()
            model.girlCountry = msg.locale?:""
            model.cgLibrary = activity.girl?.cgLibrary?:""
            // The stored VIP level is passed as an Int, or as null when it is absent or not
            // numeric.
            ApiProvider.reportConsume(CommonConfig.getInstance().getVipLevel()?.toIntOrNull(),
                EventKeys.unlockMsgVideo,msg.chatId, msg.dbAuthorId.toString(),msg.id.toLong(),model)
            activity.updateLockedMsg(msg)
            activity.videoUnlock=true
            if (activity.videoUnlock){
                activity.binding?.ivDownload?.visibility=View.VISIBLE
            }else{
                activity.binding?.ivDownload?.visibility=View.GONE
            }
            activity.binding?.player?.onVideoResume()
        }
    }
}
