/*
 * Applies a count chosen in GiftChooseNumDialog to a lucky gift and sends it through
 * GiftPanDialog2.
 */
package com.example.config.dialog.gift

import com.example.config.CommonConfig
import com.example.config.dialog.gift.lucky.GiftChooseNumDialog
import com.example.config.model.gift.GiftModel
import app.constants.GiftSource

class LuckyGiftNumListener(private val dialog: GiftPanDialog2, private val model: GiftModel) : GiftChooseNumDialog.NumChangeListener {

    override fun onNumChanged(num: Int, configIndex: Int) {
        // An index past the end of the configured combo times uses the last entry, so configIndex
        // 4 with 3 entries takes entry 2. The dialog's combo time and gift count are set before
        // sendLuckyGift is called.
        if(configIndex < CommonConfig.AccountManager.getInstance().getLuckyComboTimes().size){
            dialog.luckyComboTime = CommonConfig.AccountManager.getInstance().getLuckyComboTimes()[configIndex]
        }else{
            dialog.luckyComboTime = CommonConfig.AccountManager.getInstance().getLuckyComboTimes()[CommonConfig.AccountManager.getInstance().getLuckyComboTimes().size - 1]
        }
        dialog.luckyGiftNum = num
        dialog.setChooseLuckyGift(model)
        dialog.getChooseLuckyGift()?.giftSource = GiftSource.luckySource
        model.luckyComboTime = dialog.luckyComboTime
        dialog.sendLuckyGift(model, num)
    }
}
