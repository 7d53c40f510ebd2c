/*
 * Shows audience avatars in a header row, each a round image with a level icon whose visibility
 * follows buyUser, and passes taps to the AudienceClickListener given at construction. As in
 * AudienceAdapter, the list changes through insert, remove and update, which match users by udid
 * and send the matching RecyclerView notification.
 */
package com.example.other.liveroom.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.liveroom.UserInfo
import com.example.config.singleClick
class HeadAudienceAdapter(var param: AudienceClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list; editing it outside insert, remove and update leaves RecyclerView without a
     * change notice.
     */
    var data = ArrayList<UserInfo>()

    inner class HeadAudienceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val thumb: ImageView = itemView.findViewById(R.id.logo_iv)
        // Nullable lookup, so a layout without level_iv still binds and the safe calls below skip
        // the icon.
        var level_iv: ImageView? = itemView.findViewById(R.id.level_iv)

    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return HeadAudienceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_title_audience, parent, false
            )
        )

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as HeadAudienceViewHolder).apply {

            val data = data[position]

            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(data.avatar))
                .placeholder(R.drawable.default_icon_round)
                .error(R.drawable.default_icon_round)
                .circleCrop()
                .into(thumb)
            // The click handler captures this row's UserInfo at bind time, and a later rebind
            // replaces it with the new item.
            holder.itemView.singleClick {
                param?.onAudienceClick(data)
            }
            // When buyUser is null the icon keeps whatever visibility the recycled view last had.
            if (data.buyUser != null) {
                if (data.buyUser!!) {
                    level_iv?.isVisible = true
                } else {
                    level_iv?.isVisible = false
                }
            }
        }
    }


    /**
     * A user whose udid is already listed is ignored; new users go to the end and only that
     * position is notified.
     */
    fun insert(userInfo: UserInfo) {
        if (this.data.any { it.udid == userInfo.udid })
            return
        this.data.add(userInfo)
        notifyItemInserted(this.data.size - 1)
    }

    /**
     * Removes only the first row whose udid matches; no match or an empty list means no change and
     * no notification.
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
     * Copies the given elements instead of keeping the caller's list, then redraws all rows.
     */
    fun update(data: ArrayList<UserInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    interface AudienceClickListener {
        fun onAudienceClick(userInfo: UserInfo)
    }
}
