/*
 * Renders the chat "more" feature entries, choosing icon, title and an income badge by feature
 * key, and runs a live countdown in the assist entry's title while that row is on screen. convert
 * sets the static look. onViewAttachedToWindow starts a one-second CountDownTimer that rewrites
 * the title, and stores it both in countDownMap under the adapter position and in the title view's
 * tag. onViewDetachedFromWindow cancels it through both. When a timer finishes, the row is rebound
 * and assistTimeFinishCallback fires.
 */
package com.example.config.adapter

import android.os.CountDownTimer
import android.widget.TextView
import app.constants.ChatFeatureKeys
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.singleClick
import com.example.config.model.ChatMoreFeature

class ChatMoreFeaturesAdapter(layoutResId : Int,list : MutableList<ChatMoreFeature>) : BaseQuickAdapter<ChatMoreFeature, BaseViewHolder>(layoutResId,list) {

    /**
     * Initialized from the constructor argument, the same reference handed to the base class.
     */
    var list: MutableList<ChatMoreFeature> = list

    /**
     * Fired from a timer's onFinish right after the row is asked to rebind; null means nobody is
     * listening.
     */
    var assistTimeFinishCallback:(()->Unit)? = null

    /**
     * Holds at most one timer per position, because attaching cancels any previous timer before
     * putting in a new one.
     */
    private val countDownMap = linkedMapOf<Int, CountDownTimer>()

    /**
     * Cancels the timer for a position and forgets it; a missing key does nothing.
     */
    private fun removeCountMap(position : Int) {
        if (countDownMap.containsKey(position)){
            countDownMap[position]?.cancel()
            countDownMap.remove(position)
        }
    }

    /**
     * The tag route stops the timer even if the holder's position has changed since the timer was
     * started, so the map lookup would miss.
     */
    private fun stopCountDown(countDown : TextView? , position : Int) {
        (countDown?.tag as? CountDownTimer)?.cancel()
        removeCountMap(position)
    }

    override fun convert(holder: BaseViewHolder, item: ChatMoreFeature) {
        when(item.feature){
            ChatFeatureKeys.assist -> {
                // A missing info or expire time gives 0 minus now, which is negative, so the
                // inactive branch runs.
                val millisU = (item.assistGirlInfo?.assistExpireTime ?: 0) - System.currentTimeMillis()
                if (item.assistGirlInfo != null && millisU > 0){
                    holder.setImageResource(R.id.item_image, R.drawable.icon_assisted_girl)
                    holder.setVisible(R.id.assist_income_tv, true)
                    // The ratio is shown as a whole percent, truncated: 0.155 becomes 15.5, then
                    // "+15%".
                    holder.setText(R.id.assist_income_tv, "+${
                        (item.assistGirlInfo?.assistRatio ?: 0.0).times(100).toInt()
                    }%")
                    holder.setText(R.id.item_title, AppContextHolder.appContext.resources.getString(R.string.chat_more_assist))
                } else {
                    holder.setImageResource(R.id.item_image, R.drawable.icon_more_assistgirl)
                    holder.setText(R.id.item_title, AppContextHolder.appContext.resources.getString(R.string.chat_more_assist))
                    holder.setVisible(R.id.assist_income_tv, false)
                }
            }
            ChatFeatureKeys.herWish -> {
                holder.setVisible(R.id.assist_income_tv, false)
                holder.setImageResource(R.id.item_image, R.drawable.icon_more_herwish)
                holder.setText(R.id.item_title, AppContextHolder.appContext.resources.getString(R.string.chat_more_her_wish))
            }
            // An unmatched feature leaves the views as they were last bound, since the when has no
            // else.
            ChatFeatureKeys.sms() -> {
                holder.setVisible(R.id.assist_income_tv, false)
                holder.setImageResource(R.id.item_image, R.drawable.icon_more_sms)
                holder.setText(R.id.item_title, AppContextHolder.appContext.resources.getString(R.string.chat_more_sms))
            }
        }

        // The listener reads adapterPosition at click time, so it reports the holder's current
        // position.
        holder.itemView?.singleClick {
            setOnItemClick(it, holder.adapterPosition)
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        val item = (getItem(position))
        val viewTitle = holder.getView<TextView>(R.id.item_title)
        if (item.feature == ChatFeatureKeys.assist) {
            // Only unexpired assist entries get a timer, and its ticks overwrite the title that
            // convert set.
            var millisU = (item.assistGirlInfo?.assistExpireTime ?: 0) - System.currentTimeMillis()
            if (millisU <= 0) return

            // Cap the countdown length
            if (millisU > TimeUtils.dayMillis){
                // For example, 30 hours remaining runs a timer of one day.
                millisU = TimeUtils.dayMillis.toLong()
            }
            // Cancels any earlier timer for this position; otherwise two timers would both write
            // into the title.
            countDownMap[position]?.cancel()
            countDownMap[position] = object : CountDownTimer(millisU, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    viewTitle.text = TimeUtils.formatClockUtc(millisUntilFinished)
                }

                override fun onFinish() {
                    // Uses the position at finish time, and the rebind shows the inactive look
                    // once the expiry has passed.
                    notifyItemChanged(holder.adapterPosition)
                    assistTimeFinishCallback?.invoke()
                }
            }.also {
                it.start()
            }
            // The tag lets stopCountDown reach this timer through the view.
            viewTitle.tag = countDownMap[position]
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val position = holder.adapterPosition
        // The position is read at detach time.
        stopCountDown(holder.getView(R.id.item_title), position)
    }
}
