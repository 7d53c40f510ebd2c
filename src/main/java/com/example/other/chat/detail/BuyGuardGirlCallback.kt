package com.example.other.chat.detail

import app.constants.StatusLabels
import com.example.config.BillingRepository
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.hwangjr.rxbus.RxBus

/**
 * The purchase result of the guard popup (which offers the first of the guard skus): once bought
 * the girl is guarded, the chat's love bar shows it and the other screens hear of it.
 */
internal class BuyGuardGirlCallback(
    private val girl: Girl,
    skuModels: List<SkuModel>,
    private val fragment: ChatFragment
) : BillingRepository.BuyCallBack {
    override fun buySuccess(type: Int) {
        girl.guardStatus = StatusLabels.getOpened()
        if (fragment.isAdded) fragment.showGuardGirl(girl)
        RxBus.get().post("UPDATE_FANS_CONTENTS_BUY_GUARD_SUCCESS", "")
    }
}
