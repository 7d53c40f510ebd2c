/*
 * Shows the lucky gift result dialog one second after a send, and skips it when no gift is given
 * or the host activity is gone by then.
 */
package com.example.config.dialog.gift.lucky

import androidx.fragment.app.FragmentActivity
import com.example.config.ThreadUtil
import com.example.config.model.gift.GiftModel

/**
 * Lucky Gift结果弹窗启动器
 */
object LuckyGiftResultLauncher {
    
    fun showResultDialogDelayed(activity: FragmentActivity?, giftModel: GiftModel?, totalRewardCoins: Int?) {
        giftModel ?: return
        ThreadUtil.runOnMainThreadDelayed({
            showResultDialog(activity, giftModel, totalRewardCoins)
        }, 1000L)
    }

    private fun showResultDialog(activity: FragmentActivity?, giftModel: GiftModel?, totalRewardCoins: Int?) {
        try {
            // A null coin total is passed as 0 and a null gift count as 1.
            activity?.let {
                // 创建弹窗，包含送礼数量
                val dialog = LuckyGiftResultDialog.create(
                    giftModel, 
                    totalRewardCoins ?: 0, 
                    giftModel?.giftNum ?: 1
                )
                // The activity is checked after the delay, since it may have finished during that
                // second; a null activity shows nothing.
                if (!it.isFinishing && !it.isDestroyed) {
                    dialog.show(it.supportFragmentManager, "LuckyGiftResultDialog")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
