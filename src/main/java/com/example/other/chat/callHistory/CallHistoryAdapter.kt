/*
 * Shows call-history records in a RecyclerView, one row per record, built from the record's first
 * contact: avatar, name, age and a call summary. Callers fill the list with addData (append),
 * replace (swap everything) or clearAll. addData and replace tell the listener when the list ends
 * up empty. The adapter owns its backing list, and onBindViewHolder reads it by position. Taps on
 * the row, the message icon and the video-call icon go back to the optional CallHistoryListener,
 * and rows with no contact are reset so recycled views show nothing stale.
 */
package com.example.other.chat.callHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.CallRecordTitles
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.ToastUtils
import com.example.config.R.drawable
import com.example.config.model.CallHistory
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R.id
import com.example.other.R.layout
import kotlin.random.Random

class CallHistoryAdapter(private val mListener: CallHistoryListener?) :
    RecyclerView.Adapter<CallHistoryAdapter.ViewHolder>() {
    private val TAG = "CallHistoryAdapter"
    /**
     * Backing list for every row, changed only through addData, replace and clearAll, each of
     * which notifies the RecyclerView.
     */
    private val data = ArrayList<CallHistory>()
    /**
     * Appends after the current end, so the inserted range starts at the old size, e.g. 5 existing
     * rows plus 3 new gives notifyItemRangeInserted(5, 3).
     */
    fun addData(girls: List<CallHistory>) {
        val preSize = data.size
        val newSize = girls.size
        data.addAll(girls)
        notifyItemRangeInserted(preSize, newSize)
        // The list is still empty only when an empty batch was added to an empty adapter; adding
        // nothing to a non-empty list does not trigger showNoData.
        if (data.size == 0) {
            ToastUtils.showIfDebug("call history no data")
            mListener?.showNoData()
        }
    }

    /**
     * Does not call showNoData, unlike replace with an empty list.
     */
    fun clearAll() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(id.icon)
        val msg_icon: ImageView = view.findViewById(id.msg_icon)
        val videoCall: ImageView = view.findViewById(id.video_call_icon)
        val status: ImageView = view.findViewById(id.status)
        val name: AppCompatTextView = view.findViewById(id.name)
        val msg: AppCompatTextView = view.findViewById(id.msg)
        val age: AppCompatTextView = view.findViewById(id.age)
        val time: AppCompatTextView = view.findViewById(id.time)

    }

    /**
     * Uses a full notifyDataSetChanged because old and new rows are not diffed.
     */
    fun replace(callHistorys: List<CallHistory>) {
        data.clear()
        data.addAll(callHistorys)
        notifyDataSetChanged()
        if (data.size == 0) {
            ToastUtils.showIfDebug("call history replace no data")
            mListener?.showNoData()
        }
    }

    /**
     * Callbacks receive the record's first Girl; showNoData fires when addData or replace leaves
     * the list empty.
     */
    interface CallHistoryListener {
        fun onItemClick(girl: Girl)
        fun onVideoCallClick(girl: Girl)
        fun onMsgIconClick(girl: Girl)
        fun showNoData()
    }

    /**
     * Binds only when the record has at least one girl; otherwise the row is cleared.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (data.isNotEmpty()) {
            // Any exception while reading the first contact, such as an empty girls list, becomes
            // null, and the row is then blanked.
            val girl = try {
                data[position].girls[0]
            } catch (e: Throwable) {
                null
            }
            if (girl != null) {
                // Loads the first avatar's URL together with the author id and the full avatar
                // list. The image is circle-cropped, shows a blurred placeholder while loading,
                // falls back to the default icon on error and cross-fades in.
                with(AvatarLoader.getInstance()) {
                    loadAvatarWithRetry(
                        girl.avatarList?.get(0)?.url,
                        girl.authorId,
                        girl.avatarList,
                        holder.icon,
                        RequestOptions()
                            .placeholder(drawable.girl_blur_round)
                            .error(drawable.default_icon)
                            .skipMemoryCache(false)
                            .transform(CircleCropTransform(AppManager.appContext))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                        DrawableTransitionOptions.withCrossFade()
                    )
                }
                holder.name.text = girl.nickname
                // Any contentType not matched here, including unknown values, shows "Rejected
                // call". For example, randomMatch with time 45 shows "Random match, 45s".
                if (data[position].contentType == CallRecordTitles.freeRandomMatch) {
                    holder.msg.text = "[Free] Random match, ${data[position].time}s"
                } else if (data[position].contentType == CallRecordTitles.randomMatch) {
                    holder.msg.text = "Random match, ${data[position].time}s"
                } else if (data[position].contentType == CallRecordTitles.videoCall) {
                    holder.msg.text = "Video Call ${data[position].time}s"
                } else if (data[position].contentType == CallRecordTitles.freeVideo) {
                    holder.msg.text = "[Free] Video Call ${data[position].time}s"
                } else if (data[position].contentType == CallRecordTitles.missedCall) {
                    holder.msg.text = "Missed call"
                } else {
                    holder.msg.text = "Rejected call"
                }
                holder.status.visibility = View.GONE
                // Handlers are set again on every bind because holders are recycled and would
                // otherwise keep the previous contact's Girl.
                holder.itemView.singleClick {
                    mListener?.onItemClick(girl)
                }
                holder.msg_icon.singleClick {
                    mListener?.onMsgIconClick(girl)
                }
                holder.videoCall.singleClick {
                    mListener?.onVideoCallClick(girl)
                }
                // Without a known age, show a random plausible one
                if (girl.age == 0) {
                    // The upper bound is exclusive, so this yields 20 to 32, and a new value is
                    // picked on each rebind.
                    holder.age.text = Random.nextInt(20, 33).toString()
                } else {
                    holder.age.text = girl.age.toString()
                }
            } else {
                // Clearing cancels any avatar load still pending for this recycled view, so it
                // cannot overwrite the default icon.
                Glide.with(holder.icon).clear(holder.icon)
                holder.icon.setImageResource(drawable.default_icon)
                holder.name.text = ""
                holder.msg.text = ""
                holder.age.text = ""
                holder.status.visibility = View.GONE
                // Removes handlers left from an earlier bind so an empty row does nothing when
                // tapped.
                holder.itemView.setOnClickListener(null)
                holder.msg_icon.setOnClickListener(null)
                holder.videoCall.setOnClickListener(null)
            }
        }
    }


    /**
     * Every row uses the same layout, since viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(layout.item_lkme, parent, false)
        return ViewHolder(view)
    }
}
