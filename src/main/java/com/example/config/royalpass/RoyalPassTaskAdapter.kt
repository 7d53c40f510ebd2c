/*
 * Shows a list of task groups, each with a title, a nested list of its tasks handed to a
 * RoyalPassTaskItemAdapter, and a countdown to the group's end time. Each countdown timer is
 * tracked in two places: in countDownMap, keyed by adapter position, and in the tag of the
 * TextView it writes to. This lets a recycled view cancel a timer that was started for a different
 * row. Timers start on bind, restart on attach with a freshly computed remaining time, and stop on
 * detach. releaseCountDown cancels everything held in the map.
 */
package com.example.config.royalpass

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.DensityUtils
import com.example.config.databinding.LayoutRoyalPassTaskItemBinding
import com.example.config.model.PassTaskModel
import java.util.concurrent.TimeUnit

class RoyalPassTaskAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var data: ArrayList<PassTaskModel> = ArrayList()

    /**
     * Live timers keyed by adapter position. An entry is replaced when the same position starts
     * again and removed when it stops.
     */
    private val countDownMap = mutableMapOf<Int, CountDownTimer>()

    /**
     * Each holder owns one inner adapter that is reused across binds, so rebinding only swaps its
     * data.
     */
    class RoyalPassTaskViewHolder(val binding: LayoutRoyalPassTaskItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val royalPassTaskItemAdapter = RoyalPassTaskItemAdapter()

        init {
            val taskList = binding.taskList
            taskList.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            taskList.adapter = royalPassTaskItemAdapter
            taskList.isNestedScrollingEnabled = false
        }
    }

    /**
     * Splits the remaining time into units and shows days only when at least one full day remains:
     * 90,061,000 ms gives "1D 01:01:01" and 3,723,000 ms gives "01:02:03".
     */
    private fun formatMillis(millis: Long): String {
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        val hours = TimeUnit.MILLISECONDS.toHours(millis) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        return if (days > 0) {
            String.format("%dD %02d:%02d:%02d", days, hours, minutes, seconds)
        } else {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
    private fun removeCountMap(position: Int){
        if(countDownMap.containsKey(position)){
            val countDownTimer = countDownMap[position]
            countDownTimer?.cancel()
            countDownMap.remove(position)
        }
    }
    /**
     * Cancels both the timer stored for this position and the timer the view last ran, because a
     * recycled TextView may still carry a timer from another row. Without both cancels, two timers
     * could write into the same view.
     */
    private fun startCountDown(countDown: TextView, position: Int, time: Long) {
        val countDownTimer = countDownMap[position]
        countDownTimer?.cancel()
        (countDown.tag as? CountDownTimer)?.cancel()

        val timer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDown.text = formatMillis(millisUntilFinished).uppercase()
            }

            // When the timer runs out, the label is emptied rather than left showing zeros.
            override fun onFinish() {
                countDown.text = ""
            }
        }

        countDownMap[position] = timer
        timer.start()
        countDown.tag = timer
    }

    /**
     * Cancels through the view tag as well as the map, because the view's timer may belong to a
     * different position than the one passed in.
     */
    private fun stopCountDown(countDown: TextView, position: Int) {
        val tag = countDown.tag
        val timer = tag as? CountDownTimer
        timer?.cancel()

        removeCountMap(position)
    }

    /**
     * Replaces the contents in place and rebinds every row, which restarts each row's countdown.
     */
    fun addData(list: ArrayList<PassTaskModel>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = data[position]
        val vh = holder as RoyalPassTaskViewHolder
        val binding = vh.binding
        binding.taskTitle.text = model.groupName
        // A null or empty task list still passes an empty list, so a recycled holder's inner
        // adapter drops the previous group's rows.
        if (model.taskList.isNullOrEmpty()) {
            vh.royalPassTaskItemAdapter.addData(arrayListOf())
        } else {
            vh.royalPassTaskItemAdapter.addData(model.taskList!!)
        }
        // A null endTime counts as 0, so no timer runs. A past end time stops any timer left on
        // the view. The remaining time is read from the clock again for the call below.
        if ((model.endTime?:0L) > 0L && ((model.endTime?:0L) - System.currentTimeMillis()) > 0L) {
            startCountDown(binding.taskTime, position, (model.endTime?:0L) - System.currentTimeMillis())
        } else {
            stopCountDown(binding.taskTime, position)
        }
        // Only the last row gets 32dp of bottom padding. Other rows are reset to 0 because holders
        // are recycled between positions.
        if (position == data.size - 1) {
            holder.itemView.setPadding(0, 0, 0, DensityUtils.dp2px(32.0f))
        } else {
            holder.itemView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            LayoutRoyalPassTaskItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return RoyalPassTaskViewHolder(binding)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val vh = holder as RoyalPassTaskViewHolder
        val position = vh.adapterPosition
        // adapterPosition can be negative or out of range after data changes, so the row is only
        // restarted when the position indexes into data.
        if (position >= 0 && position < itemCount) {
            val model = data[position]
            val binding = vh.binding
            // Recomputing the remaining time here means a row scrolled back into view resumes from
            // the current clock.
            if ((model.endTime?:0L) > 0L && ((model.endTime?:0L) - System.currentTimeMillis()) > 0L) {
                startCountDown(binding.taskTime, position, (model.endTime?:0L) - System.currentTimeMillis())
            } else {
                stopCountDown(binding.taskTime, position)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val vh = holder as RoyalPassTaskViewHolder
        val position = vh.adapterPosition
        if (position >= 0 && position < itemCount) {
            val binding = vh.binding
            stopCountDown(binding.taskTime, position)
        } else {
            (vh.binding.taskTime.tag as? CountDownTimer)?.cancel()
        }
    }

    /**
     * Cancels only the timers present in the map. A timer referenced solely by a view tag is not
     * reached here.
     */
    fun releaseCountDown() {
        countDownMap.forEach {
            it.value?.cancel()
        }
        countDownMap.clear()
    }
}
