/*
 * Binds Girl rows with an avatar, a name, an optional love level and an assist state. A row shows
 * a live countdown only while its assist is unexpired and not yet assisted. Each timer is tracked
 * by adapter position and by view holder, so that rebinding either one cancels the old timer.
 * finishAllTimer is the only other place that cancels timers. The assist button's ratio can be
 * replaced through setRatio and is applied on the next bind.
 */
package com.example.other.assistGirl

import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.singleClick
import com.example.config.onSingleClick
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform

class AssistGirlAdapter(resId: Int, data: MutableList<Girl>?, var assistExtraRatio: Double? = 0.0) : BaseQuickAdapter<Girl, BaseViewHolder>(resId, data) {

    /**
     * Keyed by absoluteAdapterPosition at bind time, so a new timer for the same position cancels
     * its predecessor.
     */
    private val countDownTimers = mutableMapOf<Int, CountDownTimer?>()

    /**
     * Keyed by holder, so rebinding a recycled holder stops the timer still writing into its
     * views.
     */
    private val holderTimers = mutableMapOf<BaseViewHolder, CountDownTimer>()

    /**
     * 清除所有倒计时，释放资源
     */
    fun finishAllTimer() {
        for (timer in countDownTimers.values) {
            timer?.cancel()
        }
        countDownTimers.clear()
        holderTimers.clear()
    }

    fun setRatio(ratio: Double) {
        assistExtraRatio = ratio
    }

    override fun convert(holder: BaseViewHolder, item: Girl) {
        val position = holder.absoluteAdapterPosition
        // Cancelled first, otherwise an old timer keeps overwriting this row's countdown text with
        // another item's time.
        holderTimers.remove(holder)?.cancel()
        var avatar: String? = item.avatar
        // Uses the first avatarList entry's url only when avatar is null or empty and the list has
        // an entry. A null entry leaves avatar null.
        if (avatar.isNullOrEmpty() && !item.avatarList.isNullOrEmpty() && (item.avatarList?.size ?: 0) > 0){
            avatar = item.avatarList!![0]?.url
        }
        Glide.with(context)
            .load(CacheKeyGlideUrl(avatar))
            .transform(CircleCropTransform(context))
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round)
            .into(holder.getView<ImageView>(R.id.avatar_iv))
        holder.setText(R.id.name_tv, item.nickname)
        if (item.loveInfo != null) {
            holder.setVisible(com.example.other.R.id.love_info, true)
            holder.setText(R.id.level_tv, "Lv" + item.loveInfo?.loveLevel)
        } else {
            holder.setGone(com.example.other.R.id.love_info, true)
        }
        // A missing expire time counts as 0, which makes diff negative. For example, an expiry
        // 90,000 ms from now gives diff 90000, and the countdown starts there.
        var diff = (item.assistExpireTime ?: 0L) - System.currentTimeMillis()
        if (diff <= 0 && !item.isAssisted) {
            holder.setGone(com.example.other.R.id.assisted_button, true)
            holder.setGone(com.example.other.R.id.assist_count_down_tv, true)
            holder.setVisible(com.example.other.R.id.assist_button, true)
            // A ratio of 0.15 gives "+15% income". toInt truncates, so 0.159 also shows 15, and a
            // null ratio shows 0.
            holder.setText(com.example.other.R.id.assist_button, "+" + ((assistExtraRatio ?: 0.0) * 100).toInt() + "% income")
        } else {
            holder.setVisible(com.example.other.R.id.assisted_button, true)
            holder.setGone(com.example.other.R.id.assist_button, true)
            // An assisted row shows the assisted button without a countdown, whatever its expire
            // time.
            if (item.isAssisted) {
                holder.setGone(com.example.other.R.id.assist_count_down_tv, true)
            } else{
                holder.setVisible(com.example.other.R.id.assist_count_down_tv, true)
                countDownTimers[position]?.cancel()
                val timer = AssistCountDownTimer(diff, holder)
                timer.start()
                countDownTimers[position] = timer
                holderTimers[holder] = timer
            }
        }
        onSingleClick(holder.itemView) {
            setOnItemChildClick(it, holder.adapterPosition)
        }
        onSingleClick(holder.getView<TextView>(com.example.other.R.id.assist_button)) {
            setOnItemChildClick(it, holder.adapterPosition)
        }


    }
}
