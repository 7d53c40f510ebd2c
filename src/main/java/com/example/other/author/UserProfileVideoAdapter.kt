/*
 * Shows a user's profile media in a RecyclerView, with each row being an "add" tile, a regular
 * video tile or a live-profile tile. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it and sends taps to the
 * VideoActionListener. Deleting goes through deleteData, which calls the API on an IO thread. On
 * success it removes the item from the shared data list on the main thread and posts an
 * "UPDATE_EDIT_PROFILE" event on RxBus.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.constants.LiveStatus
import app.network.ApiProvider
import com.bumptech.glide.Glide
import com.example.config.AppContextHolder
import com.example.config.ChannelInfo
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.singleClick
import com.example.config.model.Video
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Every bind and count reads data by index, so code that changes this list outside the adapter
 * must notify the adapter itself. userUdid is compared with the signed-in user's id to decide
 * whether delete buttons show.
 */
class UserProfileVideoAdapter(
    var data: ArrayList<Video>,
    var listener: VideoActionListener?,
    var type: String = "",
    var userUdid: String = ""
) : RecyclerView.Adapter<RecyclerView.ViewHolder> () {


    /**
     * Views are looked up as nullable, so a layout without one of these ids simply skips that step
     * during binding. Both video layouts share this holder.
     */
    class ProfileVideoVideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb_two: ImageView? = view.findViewById(R.id.thumb_two)
        val icon: ImageView? = view.findViewById<ImageView>(R.id.play_icon)
        val delete_two: ImageView? = view.findViewById(R.id.delete_two)
    }

    class ProfileAddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb_two: ImageView? = view.findViewById(R.id.thumb_two)
    }

    /**
     * The add tile fires open, and tapping any video or live row fires onVideoClicked with that
     * row's item.
     */
    interface VideoActionListener {
        fun onVideoClicked(video: Video)
        fun open()
    }

    /**
     * The request runs on an IO thread and its result is handled on the main thread, so the list
     * and the notify call are only touched there. Non-zero result codes and errors change nothing.
     */
    private fun deleteData(bean: Video,position: Int){
        ApiProvider.getApi().setOfflineResource("" + bean.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it.code) {
                    0 -> {
                        // The item is found again by indexOf rather than by its bound position,
                        // since the list may have shifted while the request ran. If the item is
                        // already gone, nothing is removed or posted.
                        val indexOf = data.indexOf(bean)
                        if (indexOf != -1) {
                            data.remove(bean)
                            // This removes one row at that index. For example, removing index 3
                            // from 6 items takes row 3 out and moves rows 4 and 5 up.
                            notifyItemRangeRemoved(indexOf, 1)
                            RxBus.get().post("UPDATE_EDIT_PROFILE","s")
                        }
                    }
                    else -> {
                    }
                }

            }, {
            })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * An item whose type is "add" always gets the add tile, even in a live adapter. Otherwise,
     * when the adapter's type equals LiveStatus.getLive(), every row uses the live layout.
     */
    override fun getItemViewType(position: Int): Int {
        val bean = data[position]

        if (bean.type == "add"){
            return TYPE_ADD_VIDEO
        }

        if (type == LiveStatus.getLive()){
            return TYPE_LIVE_VIDEO
        }

        return TYPE_VIDEO
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        // The view type is worked out again here, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        when(getItemViewType(position)){
            TYPE_ADD_VIDEO -> {
                holder as ProfileAddViewHolder
                holder.thumb_two?.visibility = View.VISIBLE
                holder.thumb_two?.setOnClickListener {
                    listener?.open()
                }
            }
            TYPE_VIDEO -> {
                holder as ProfileVideoVideoHolder
                // The play icon shows only for items whose type is "video".
                if (bean.type == "video"){
                    holder.icon?.visibility = View.VISIBLE
                }else{
                    holder.icon?.visibility = View.GONE
                }
                // The click handler keeps the bean and position from this bind.
                holder.delete_two?.let { it.singleClick {
                    deleteData(bean,position)
                } }
                holder.thumb_two?.visibility = View.VISIBLE
                holder.thumb_two?.let {
                    Glide.with(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(bean.cover))
                        .skipMemoryCache(false) // 缓存图片
                        .into(it)
                }
                // Delete buttons are shown only when the profile's userUdid matches the current
                // user's id.
                if (ChannelInfo.instance.getUserId() == userUdid){
                    holder.delete_two?.visibility = View.VISIBLE
                }else{
                    holder.delete_two?.visibility = View.GONE
                }
                holder.itemView.setOnClickListener {
                    listener?.onVideoClicked(bean)
                }
            }

            // Live rows load covers through ImageLoader2 with default_icon as placeholder and
            // error image, and they wire no delete action.
            TYPE_LIVE_VIDEO -> {
                holder as ProfileVideoVideoHolder
                if (bean.type == "video"){
                    holder.icon?.visibility = View.VISIBLE
                }else{
                    holder.icon?.visibility = View.GONE
                }

                holder.thumb_two?.visibility = View.VISIBLE
                holder.thumb_two?.let {
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(CacheKeyGlideUrl(bean.cover))
                        .placeholder(R.drawable.default_icon)
                        .error(R.drawable.default_icon)
                        .into(it)

                }
                holder.itemView.setOnClickListener {
                    listener?.onVideoClicked(bean)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View
        when(viewType){
            TYPE_ADD_VIDEO -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.user_profile_add, parent, false)
                return ProfileAddViewHolder(view)
            }
            TYPE_VIDEO -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.user_profile_item_video, parent, false)
                return ProfileVideoVideoHolder(view)
            }
            TYPE_LIVE_VIDEO -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.live_profile_item_video, parent, false)
                return ProfileVideoVideoHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.user_profile_item_video, parent, false)
                return ProfileVideoVideoHolder(view)
            }
        }

    }

    companion object {
        // View types: "add" entry, regular video item, live-profile video item
        private const val TYPE_ADD_VIDEO = 11
        private const val TYPE_VIDEO = 203
        private const val TYPE_LIVE_VIDEO = 204
    }
}
