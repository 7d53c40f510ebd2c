/*
 * Fills a task row with a title, a description, a current/target counter, an optional rank icon
 * and a progress bar. Once the current value exceeds the target, the counter stops at the target
 * and adds a plus sign. The counter is hidden when either value is null. The rank icon appears
 * only for gift-type tasks when showGiftRank is true, and its click is passed on as an item child
 * click.
 */
package com.example.other.liveroom.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import app.constants.GiftTaskKeys
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.singleClick
import com.example.config.model.GirlTaskListBean
import com.example.other.R

/**
 * 任务列表
 * */
class LiveGirlTaskAdapter(layoutResId: Int, var list: MutableList<GirlTaskListBean>?,var showGiftRank:Boolean) :
    BaseQuickAdapter<GirlTaskListBean, BaseViewHolder>(layoutResId, list) {
    /**
     * Every view is set on each bind, with both visibilities and the progress reset in every
     * branch, so a recycled row keeps nothing from its earlier item.
     */
    override fun convert(holder: BaseViewHolder, item: GirlTaskListBean) {

        holder.setText(R.id.live_gift_tv, item.title)
        holder.setText(R.id.task_desc, item.desc)


        holder.getView<TextView>(R.id.task_num).visibility = View.VISIBLE
        // Example: current 12 and target 10 give "10+/10", while current 10 and target 10 fall to
        // the next branch and give "10/10".
        if (item.currentValue != null && item.targetValue != null && item.currentValue!! > item.targetValue!!) {
            holder.setText(
                R.id.task_num,
                item.targetValue.toString() + "+/" + item.targetValue.toString()
            )
        } else if (item.currentValue != null && item.targetValue != null) {
            holder.setText(
                R.id.task_num,
                item.currentValue.toString() + "/" + item.targetValue.toString()
            )
        } else holder.getView<TextView>(R.id.task_num).visibility = View.GONE

        // The equals call is Kotlin's null-safe String? equals, so a null taskType does not throw.
        if (item.taskType.equals(GiftTaskKeys.giftTask) && showGiftRank) {
            holder.getView<ImageView>(R.id.task_rank).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.task_rank).singleClick() {
                // The icon view itself is passed, so the child-click listener can tell this click
                // apart by view id.
                setOnItemChildClick(it, holder.adapterPosition)
            }
        } else holder.getView<ImageView>(R.id.task_rank).visibility = View.GONE

        val process = item.process
        if (process != null) {
            when {
                process >= 1 -> // 如果大于等于1，设置为100
                    holder.getView<ContentLoadingProgressBar>(R.id.task_progress)
                        .setProgress(100)
                process <= 0 -> // 如果小于等于0，设置为0
                    holder.getView<ContentLoadingProgressBar>(R.id.task_progress).setProgress(0)
                else -> { // 否则，将0~1的值映射到0~100范围并转换为整数
                    // In this branch process lies strictly between 0 and 1, so 0.456 becomes 45.6,
                    // and toInt truncates it to 45.
                    val progress = (process * 100).toInt()
                    holder.getView<ContentLoadingProgressBar>(R.id.task_progress)
                        .setProgress(progress)
                }
            }
        } else {
            // process为null时进度设为0
            holder.getView<ContentLoadingProgressBar>(R.id.task_progress).setProgress(0)
        }
    }
}
