/*
 * Lists lucky boxes with a live countdown per row, keeping two maps keyed by box id, or by adapter
 * position when the id is null. The timers map holds the running CountdownBoxTimer for each key,
 * and the currentLeftTime map holds the last ticked milliseconds that those timers write back.
 * convert starts a timer for each bound box whose drawTime is still ahead. A row click records the
 * selected position and copies that row's remaining time to the account manager before passing the
 * click on. addAll and removeAll cancel every timer and clear both maps before changing the data,
 * while removeItem cancels only the removed box's timer.
 */
package com.example.other.liveroom.luckybox

import android.annotation.SuppressLint
import android.os.CountDownTimer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CommonConfig
import com.example.config.model.liveroom.LuckyBox
import com.example.config.singleClick
import com.example.other.R

class LuckyBoxAdapter(resId: Int, data: List<LuckyBox>) :
    BaseQuickAdapter<LuckyBox, BaseViewHolder>(resId, data.toMutableList()) {
    /**
     * Uses the same keys as currentLeftTime, so convert can cancel the earlier timer for a key
     * when the row is bound again.
     */
    private var timers = HashMap<Int, CountDownTimer>()
    var currentLeftTime = HashMap<Int, Long>()
    /**
     * Adapter position of the last clicked row, which CountdownBoxTimer.onTick checks before
     * forwarding ticks. It starts at 0, so the first row counts as selected before any click.
     */
    var selectPos: Int = 0

    @SuppressLint("NotifyDataSetChanged")
    fun addAll(items: List<LuckyBox>?) {
        if (items != null) {
            releaseTimer()
            data.clear()
            data.addAll(items)
            notifyDataSetChanged()
        }
    }

    /**
     * If a box with the same id is already in the list, the return leaves without adding it, so
     * this path never inserts a duplicate id.
     */
    fun addItem(item: LuckyBox?) {
        data?.run {
            item?.run {
                forEach {
                    if (it.id == item.id) return
                }
                add(item)
                notifyItemInserted(data.size - 1)
            }
        }
    }

    /**
     * Linear scan that returns the first box with a matching id, or null if none matches; a null
     * boxId matches a box whose id is null.
     */
    fun getItem(boxId: Int?) : LuckyBox? {
        data?.forEach{
            if (it.id == boxId){
                return it
            }
        }
        return null
    }

    fun releaseTimer(){
        timers.values.forEach {
            it?.cancel()
        }
        timers.clear()
        currentLeftTime.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeAll() {
        releaseTimer()
        data.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeItem(boxId: Int?) {
        try {
            boxId?.run {
                data.forEachIndexed { index, luckyBox ->
                    if (boxId == luckyBox.id) {
                        if (index < data.size && index >= 0) {
                            timers[boxId]?.cancel()
                            // The left time is set to 0 rather than removed, so a later lookup for
                            // this key reads 0.
                            currentLeftTime[boxId] = 0
                            data.removeAt(index)
                            notifyItemRemoved(index)
                        }
                        // Returning right after the first match means the list is not iterated any
                        // further once an element has been removed from it.
                        return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateJoined(boxId: Int?){
        try {
            boxId?.run {
                data.forEachIndexed { index, luckyBox ->
                    if (boxId == luckyBox.id) {
                        if (index < data.size && index >= 0) {
                            data[index].joined = true
                            notifyItemChanged(index)
                        }
                        return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun convert(holder: BaseViewHolder, item: LuckyBox) {
        // Cancel any timer already kept under this key, and any timer still driving this holder,
        // first, so a rebind never leaves two timers writing the same text view.
        val timer = timers[item.id ?: holder.bindingAdapterPosition]
        timer?.cancel()
        (holder.itemView.getTag(R.id.time_tv) as? CountDownTimer)?.cancel()
        // A missing drawTime counts as 0, so such a box, like one whose draw time has passed,
        // shows 00:00 and gets no timer. For example, a drawTime 90 000 ms ahead starts a
        // 90-second timer that ticks once per second.
        if ((item.drawTime ?: 0) < System.currentTimeMillis()) {
            holder.setText(R.id.time_tv, "00:00")
        } else {
            val timeLeft = (item.drawTime ?: 0) - System.currentTimeMillis()
            val newTimer = CountdownBoxTimer(holder, this, item, timeLeft)
            newTimer.start()
            // The tag ties the timer to the reused view, so the next bind of this holder can
            // cancel it even when the new item has a different key.
            holder.itemView.setTag(R.id.time_tv, newTimer)
            timers[item.id ?: holder.bindingAdapterPosition] = newTimer
        }
        holder.itemView.singleClick {
            // The position is read at click time, not at bind time, so it still holds if rows have
            // moved since the bind.
            selectPos = holder.bindingAdapterPosition
            CommonConfig.AccountManager.getInstance().setLuckyBoxLeftTime(
                currentLeftTime[item.id ?: holder.bindingAdapterPosition] ?: 0
            )
            setOnItemChildClick(it, holder.bindingAdapterPosition)
        }
    }
}
