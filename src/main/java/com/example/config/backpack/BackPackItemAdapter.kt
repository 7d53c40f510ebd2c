/*
 * Adapts a list of backpack cards to a RecyclerView, choosing one of five layouts by card type and
 * filling the title, the quantity icon, type-specific texts and, for the invalid-props list, a
 * used or expired stamp. Holders capture the adapter's list and listener when created and forward
 * button clicks through OnBackPackItemClickListener. Expiry text is set when a view is attached,
 * not when it is bound. Items with under a day left get a CardCountDownTimer, stored both in
 * countDownMap by position and in the content view's tag. That timer is cancelled on detach, on
 * deletion or through releaseCountDown. setData diffs equal-sized lists off the main thread and
 * installs the result back on it.
 */
package com.example.config.backpack

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.config.AppManager
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.backpack.diffcallback.BackpackItemDiffCallBack
import com.example.config.model.AllCardList
import com.example.config.singleClick
import app.constants.BackpackMessages
import app.constants.CardTypes
import app.constants.CouponStates

/**
 * type is compared with BackpackMessages.invalidProps in onBindViewHolder: that value shows used
 * or expired stamps with the button hidden, and any other value shows active cards with the
 * button.
 */
class BackPackItemAdapter(var type: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Data source (internal mutable list)
    // 数据源
    internal var datas: ArrayList<AllCardList> = ArrayList()
    
    // Item click listener
    // 点击事件回调
    private var listener: OnBackPackItemClickListener? = null

    /**
     * View type codes returned by getItemViewType. 0 stands for an unrecognised card type, which
     * onCreateViewHolder inflates with the free layout.
     */
    private val ITEM_FREE_CALLS = 1
    private val ITEM_DISCOUNT_CALLS = 2
    private val ITEM_COUPON = 3
    private val ITEM_EXTRACOINS = 4
    private val ITEM_VIP = 5

    // ==================== State Handling & Countdown ====================
    // 状态处理与倒计时管理
    // UI Logic:
    // 1. If BackpackMessages.invalidProps, show used/expired cards.
    // 2. Show countdown, recalc based on timestamp when scrolling.
    // UI 逻辑：
    // 1. 如果 type 为 invalidProps，显示已使用/过期卡片。
    // 2. 如果是有效期限(预期时间和当前时间)小于一天，需要显示倒计时，当列表滑动时重新计算时间。

    // ViewHolder for displaying card info
    // 卡片显示 ViewHolder
    inner class BackPackItemViewHolder(view: View, type: Int, listener: OnBackPackItemClickListener?, datas: ArrayList<AllCardList>) : RecyclerView.ViewHolder(view) {

        /**
         * A view stays null when its layout lacks that id or the type branch below does not look
         * it up, so every use is null-checked.
         */
        var item_title: TextView? = null
        var item_content: TextView? = null
        var item_question: ImageView? = null
        var item_used: ImageView? = null
        var item_btn: TextView? = null
        var item_num: ImageView? = null
        var item_describe: TextView? = null
        var item_unit: TextView? = null
        var item_coins: TextView? = null

        init {
            item_title = view.findViewById(R.id.item_title)
            item_content = view.findViewById(R.id.item_content)
            item_question = view.findViewById(R.id.item_question)
            item_used = view.findViewById(R.id.item_used)
            item_btn = view.findViewById(R.id.item_btn)
            item_num = view.findViewById(R.id.item_num)
            // Assigning specific views based on type
            if (type == ITEM_COUPON) {
                item_describe = view.findViewById(R.id.item_describe)
                item_unit = view.findViewById(R.id.item_unit)
            } else if (type == ITEM_DISCOUNT_CALLS) {
                item_describe = view.findViewById(R.id.item_describe)
                item_coins = view.findViewById(R.id.item_coins)
            } else if (type == ITEM_EXTRACOINS) {
                item_coins = view.findViewById(R.id.item_coins)
            } else if (type == ITEM_VIP) {
                item_coins = view.findViewById(R.id.item_coins)
            }
            // CTA Button Handling
            // 按钮点击处理
            if (item_question != null) {
                // adapterPosition is read at click time and can be -1 or past the end after a
                // removal, hence the bounds check before indexing datas.
                item_question?.singleClick {
                    if (adapterPosition in datas.indices) listener?.onItemClick(it, datas[adapterPosition])
                }
            }
            if (item_btn != null) {
                item_btn?.singleClick {
                    if (adapterPosition in datas.indices) listener?.onItemClick(it, datas[adapterPosition])
                }
            }
        }
    }

    // ==================== Callback Interface ====================
    // Interface to pass item clicks to the caller
    // 定义接口，将点击事件传递给调用方
    interface OnBackPackItemClickListener {
        fun onItemClick(v: View, card: AllCardList)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    /**
     * Maps cardType to a view type code. An empty list, an out-of-range position or an unknown
     * card type all give 0.
     */
    override fun getItemViewType(position: Int): Int {
        if (datas != null && !datas.isEmpty() && datas.size > position) {
            if (datas[position].cardType == CardTypes.free) {
                return ITEM_FREE_CALLS
            } else if (datas[position].cardType == CardTypes.discount) {
                return ITEM_DISCOUNT_CALLS
            } else if (datas[position].cardType == CardTypes.coupon) {
                return ITEM_COUPON
            } else if (datas[position].cardType == CardTypes.extraCoins) {
                return ITEM_EXTRACOINS
            } else if (datas[position].cardType == CardTypes.vip) {
                return ITEM_VIP
            }
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1: BackPackItemViewHolder = holder as BackPackItemViewHolder
        val list: AllCardList = datas[position]

        // Only the invalid-props list shows the stamp and hides the button. INVISIBLE keeps the
        // button's space in the layout, and a card whose status is neither used nor expired gets
        // no stamp image loaded.
        if (type != null && type!!.isNotEmpty() && type == BackpackMessages.invalidProps) {
            // Disable button and show status for used/expired cards
            // 设置按钮不可见，显示已使用/已过期标签
            if (holder1.item_used != null) holder1.item_used?.visibility = View.VISIBLE
            if (holder1.item_btn != null) holder1.item_btn?.visibility = View.INVISIBLE
            if (list.cardStatus == CouponStates.used) { // Used
                // Load "USED" image from drawable
                ImageLoader2.with(AppManager.appContext)
                    .asBitmap()
                    .load(R.drawable.back_pack_used)
                    .into(UsedStatusImageTarget(holder))
            } else if (list.cardStatus == CouponStates.expired) { // Expired
                // Load "EXPIRED" image
                ImageLoader2.with(AppManager.appContext)
                    .asBitmap()
                    .load(R.drawable.back_pack_expired)
                    .into(ExpiredStatusImageTarget(holder))
            }
        } else {
            // Both visibilities are set on every bind, so the result does not depend on what a
            // reused holder showed before.
            if (holder1.item_used != null) holder1.item_used?.visibility = View.GONE
            if (holder1.item_btn != null) holder1.item_btn?.visibility = View.VISIBLE
        }

        // Bind Texts
        if (holder1.item_title != null) holder1.item_title?.setText(list.cardName)

        // Bind Number (One-time or Unlimited)
        if (holder1.item_num != null) {
            // The one-time icon is set first, and only discount cards below may switch it to
            // unlimited. This keeps a reused holder from carrying over an earlier icon.
            holder1.item_num?.setImageResource(R.drawable.backpack_onetime)
        }

        // Bind Specifics
        if (list.cardType == CardTypes.discount) {
            // The discount line shows only for values 1 to 99. For example, 80 is passed as "80"
            // into backpack_dialog_tv5, while 0 or 100 hides the line.
            if (list.configDetail.discount >= 1 && list.configDetail.discount < 100) {
                if (holder1.item_describe != null) {
                    holder1.item_describe?.visibility = View.VISIBLE
                    holder1.item_describe?.text = AppManager.appContext.resources.getString(R.string.backpack_dialog_tv5, list.configDetail.discount.toString())
                }
            } else {
                if (holder1.item_describe != null) holder1.item_describe?.visibility = View.GONE
            }

            // A discountLimitNum of -1 selects the unlimited icon. Any other value, including 0,
            // shows one-time.
            if (list.configDetail.discountLimitNum == -1) {
                holder1.item_num?.setImageResource(R.drawable.backpack_unlimited)
            } else {
                holder1.item_num?.setImageResource(R.drawable.backpack_onetime)
            }

            if (holder1.item_coins != null) holder1.item_coins?.text = AppManager.appContext.resources.getString(R.string.backpack_dialog_tv9, list.configDetail.discountedCoinsPerMin.toString())
        }

        // Extra-coins and VIP cards get fixed strings that carry no card-specific values.
        if (list.cardType == CardTypes.extraCoins) {
            if (holder1.item_coins != null) holder1.item_coins?.text = AppManager.appContext.resources.getString(R.string.backpack_dialog_tv10)
        }
        if (list.cardType == CardTypes.vip) {
            if (holder1.item_coins != null) holder1.item_coins?.text = AppManager.appContext.resources.getString(R.string.backpack_dialog_tv11)
        }

    }

    /**
     * Inflates the layout for the view type and passes the same code to the holder so it looks up
     * the matching optional views. Code 0 falls back to the free layout and the free lookups.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_FREE_CALLS) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_backpack_item_free, parent, false)
            return BackPackItemViewHolder(view, ITEM_FREE_CALLS, listener,datas)
        }
        else if (viewType == ITEM_DISCOUNT_CALLS) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_backpack_item_discount, parent, false)
            return BackPackItemViewHolder(view, ITEM_DISCOUNT_CALLS, listener,datas)
        }
        else if (viewType == ITEM_COUPON) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_backpack_item_coupon, parent, false)
            return BackPackItemViewHolder(view, ITEM_COUPON, listener,datas)
        }
        else if (viewType == ITEM_EXTRACOINS) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_backpack_item_extracoins, parent, false)
            return BackPackItemViewHolder(view, ITEM_EXTRACOINS, listener,datas)
        }
        else if (viewType == ITEM_VIP) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_backpack_item_vip, parent, false)
            return BackPackItemViewHolder(view, ITEM_VIP, listener,datas)
        }
        val viewDef: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_backpack_item_free, parent, false)
        return BackPackItemViewHolder(viewDef, ITEM_FREE_CALLS, listener,datas)
    }

    // ==================== View Attach/Detach (Countdown) ====================
    // 界面附着/分离 (倒计时处理)
    // Using a map to track timers for each position efficiently
    // 使用 Map 高效跟踪每个位置的定时器
    private val countDownMap = ArrayMap<Int, CountDownTimer>()

    /**
     * Remaining time is expiredTime minus the item's currentTime field, not the device clock.
     * Example: 3,600,000 ms is within the 86,400,000 ms day, so a one-hour countdown starts. A gap
     * of exactly 0 also starts one, while a negative gap or one of a day or more shows the
     * formatted expiry date instead.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val holder1: BackPackItemViewHolder = holder as BackPackItemViewHolder
        val adapterPosition = holder1.adapterPosition

        // The position can be -1 for a holder no longer tied to an item, so it is range-checked
        // before indexing.
        if (adapterPosition >= 0 && adapterPosition < itemCount) {
            if (datas[adapterPosition].expiredTime - datas[adapterPosition].currentTime >= 0
                && datas[adapterPosition].expiredTime - datas[adapterPosition].currentTime < 24 * 60 * 60 * 1000) {
                holder1.item_content?.let { startCountDown(it, adapterPosition, datas[adapterPosition].expiredTime - datas[adapterPosition].currentTime) }
            } else {
                holder1.item_content?.text = AppManager.appContext.resources.getString(R.string.backpack_dialog_tv3,
                    TimeUtils.formatDateTimeSeconds(datas[adapterPosition].expiredTime)
                )
            }
        }
    }

    /**
     * Stops the row's timer when the view leaves the window so off-screen rows do not keep
     * ticking. With a valid position the map entry is dropped too; otherwise only the timer kept
     * in the view's tag can be reached.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val holder1: BackPackItemViewHolder = holder as BackPackItemViewHolder
        val adapterPosition = holder1.adapterPosition

        if (adapterPosition >= 0 && adapterPosition < itemCount) {
            holder1.item_content?.let { stopCountDown(it, adapterPosition) }
        } else {
            (holder1.item_content?.tag as? CountDownTimer)?.cancel()
        }
    }

    // Release all CountDownTimers
    // 释放所有 CountDownTimer
    fun releaseCountDown() {
        // Cancels every timer in the map and empties it. Timers start again only when a view is
        // next attached.
        for ((key, value) in countDownMap) {
            value?.cancel()
        }
        countDownMap.clear()
    }

    // Helper to start countdown
    // 辅助方法：开始倒计时
    private fun startCountDown(countDown: TextView?, position: Int, time: Long) {
        // Any timer already running for this position is cancelled first so two timers never write
        // to the same row. The new timer is kept both by position, for removal by position, and in
        // the view's tag, for lookup once the position is no longer valid.
        val existingTimer = countDownMap[position]
        existingTimer?.cancel()  // Cancel existing timer before starting new one
        val countDownTimer = CardCountDownTimer(time, countDown, this, position)
        countDownMap[position] = countDownTimer
        countDownTimer.start()
        countDown?.tag = countDownTimer
    }

    // Helper to stop specific countdown
    // 辅助方法：停止特定倒计时
    private fun stopCountDown(countDown: TextView?, position: Int) {
        // Cancels the timer held in the view's tag, then the timer registered for the position,
        // and drops that map entry.
        val timer = countDown?.tag as? CountDownTimer  // Retrieve stored timer safely
        timer?.cancel()
        removeCountMap(position)
    }

    /**
     * Cancels before removing, so no timer leaves the map while it is still running. Positions
     * with no entry are ignored.
     */
    private fun removeCountMap(position: Int) {
        if (countDownMap.containsKey(position)) {
            val timer = countDownMap[position]
            timer?.cancel()
            countDownMap.remove(position)
        }
    }

    // ==================== Data Updates ====================
    // 数据更新方法

    // Full list update with DiffUtil for performance (calculates difference in background)
    // 全量列表更新 (使用 DiffUtil 进行性能优化，在后台线程计算差异)
    fun setData(list: ArrayList<AllCardList>) {
        // Only equal, non-empty sizes take the diff path. For example, replacing 3 items with 4,
        // or filling an empty list, swaps the contents and refreshes everything at once.
        if (datas != null && !datas.isEmpty() && !list.isEmpty() && datas.size == list.size) {
            // The snapshot gives the background diff a list that main-thread changes cannot alter
            // while the diff runs.
            val oldList = ArrayList(datas)
            ThreadUtil.runOnPoolThread(Runnable {
                // 使用DiffUtil进行差分更新 (自动计算新旧数据差异)
                val changedResult = DiffUtil.calculateDiff(BackpackItemDiffCallBack(oldList, list))
                ThreadUtil.runOnMainThread(Runnable {
                    // If datas changed while the diff ran, for example through another setData or
                    // deleteData, the computed moves no longer describe it, so a full refresh is
                    // used instead. Either way, the new list is installed before notifying.
                    val unchanged = datas == oldList
                    datas.clear()
                    datas.addAll(list)
                    if (unchanged) changedResult.dispatchUpdatesTo(this) else notifyDataSetChanged() // 应用差异到Adapter
                })
            })
        } else {
            datas.clear()
            datas.addAll(list)
            notifyDataSetChanged()
        }
    }

    // Delete item and notify range
    // 删除项并通知范围变化
    fun deleteData(id: Int) {
        // Removes only the first card with a matching id. With no match, nothing changes.
        if (!datas.isEmpty()) {
            val size = datas.size
            for (i in 0 until size) {
                if (datas[i].id == id) {
                    datas.removeAt(i)
                    // Drops the timer registered under the removed position.
                    removeCountMap(i)
                    notifyItemRemoved(i)
                    // Rebinds the items that shifted up. With 5 items and i = 1, 4 remain and
                    // positions 1 to 3 are refreshed. Removing the last item gives 0 and skips the
                    // call.
                    val index = datas.size - i
                    if (index > 0) {
                        notifyItemRangeChanged(i, index)
                    }
                    // The break is also required because the loop bound was taken before removal
                    // and would otherwise index past the shortened list.
                    break
                }
            }
        }
    }

    /**
     * Affects only holders created after this call; see listener.
     */
    fun setOnBackPackItemClickListener(listener: OnBackPackItemClickListener) {
        this.listener = listener
    }
}
