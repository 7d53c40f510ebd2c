/*
 * Handles taps on recommended items in BackPackDialog's horizontal list. A tap looks up the Girl
 * at the tapped position and passes it to ViewUtils.prepareVideoCall with the dialog's activity.
 * When that calls back, openVideo logs the click and posts the chosen girl, the dialog's type and
 * the card id on RxBus under "OPEN_PLAY_VIDEO". It then asks the dialog's listener to dismiss. The
 * list, dialog and card are the same objects BackPackDialog used to build its adapter.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.View
import com.example.config.ViewUtils
import com.example.config.adapter.BackPackDialogAdapter
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AllCardList
import com.example.config.model.Girl
import com.hwangjr.rxbus.RxBus
import org.json.JSONObject
import app.constants.FreeOrDiscountKeys
import app.analytics.LogKeys
import app.analytics.UserSession

internal class RecommendClickListener(
    private val recommendList: ArrayList<Girl>,
    private val backPackDialog: BackPackDialog,
    private val cardList: AllCardList
) : BackPackDialogAdapter.BackPackDialogItemClickListener {
    override fun onItemClick(view: View, i: Int) {
        // i indexes the same list the adapter shows; an index outside it throws.
        val girl = recommendList[i]
        val activity = backPackDialog.activity
        // If the dialog has no activity, the tap does nothing.
        activity?.let {
            ViewUtils.prepareVideoCall(
                it,
                girl, "backpack_pop_video_call"
            ) { selectedGirl -> openVideo(cardList, recommendList, i, backPackDialog, selectedGirl!!) }
        }
    }

    private fun openVideo(
        cardList: AllCardList,
        recommendList: ArrayList<Girl>,
        position: Int,
        backPackDialog: BackPackDialog,
        girl: Girl
    ) {
        val params = JSONObject()
        try {
            params.put(LogKeys.actionKey(), "recommend list")
            params.put(LogKeys.elementTypeKey(), "BUTTON")
            params.put(LogKeys.jumpTypeKey(), "REDIRECT")
            params.put(LogKeys.cardIdKey(), cardList.id)
            // Both checks read the list entry but log values from girl. When both ids are
            // non-empty, udid overwrites authorId under the same key.
            if (!recommendList[position].authorId.isNullOrEmpty()) {
                params.put(LogKeys.getGirlIdKey(), girl.authorId)
            }
            if (!recommendList[position].udid.isNullOrEmpty()) {
                params.put(LogKeys.getGirlIdKey(), girl.udid)
            }
            params.put(LogKeys.localeKey(), girl.locale)
            params.put(LogKeys.typeKey(), backPackDialog.type)
            UiLogHandler.getInstance().reportEvent(
                SensorsLogSender.Events.click_discountcall_pop,
                params
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SensorLogReporter.setPreviousPageDefault(UserSession.getSourcePage())
        SensorLogReporter.setTriggerPageDefault(UserSession.currentPage())
        val bundle = Bundle()
        // The girl travels as a Serializable extra, so Girl must implement Serializable.
        bundle.putSerializable(FreeOrDiscountKeys.getFreeOrDiscountData(), girl)
        bundle.putString(FreeOrDiscountKeys.getFreeOrDiscountType(), backPackDialog.type)
        bundle.putInt(FreeOrDiscountKeys.getFreeOrDiscountId(), cardList.id)
        RxBus.get().post("OPEN_PLAY_VIDEO", bundle)
        // The dismiss comes after the post, using the same listener as the dialog's own buttons.
        backPackDialog.backPackOnClickListener?.onDismiss()
    }
}
