/*
 * Shows a list of audience members as rows with a round avatar, nickname and country, backed by
 * the mutable data list. Callers change that list through insert, remove and update, and each one
 * sends the matching RecyclerView notification. insert and remove match users by udid, so each
 * udid has at most one row unless update is handed a list that already repeats one.
 */
package com.example.other.liveroom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.liveroom.UserInfo
import com.example.config.singleClick
class AudienceAdapter(var param: AudienceParam) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; editing it directly instead of
     * through the methods below skips the change notifications.
     */
    var data = ArrayList<UserInfo>()

    inner class AudienceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val thumb: ImageView = itemView.findViewById(R.id.logo_iv)
        val name: AppCompatTextView = itemView.findViewById(com.example.other.R.id.name_tv)
        val area: AppCompatTextView = itemView.findViewById(com.example.other.R.id.area_tv)

    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return AudienceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_audience, parent, false
            )
        )

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as AudienceViewHolder).apply {

            // This local shadows the list field, so the lines below in this block see the UserInfo
            // at this position.
            val data = data[position]

            // The avatar URL is wrapped in CacheKeyGlideUrl and shown with the round default icon
            // until it loads, then cropped to a circle.
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(data.avatar))
                .placeholder(R.drawable.default_icon_round)
                .circleCrop()
                .into(thumb)

            name.text = data.nickname
            area.text = data.country


            holder.itemView.singleClick {

            }

        }

    }

    /**
     * Appends and notifies only the new last position; a user whose udid is already present is
     * ignored, so a repeated join event adds no second row.
     */
    fun insert(userInfo: UserInfo) {
        if (this.data.any { it.udid == userInfo.udid })
            return
        this.data.add(userInfo)
        notifyItemInserted(this.data.size - 1)
    }

    /**
     * Linear scan for the first row with the same udid; when none matches, or the list is empty,
     * nothing is removed or notified.
     */
    fun remove(userInfo: UserInfo) {
        if (this.data.isNotEmpty()) {
            var removePos = -1
            for ((i, r) in this.data.withIndex()) {
                if (userInfo.udid == r.udid) {
                    removePos = i
                    break
                }
            }
            if (removePos >= 0) {
                this.data.removeAt(removePos)
                notifyItemRemoved(removePos)
            }
        }
    }

    /**
     * Copies the given list's elements into the backing list instead of keeping the caller's
     * reference, then redraws every row.
     */
    fun update(data: ArrayList<UserInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    interface AudienceParam {

    }
}
