package com.example.other.chat.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.luckygift.dialog.LuckyGiftReceiveDialog
import com.example.config.model.gift.GiftModel
import com.tencent.bugly.crashreport.CrashReport

/**
 * When a big lucky gift's animation ends, the gifts it turned into are shown in a
 * LuckyGiftReceiveDialog over the screen that played it ([host]: an activity or a fragment). The
 * chat, the live call and the PK call screens share it; the PK call passes the gift's message
 * along too.
 */
class GiftAnimListener(
    private val model: GiftModel,
    private val host: Any
) : GiftAnimDialog.CompleteListener {

    constructor(model: GiftModel, message: Any?, host: Any) : this(model, host)

    override fun onComplete() {
        val manager: FragmentManager = when (host) {
            is Fragment -> if (host.isAdded) host.childFragmentManager else return
            is FragmentActivity -> if (!host.isFinishing && !host.isDestroyed) host.supportFragmentManager else return
            else -> return
        }
        val won = ArrayList(GiftModel.getRealLuckyGiftList(model.realLuckyGiftIds) ?: emptyList())
        if (won.isEmpty()) return
        try {
            LuckyGiftReceiveDialog.create(won, model.name, won.sumOf { it.coins })
                .show(manager, "LuckyGiftReceiveDialog GiftAnimListener")
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
        }
    }
}
