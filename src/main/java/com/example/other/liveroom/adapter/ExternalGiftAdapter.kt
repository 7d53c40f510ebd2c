/*
 * Backs a gift grid on BaseQuickAdapter, showing each gift's image, price or "Free" label, stock
 * count and fire badge. A free-ticket gift gets a FreeTicketTimer that counts down in the price
 * text when the room's ticket info has nextAvailable true. Timers are kept per adapter position in
 * timers and are cancelled when that row rebinds to another state or the ticket is removed. List
 * diffs go through MyDiffCallback, which sends the onlyCount payload when only storeNum changed,
 * so the payload convert overload redraws just the count.
 */
package com.example.other.liveroom.adapter

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.constants.CountActionKeys
import app.constants.CountModeKeys
import app.constants.GiftTypeKeys
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.model.gift.GiftModel

class ExternalGiftAdapter(layoutResId: Int, data: MutableList<GiftModel>?, var listener: GiftCountdownListener?) :
    BaseQuickAdapter<GiftModel, BaseViewHolder>(layoutResId, data) {

    init {
        // Set once at construction so lists submitted through the base adapter are diffed with
        // MyDiffCallback.
        setDiffCallback(MyDiffCallback())
    }

    //region 免费票本地倒计时时独有的参数
    private var timers= HashMap<Int, CountDownTimer?>()
    //endregion


    override fun convert(holder: BaseViewHolder, item: GiftModel, payloads: List<Any>) {
        // A payload list containing onlyCount updates only the count label and returns before the
        // full bind; an empty list or any other payload falls through to the full bind.
        if (payloads.isNotEmpty()) {
            for (load in payloads) {
                if (load == CountModeKeys.onlyCount) {
                    holder.setVisible(R.id.count_tv, item.storeNum > 0)
                    holder.setText(R.id.count_tv, "${item.storeNum}")
                    return
                }
            }
        }
        super.convert(holder, item, payloads)
    }

    override fun convert(holder: BaseViewHolder, item: GiftModel) {

        GiftImageLoader.loadGiftImage(item, holder.getView(R.id.gift_iv))

        when (item.giftType) {
            GiftTypeKeys.freeTicketType -> {
                holder.getView<ImageView>(R.id.coins_iv).visibility = View.GONE

                CommonConfig.getInstance().liveRoomData()?.let {
                    if (it.freeTicketInfoBean != null) {
                        val nextAbleValue = it.freeTicketInfoBean!!.nextAvailable
                        if (nextAbleValue == true) {
                            // Cancels the timer left at this position by an earlier bind before
                            // starting a new one, so two timers do not write into the same row.
                            timers[holder.bindingAdapterPosition]?.cancel()
                            // Refresh period in seconds from room status data, defaulting to 120
                            // when missing; 120 gives a 120000 ms countdown.
                            val freeTicketRefeashTime =
                                CommonConfig.getInstance().getRoomStatusData()?.liveFreeTicketRefreshSeconds ?: 120
                            //开启定时器倒计时
                            val timer =
                                FreeTicketTimer(
                                    holder,
                                    this,
                                    freeTicketRefeashTime * 1000L
                                )
                            timer.start()
                            // Keyed by the holder's current adapter position, which is how
                            // releaseTimers and handleFreeTicket find it later.
                            timers[holder.bindingAdapterPosition] = timer

                        } else {
                            //显示Free
                            timers[holder.bindingAdapterPosition]?.cancel()
                            timers[holder.bindingAdapterPosition] = null
                            holder.setText(R.id.coins_tv, "Free")

                        }
                    }

                }
                // Covers both missing room data and missing ticket info: in either case no
                // countdown runs and the label reads Free.
                if (CommonConfig.getInstance().liveRoomData()?.freeTicketInfoBean == null) {
                    // 没有免费票数据 显示Free
                    timers[holder.bindingAdapterPosition]?.cancel()
                    timers[holder.bindingAdapterPosition] = null
                    holder.setText(R.id.coins_tv, "Free")
                }

            }

            else -> {

                // Non-ticket gifts never count down, so a timer left from a ticket previously
                // bound at this position is stopped and cleared.
                timers[holder.bindingAdapterPosition]?.cancel()
                timers[holder.bindingAdapterPosition] = null
                if (item.giftType == GiftTypeKeys.followType) {
                    holder.getView<ImageView>(R.id.coins_iv).visibility = View.GONE
                    holder.setText(R.id.coins_tv, "Free")
                } else {
                    holder.getView<ImageView>(R.id.coins_iv).visibility = View.VISIBLE
                    holder.setText(R.id.coins_tv, item.coins.toString())
                }
            }
        }
        // The count label is hidden when storeNum is zero or below.
        holder.setVisible(R.id.count_tv, item.storeNum > 0)
        holder.setText(R.id.count_tv, "${item.storeNum}")

        holder.setVisible(R.id.iv_fire, item.showFire)

    }

    class MyDiffCallback : DiffUtil.ItemCallback<GiftModel>() {

        /**
         * Rows are matched by gift id; contents compare only name, storeNum, coins and showFire,
         * so changes to other fields do not trigger a rebind.
         */
        override fun areItemsTheSame(oldItem: GiftModel, newItem: GiftModel): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: GiftModel, newItem: GiftModel): Boolean {
            return oldItem.name == newItem.name && oldItem.storeNum == newItem.storeNum &&
                oldItem.coins == newItem.coins && oldItem.showFire == newItem.showFire
        }

        /**
         * Returns onlyCount when storeNum is the only difference among the compared fields; e.g.
         * storeNum 3 to 2 with the same name, coins and showFire gives onlyCount, while a coin
         * change gives null and a full bind.
         */
        override fun getChangePayload(oldItem: GiftModel, newItem: GiftModel): Any? {
            return if (oldItem.storeNum != newItem.storeNum && oldItem.name == newItem.name &&
                oldItem.coins == newItem.coins && oldItem.showFire == newItem.showFire) {
                CountModeKeys.onlyCount
            } else {
                null
            }
        }
    }

    /**
     * Removing a free-ticket gift cancels every timer in the map, not only the one at pos; a pos
     * at or past the end does nothing, and exceptions are printed instead of thrown.
     */
    fun removeItem(pos: Int) {
        try{
            if (pos < data.size) {
                val giftModel = data[pos]
                if (giftModel.giftType == GiftTypeKeys.freeTicketType) {
                    releaseTimers()
                }
                data.removeAt(pos)
                notifyItemRemoved(pos)
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * An index at or past the end is clamped to data.size, so the gift is appended; e.g. index 9
     * on a 4-item list inserts at 4.
     */
    fun insertItem(giftModel: GiftModel, index: Int) {
        var pos = index
        if (data.size <= pos) {
            pos = data.size
        }
        data.add(pos, giftModel)
        notifyItemInserted(pos)
    }

    /**
     * Out-of-range indexes are ignored; a valid one replaces the item and triggers a full rebind
     * with no payload.
     */
    fun updateItem(giftModel: GiftModel, index: Int) {
        if (index < data.size && index >= 0) {
            data[index] = giftModel
            notifyItemChanged(index)
        }
    }


    /**
     * Cancels every stored timer but leaves the map entries in place.
     */
    fun releaseTimers() {
        timers.entries.forEach {
            val timer = it.value
            timer?.cancel()
        }
    }

    /**
     * Walks the list with an explicit iterator so free-ticket items can be removed mid-loop.
     * remove cancels that row's timer, drops the item and notifies removal; count sets storeNum to
     * count, or when count is null decrements it with a floor of zero, then sends onlyCount so
     * only the label redraws. Other statuses change nothing.
     */
    fun handleFreeTicket(handleStatus: String, count: Int? = null) {
        if (data == null) return
        val mutIt = data.iterator()
        while (mutIt.hasNext()) {
            val item = mutIt.next()
            // Position is looked up before any removal in this iteration and is used for both the
            // timer key and the notification.
            val index = data.indexOf(item)
            if (item.giftType == GiftTypeKeys.freeTicketType) {
                when (handleStatus) {
                    CountActionKeys.remove -> {
                        val timer = timers[index]
                        timer?.cancel()
                        timers[index] = null
                        mutIt.remove()
                        notifyItemRemoved(index)
                    }

                    CountActionKeys.count -> {
                        if (count != null) {
                            item.storeNum = count
                        } else {
                            item.storeNum = item.storeNum - 1
                            if (item.storeNum < 0) {
                                item.storeNum = 0
                            }
                        }
                        notifyItemChanged(index, CountModeKeys.onlyCount)
                    }
                }
            }
        }
    }

    /**
     * Called by FreeTicketTimer when a countdown reaches zero.
     */
    interface GiftCountdownListener {

        fun onCountdownFinished()
    }
}
