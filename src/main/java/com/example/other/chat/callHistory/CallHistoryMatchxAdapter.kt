/*
 * Shows a list of Girl records as call-history rows in a RecyclerView, kept in one internal list
 * that addData appends to and replace or clearAll reset. Each bind loads the first avatar URL
 * through AvatarLoader with a circular crop and fills in the name and locale. Taps on the row, the
 * message icon and the video icon go to the optional listener with that row's Girl. When addData
 * or replace leaves the list empty, the listener's showNoData is called, but clearAll does not
 * call it.
 */
package com.example.other.chat.callHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R as OtherR

class CallHistoryMatchxAdapter(
    private val mListener: CallHistoryListener?,
) : RecyclerView.Adapter<CallHistoryMatchxAdapter.ViewHolder>() {

    private val TAG = "CallHistoryMatchxAdapter"
    /**
     * Callbacks supplied by the host; the three click methods receive the Girl bound to the tapped
     * row, and showNoData runs only from addData or replace.
     */
    interface CallHistoryListener {
        fun onItemClick(user: Girl)
        fun onVideoCallClick(user: Girl)
        fun onMessageClick(user: Girl)
        fun showNoData()
    }

    /**
     * Backing list for every row; an index in it equals the adapter position.
     */
    private val data = ArrayList<Girl>()
    /**
     * Appends and notifies only the new range, so existing rows are not rebound; with 5 rows and 3
     * new ones it reports an insert at position 5 of count 3.
     */
    fun addData(girls: List<Girl>) {
        val oldSize = data.size
        val newItemCount = girls.size
        data.addAll(girls)
        notifyItemRangeInserted(oldSize, newItemCount)

        // Checked after appending, so this fires only when the list was already empty and girls
        // was empty too.
        if (data.size == 0) {
            ToastUtils.showIfDebug("call history no data")
            mListener?.showNoData()
        }
    }

    fun clearAll() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Discards the current rows and rebinds everything from the given list.
     */
    fun replace(callHistorys: List<Girl>) {
        data.clear()
        data.addAll(callHistorys)
        notifyDataSetChanged()

        if (data.size == 0) {
            ToastUtils.showIfDebug("call history replace no data")
            mListener?.showNoData()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (data.isEmpty()) {
            return
        }
        // A position outside the list gives null through runCatching and the bind returns early,
        // leaving the holder's previous content in place.
        val fm = runCatching { this.data[position] }.getOrNull() ?: return

        // The placeholder shows while loading and the error image on failure; the transform crops
        // to a circle and results are cached on disk.
        AvatarLoader.getInstance().loadAvatarWithRetry(
            rawUrl = fm.avatarList?.firstOrNull()?.url,
            authorId = fm.authorId,
            list = fm.avatarList,
            view = holder.icon,
            requestOption = RequestOptions()
                .placeholder(R.drawable.girl_blur_round)
                .error(R.drawable.default_icon_round)
                .skipMemoryCache(false)
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .diskCacheStrategy(DiskCacheStrategy.ALL),
            transitionOptions = DrawableTransitionOptions.withCrossFade()
        )
        with(holder) {
            name.text = fm.nickname
            countryTv.text = fm.locale
            status.visibility = View.GONE
            // Status strings other than these three leave the image unchanged.
            when (fm.status) {
                "Living" -> status.setImageResource(R.drawable.icon_live_matchx)
                "Online" -> status.setImageResource(R.drawable.icon_avaliable_matchx)
                "Offline" -> status.setImageResource(R.drawable.icon_unavailable_matchx)
            }
            // Listeners are set again on each bind so they capture this row's Girl and not one
            // from an earlier bind of a recycled holder.
            itemView.singleClick {
                mListener?.onItemClick(fm)
            }
            msg_icon.singleClick {
                mListener?.onMessageClick(fm)
            }
            videoCall.singleClick {
                mListener?.onVideoCallClick(fm)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself, and parent is
        // passed so the layout params are resolved against it.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(OtherR.layout.item_call_history, parent, false)

        return ViewHolder(view)
    }

    /**
     * Looks up the row's views once when the holder is created, so each later bind reuses them.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val icon = view.findViewById<View>(OtherR.id.avatar_iv) as ImageView
        val msg_icon = view.findViewById<View>(OtherR.id.message_iv) as ImageView
        val videoCall = view.findViewById<View>(OtherR.id.video_iv) as ImageView
        val status = view.findViewById<View>(OtherR.id.status_iv) as ImageView
        val name = view.findViewById<View>(OtherR.id.user_name) as TextView
        val countryTv = view.findViewById<View>(OtherR.id.country_tv) as TextView
    }
}
