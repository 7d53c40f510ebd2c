package com.example.other.liveroom.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.singleClick
import com.example.other.R
import app.constants.RoomActions

/**
 * Each item is a RoomActions key that picks the icon and title. The state fields below are read
 * during convert, so each setter rebinds every row.
 */
class MoreFeaturesAdapter(layoutResId: Int, var list: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, list) {
    /**
     * num is the unread message count shown on the message item. taskNums only decides whether the
     * task badge appears.
     */
    var num = 0
    var taskNums = 0
    var isOpenCamera = true
    var isMic = true

    //未读消息数
    fun setMassageNum(unreadMsgNum: Int) {
        this.num = unreadMsgNum
        // Rebinds all rows even though only the message item reads num.
        notifyDataSetChanged()
    }

    //麦克风状态
    fun setMicView(mic: Boolean) {
        this.isMic = mic
        notifyDataSetChanged()
    }

    //相机状态
    fun setOpenCameraView(open: Boolean) {
        this.isOpenCamera = open
        notifyDataSetChanged()
    }

    //任务数
    fun setTaskNum(taskNum: Int) {
        this.taskNums = taskNum
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        when (item) {
            RoomActions.clearScreen -> {
                holder.setImageResource(R.id.item_image, com.example.config.R.drawable.live_clear_screen)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.clear_screen)
                )
                holder.getView<TextView>(R.id.message_unread).visibility = View.GONE
            }

            RoomActions.message -> {
                holder.setImageResource(R.id.item_image, com.example.config.R.drawable.icon_private_msg)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.fragment_author_tv7)
                )
                // Zero or negative counts hide the badge; any positive count is shown as is, with
                // no cap.
                if (num <= 0) {
                    holder.getView<TextView>(R.id.message_unread).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.message_unread).visibility = View.VISIBLE
                    holder.setText(R.id.message_unread, num.toString())
                }
            }

            RoomActions.lianMai -> {
                holder.getView<TextView>(R.id.message_unread).visibility = View.GONE
                holder.setImageResource(R.id.item_image, com.example.config.R.drawable.icon_apply_connect_mike)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.connect)
                )
            }

            RoomActions.task -> {
                holder.getView<TextView>(R.id.message_unread).visibility = View.GONE
                holder.setImageResource(R.id.item_image, com.example.config.R.drawable.live_more_features_task)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.task)
                )
                // The task badge is shown with empty text, so only its presence marks pending
                // tasks; the count itself is never displayed.
                if (taskNums <= 0) {
                    holder.getView<TextView>(R.id.message_unread).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.message_unread).visibility = View.VISIBLE
                    holder.setText(R.id.message_unread, "")
                }
            }

            RoomActions.mic -> {
                if (isMic) holder.setImageResource(R.id.item_image, com.example.config.R.drawable.live_setting_mic) else holder.setImageResource(
                    R.id.item_image,
                    com.example.config.R.drawable.live_setting_mic_open
                )
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.adapter_more_features_tv7)
                )
            }

            RoomActions.openCamera -> {
                if (isOpenCamera) holder.setImageResource(
                    R.id.item_image,
                    com.example.config.R.drawable.live_setting_camera
                ) else holder.setImageResource(R.id.item_image, com.example.config.R.drawable.live_setting_camera_open)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.adapter_more_features_tv8)
                )
            }

            RoomActions.leaveSeat -> {

                holder.setImageResource(R.id.item_image, com.example.config.R.drawable.live_setting_leave_seat)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.adapter_more_features_tv9)
                )
            }
            RoomActions.setting -> {
                holder.setImageResource(R.id.item_image, com.example.config.R.drawable.live_setting_setup)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.adapter_more_features_tv4)
                )
            }

            RoomActions.outfit -> {
                holder.setImageResource(R.id.item_image, com.example.config.R.drawable.live_setting_outfit)
                holder.setText(
                    R.id.item_title,
                    AppContextHolder.appContext.resources.getString(com.example.config.R.string.outfit_str)
                )
            }
        }
        // The listener is set again on every bind; adapterPosition is read when the click happens,
        // so it follows later moves of the row.
        holder.itemView?.singleClick() {
            setOnItemClick(holder.itemView, holder.adapterPosition)
        }
    }
}
