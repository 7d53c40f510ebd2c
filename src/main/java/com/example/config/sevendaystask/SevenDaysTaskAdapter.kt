/*
 * Binds each TaskItemList row to show an optional section title, a description with progress, a
 * reward, an icon chosen by task type, and a button styled by receive state. For each row, convert
 * first resets titleText to the nearest earlier non-null title and then calls isShowTitle. A row
 * therefore shows its title only when that title differs from the one above it. setBtnState marks
 * one row as received and redraws every row. A tap anywhere on a row is passed on as an item-child
 * click carrying the row's adapter position.
 */
package com.example.config.sevendaystask

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.singleClick
import com.example.config.model.TaskItemList

import app.constants.ReceiveStatusKeys
import app.constants.TabNameKeys

class SevenDaysTaskAdapter(layout: Int, data: MutableList<TaskItemList>) :
    BaseQuickAdapter<TaskItemList, BaseViewHolder>(layout, data) {
    /**
     * The last title shown. convert sets it from the rows above before calling isShowTitle, so
     * which rows show a title does not depend on the order they are bound in.
     */
    var titleText = ""

    // A title is shown only when it differs from the last one shown.
    private fun isShowTitle(title: String?): Boolean {
        return if (title != null && titleText != title) {
            titleText = title
            true
        } else {
            false
        }
    }

    /**
     * The position must index into data, or the list access throws; notifyDataSetChanged rebinds
     * all rows, not only the changed one.
     */
    fun setBtnState(position: Int) {
        data[position].state =
            ReceiveStatusKeys.received
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: TaskItemList) {
        val btnTv = helper.getView<TextView>(R.id.item_btn)
        val titleTv = helper.getView<TextView>(R.id.item_title)
        // indexOf returns the first element equal to item, or -1; at -1 or 0 the previous title is
        // treated as empty.
        val itemPos = data.indexOf(item)
        titleText = if (itemPos > 0) {
            // Example: with titles [A, null, A, B], row 2 finds A above it and hides its title,
            // row 3 finds A and shows B, and row 1 shows nothing because its title is null.
            data.subList(0, itemPos).lastOrNull { it.taskTitle != null }?.taskTitle ?: ""
        } else {
            ""
        }
        if (isShowTitle(item.taskTitle)) {
            titleTv.visibility = View.VISIBLE
            titleTv.text = item.taskTitle
        } else {
            titleTv.visibility = View.GONE
        }
        // Progress is shown only for a positive target, e.g. progress 3 and target 5 gives "name
        // (3/5)". Otherwise only the name is shown.
        if (item.taskTargetValue != null && item.taskTargetValue!! > 0) {
            helper.getView<TextView>(R.id.item_desc).text =
                item.taskName + " (" + item.taskProgressValue + "/" + item.taskTargetValue + ")"
        } else {
            helper.getView<TextView>(R.id.item_desc).text = item.taskName
        }
        // The reward is prefixed with a plus sign, e.g. 20 becomes "+20".
        helper.getView<TextView>(R.id.item_coins_tv).text = "+${item.rewardValue}"
        // Any task type not listed falls back to the purchase icon.
        when (item.taskType) {
            TabNameKeys.swipe -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_swipe_iv)
            }

            TabNameKeys.match -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_mach_iv)
            }

            TabNameKeys.purchase -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_purchase_iv)
            }

            TabNameKeys.profile -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_profile_iv)
            }

            TabNameKeys.chat -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_chat_iv)
            }

            TabNameKeys.call -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_call_iv)
            }

            TabNameKeys.follow -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_follow_iv)
            }

            TabNameKeys.gift -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_gift_iv)
            }

            else -> {
                helper.getView<ImageView>(R.id.item_iv).setImageResource(R.drawable.task_purchase_iv)
            }

        }
        // unFinished and unStarted show the same label but different backgrounds; received reuses
        // the unStarted background with its own label; finished shows the "get" label in red on
        // its own background.
        when (item.state) {
            ReceiveStatusKeys.unFinished -> {
                btnTv.setBackgroundResource(R.drawable.btn_25_ff44_ff9e46)
                btnTv.text =
                    AppContextHolder.appContext.resources.getString(R.string.seven_days_task_item_btn1)
                btnTv.setTextColor(Color.parseColor("#FFFFffff"))
            }

            ReceiveStatusKeys.finished -> {
                btnTv.setBackgroundResource(R.drawable.btn_get_ff44_2dp)
                btnTv.text = AppContextHolder.appContext.resources.getString(R.string.get)
                btnTv.setTextColor(Color.parseColor("#FFFF4444"))
            }

            ReceiveStatusKeys.received -> {
                btnTv.setBackgroundResource(R.drawable.btn_25_66ffff44_66ff9e46)
                btnTv.text =
                    AppContextHolder.appContext.resources.getString(R.string.seven_days_task_item_btn2)
                btnTv.setTextColor(Color.parseColor("#FFFFffff"))
            }

            ReceiveStatusKeys.unStarted -> {
                btnTv.setBackgroundResource(R.drawable.btn_25_66ffff44_66ff9e46)
                btnTv.text =
                    AppContextHolder.appContext.resources.getString(R.string.seven_days_task_item_btn1)
                btnTv.setTextColor(Color.parseColor("#FFFFffff"))
            }

            else -> {}
        }
        // A new listener is set on every bind; adapterPosition is read only when the tap happens,
        // so it reflects the row's current place.
        helper.itemView.singleClick {
            setOnItemChildClick(it, helper.adapterPosition)
        }

    }
}
