/*
 * Handles the confirm tap on the lucky box result dialog. When the response carries a free gift,
 * the first one is wrapped as a GiftModel with zero coins and a stock of one. That model goes to
 * the activity's send check, and a treasure chest send event is logged with the streamer's udid
 * and country. The dialog is dismissed in every case.
 */
package com.example.other.liveroom

import com.example.config.CommonConfig
import com.example.config.dialog.treasurebox.LuckyBoxResultDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.CommonResponseT
import com.example.config.model.LuckyBoxModel
import com.example.config.model.gift.GiftModel
import app.constants.CoinKeys

class LuckyBoxResultListener(
    private val response: CommonResponseT<LuckyBoxModel>,
    private val activity: LiveRoomActivity,
    private val dialog: LuckyBoxResultDialog?
) : LuckyBoxResultDialog.ClickListener {

    override fun onClick() {
        // A null data, a null list or an empty list skips straight to the dismiss.
        if (response.data?.freeGiftList?.isNotEmpty() == true
            && (response.data?.freeGiftList?.size ?: 0) > 0
        ) {
            val giftModel = response.data?.freeGiftList?.get(0)
            val model = GiftModel()
            model.coins = 0
            model.storeNum = 1
            model.name = giftModel?.name
            // A missing gift id becomes 0L. The costType on the next line marks the model as a
            // free gift.
            model.id = giftModel?.id ?: 0L
            model.costType = CoinKeys.freeGift
            activity.checkAvailableNumSendGift(model)
            // Missing streamer info is logged as empty strings.
            SensorLogReporter.logEvent(
                SensorsLogSender.Events.click_TreasureChest_sendGift,
                activity.enterLive?.streamerInfo?.udid ?: "",
                activity.enterLive?.streamerInfo?.country ?: "",
                "",
                CommonConfig.getInstance().channel,
                null
            )
        }
        dialog?.dismiss()
    }

}
