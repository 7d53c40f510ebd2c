/*
 * Binds a list of Girl records to rows inflated from item_history and sends row taps to an
 * optional HistoryItemListener. onCreateViewHolder inflates a row, and the ViewHolder looks up its
 * child views once. onBindViewHolder then fills those views from the Girl at the given position.
 * The adapter reads the list it was given directly, so the item count follows that list's current
 * size.
 */
package com.example.other.call

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.R.drawable
import com.example.config.CountryHelper
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.AppManager
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R

/**
 * mValues is indexed by adapter position; mListener may be null, and then every tap does nothing.
 */
class GirlHistoryRecyclerViewAdapter(
        private val mValues: ArrayList<Girl>, private val mListener: GirlHistoryFragment.HistoryItemListener?
) : RecyclerView.Adapter<GirlHistoryRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holders are reused for other positions, so every view that can differ between girls is set
     * again on each bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val girl = mValues[position]
        holder.age.text = girl.age.toString()
        // The country text is derived from both the girl's locale and her authorId.
        holder.country.text = CountryHelper.getCountryName(girl.locale, girl.authorId)
        // The default icon is used only when avatar is null or blank and avatarList is null or
        // empty. For example, avatar "" with one avatarList entry takes the else branch and loads
        // that entry.
        if (girl.avatar.isNullOrBlank() && girl.avatarList.isNullOrEmpty()) {
            AppManager.appContext.run {
                ImageLoader2.with(this).load(drawable.default_icon_round)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .transform(CircleCropTransform(this))
                        .into(holder.icon)
            }
        } else {
            AppManager.appContext.run {
                // Only the first avatarList entry is requested, else the avatar field; the default
                // round icon is the error image.
                ImageLoader2.with(this).load(CacheKeyGlideUrl(girl.avatarList?.getOrNull(0)?.url ?: girl.avatar)).error(drawable.default_icon_round)
                        .transform(CircleCropTransform(this))
                        .into(holder.icon)
            }
        }

        holder.name.text = girl.nickname
        // The status image is hidden on every row.
        holder.status.visibility = View.GONE
        // Click handlers are replaced on each bind, so each one captures the girl of the holder's
        // latest position. Tapping the time text and tapping the whole row both report
        // onObjectClick.
        holder.time.singleClick {
            mListener?.onObjectClick(girl)
        }
        // Any gender other than exactly "male", including null, gets the femeal icon.
        if ("male" == girl.gender) {
            holder.icon1.setImageResource(drawable.male_blue)
        } else {
            holder.icon1.setImageResource(drawable.femeal)
        }
        holder.view.singleClick {
            mListener?.onObjectClick(girl)
        }
        holder.msg_icon.singleClick {
            mListener?.onGirlClick(girl)
        }
        holder.videoCall.singleClick {
            mListener?.onGirlOpen(girl)
        }
    }

    private fun calculateTime(sendTime: Long): CharSequence {
        if (sendTime > DateUtils.DAY_IN_MILLIS) {
            return "${sendTime / DateUtils.DAY_IN_MILLIS} days ago"
        } else if (sendTime > DateUtils.HOUR_IN_MILLIS) {
            return "${sendTime / DateUtils.HOUR_IN_MILLIS} hr ago"
        } else if (sendTime > DateUtils.MINUTE_IN_MILLIS) {
            return "${sendTime / DateUtils.MINUTE_IN_MILLIS} min ago"
        } else
            return "${sendTime / 1000} sec ago"
    }


    override fun getItemCount(): Int = mValues.size

    /**
     * Each cast with as throws at holder creation if an id is missing from the layout or its view
     * has a different type.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val icon1 = view.findViewById<View>(R.id.icon1) as ImageView
        val icon = view.findViewById<View>(R.id.icon) as ImageView
        val msg_icon = view.findViewById<View>(R.id.msg_icon) as ImageView
        val videoCall = view.findViewById<View>(R.id.video_call_icon) as ImageView
        val status = view.findViewById<View>(R.id.status) as ImageView
        val name = view.findViewById<View>(R.id.name) as AppCompatTextView
        val msg = view.findViewById<View>(R.id.msg) as AppCompatTextView
        val time = view.findViewById<View>(R.id.time) as AppCompatTextView
        val age = view.findViewById<View>(R.id.age) as TextView
        val country = view.findViewById<View>(R.id.country) as TextView
    }

}
