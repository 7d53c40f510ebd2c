/*
 * Drives the one-second countdown on a lucky-box row: each tick rewrites the row's time text and
 * stores the remaining milliseconds in the adapter's currentLeftTime map, keyed by box id or by
 * holder position when the id is null. While this row is the adapter's selected one, each tick
 * also pushes the value to the account manager.
 */
package com.example.other.liveroom.luckybox

import android.os.CountDownTimer
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CommonConfig
import com.example.config.TimeUtils
import com.example.config.model.liveroom.LuckyBox
import com.example.other.R

class CountdownBoxTimer(
    private val holder: BaseViewHolder, private val adapter: LuckyBoxAdapter,
    private val box: LuckyBox,
    leftTime: Long) :
    CountDownTimer(leftTime, 1000) {

    override fun onTick(time: Long) {
        holder.setText(R.id.time_tv, TimeUtils.formatMinuteSecond(time))
        adapter.currentLeftTime[box.id ?: holder.bindingAdapterPosition] = time
        if (adapter.selectPos == holder.bindingAdapterPosition) {
            CommonConfig.AccountManager.getInstance().setLuckyBoxLeftTime(time)
        }
    }

    override fun onFinish() {

    }

}
