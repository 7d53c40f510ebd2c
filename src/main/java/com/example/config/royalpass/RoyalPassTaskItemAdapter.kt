/*
 * Shows the tasks of one group as rows, each with an icon, a name, an experience reward, an
 * optional progress bar and an action button. The button opens the task's link while the task is
 * in its ready state. New data arrives through addData. When both lists are non-empty and the same
 * size, it diffs them on a pool thread and applies the result on the main thread; otherwise it
 * replaces everything at once. A generation counter ensures that only the most recent addData call
 * can change the data.
 */
package com.example.config.royalpass

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.R
import com.example.config.singleClick
import com.example.config.databinding.AdapterRoyalPassTaskBinding
import com.example.config.model.PassTaskItemModel
import app.constants.TaskStatusKeys

class RoyalPassTaskItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: ArrayList<PassTaskItemModel> = arrayListOf()
    /**
     * Incremented by each addData call. A background diff whose generation no longer matches is
     * discarded when it reaches the main thread.
     */
    private var dataGeneration = 0

    class RoyalPassTaskItemViewHolder(val binding: AdapterRoyalPassTaskBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Compacts counts. Below 10,000 they show verbatim. From 10,000 to 99,999 they show in
     * thousands: 12,000 gives "12k" and 12,345 gives "12.3k". Below 999,500 they show in
     * ten-thousands, so 150,000 gives "15w". From there they show in millions, so 2,500,000 gives
     * "2.5M" and 999,500 gives "1M". Whole values drop the decimal.
     */
    private fun formatNumber(number: Long): String {
        return when {
            number < 10_000 -> number.toString()
            number < 100_000 -> { // K for thousands
                val value = number / 1000f
                if (value % 1 == 0f) "${value.toInt()}k" else "%.1fk".format(value)
            }
            // Values from 999,500 upward go to the million branch instead, where they round to at
            // least 1M.
            number < 999_500 -> { // W for ten-thousands
                val value = number / 10_000f
                if (value % 1 == 0f) "${value.toInt()}w" else "%.1fw".format(value)
            }
            else -> { // M for millions
                // Rounds to tenths of a million before formatting: 2,540,000 gives 25.4, which
                // rounds to 25 and then becomes 2.5, so the result is "2.5M".
                val value = Math.round(number / 100_000f) / 10f
                if (value % 1 == 0f) "${value.toInt()}M" else "%.1fM".format(value)
            }
        }
    }
    fun addData(list: ArrayList<PassTaskItemModel>) {
        val generation = ++dataGeneration
        // Diffing runs only when both lists are non-empty and the same size. Any other change
        // resets the whole list.
        if (this.data.isNotEmpty() && list.isNotEmpty() && this.data.size == list.size) {
            // Snapshots are handed to the pool thread, so later changes to either list cannot
            // alter the diff while it runs.
            val oldList = ArrayList(this.data)
            val newList = ArrayList(list)
            ThreadUtil.runOnPoolThread {
                val result = DiffUtil.calculateDiff(PassTaskItemDiffCallBack(oldList, newList))
                ThreadUtil.runOnMainThread {
                    // A newer addData call has run since this diff started, and applying this
                    // result would overwrite the newer data.
                    if (generation != dataGeneration) return@runOnMainThread
                    // The data is swapped right before dispatch so the adapter's contents match
                    // the positions the diff reports. Until then, the old list stays bound.
                    this.data.clear()
                    this.data.addAll(newList)
                    result.dispatchUpdatesTo(this)
                }
            }
        } else {
            this.data.clear()
            this.data.addAll(list)
            notifyDataSetChanged()
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = data[position]
        val item = (holder as RoyalPassTaskItemViewHolder)
        val binding = item.binding
        ImageLoader2.requestManager(AppContextHolder.appContext).load(
            CacheKeyGlideUrl(model.icon ?: "")
        ).into(binding.taskIcon)
        binding.taskTitle.text = model.taskName
        binding.expTv.text = "+" + model.rewardExp + "exp"
        // The bar and its label show only for a positive target. A null target counts as 0 and
        // hides both.
        if ((model.target?:0L) > 0) {
            binding.taskProgress.visibility = View.VISIBLE
            binding.progressValue.visibility = View.VISIBLE
            // Computes the percentage of the target, capped at 100: progress 30 of target 120
            // gives 25, and 150 of 120 gives 125, which is shown as 100.
            val progress = ((model.progress?:0L).toFloat() / (model.target?:1L).toFloat()) * 100
            if (progress > 100) {
                binding.taskProgress.progress = 100
            } else {
                binding.taskProgress.progress = progress.toInt()
            }
            binding.progressValue.text =
                formatNumber(model.progress?:0L) + "/" + formatNumber(model.target?:0L)
        } else {
            binding.taskProgress.visibility = View.GONE
            binding.progressValue.visibility = View.GONE
        }
        // Any status other than the ready one is shown as completed, with the button background
        // removed.
        if (model.status == TaskStatusKeys.getReadyStatus()) {
            binding.btnTv.text = AppContextHolder.appContext.getString(R.string.go_str)
            binding.btnTv.setTextColor(Color.WHITE)
            binding.btnTv.setBackgroundResource(R.drawable.bg_536aff_corner15)
        } else {
            binding.btnTv.text =
                AppContextHolder.appContext.getString(R.string.completed_str)
            binding.btnTv.setTextColor(Color.parseColor("#FFB6A2F2"))
            binding.btnTv.setBackgroundResource(0)
        }
        // The listener is set again on each bind so it uses this row's model. It opens a link only
        // when the task is ready and has a uri.
        binding.btnTv.singleClick {
            if (model.status == TaskStatusKeys.getReadyStatus()) {
                model.uri?.let {
                    LinkClickUtils.openGame("", it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            AdapterRoyalPassTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RoyalPassTaskItemViewHolder(binding)
    }
}
