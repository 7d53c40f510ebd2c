/*
 * Binds a profile's Video items into AuthorVideoViewHolder rows, picking the row layout from the
 * adapter-wide type string rather than from each item. When girlData is locked, rows from index
 * girlOpenMomentsNum onward are masked, their taps request an unlock, and their cover is blurred
 * through loadCover. Other rows get playback or picture click handlers and an unblurred cover
 * through loadCover2. Each cover loader attaches a listener that calls back into this adapter on
 * failure to try a later coverList entry. Replacing girlData or the list rebinds every row.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.BlurTransformation
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.AppContextHolder
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.singleClick
import app.constants.ChannelConfig
import java.util.ArrayList

/**
 * data is the caller's own list, not a copy, so insertVideos changes that list for anyone else
 * holding it. girlOpenMomentsNum is how many leading items stay open on a locked profile.
 */
class AuthorAdapter(val data: ArrayList<Video>, var girlData: Girl, val callback: Callback, var type: String, var girlOpenMomentsNum: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * What a tap on an item does. Pages implement either onUnlockClick or unlock, and either
     * onPictureClick or onImageClick.
     */
    interface Callback {
        fun onVideoClick(video: Video, position: Int)

        fun onUnlockClick(authorId: String) = unlock(authorId)

        fun unlock(authorId: String) {}

        fun onPictureClick(video: Video, position: Int) = onImageClick(video, position)

        fun onImageClick(video: Video, position: Int) {}
    }

    override fun getItemCount(): Int {
        // A locked profile shows at most five items, except on the live list
        return if (girlData.locked && type != ChannelConfig.liveType()) {
            if (data.size > 5) {
                5
            } else {
                data.size
            }
        } else {
            data.size
        }
    }

    /**
     * Replaces the whole list, so every row is rebound.
     */
    fun insertVideos(videos: ArrayList<Video>) {
        data.clear()
        data.addAll(videos)
        notifyDataSetChanged()
    }

    /**
     * Same effect as refreshUnlock: it swaps girlData and rebinds all rows, which recomputes both
     * the row cap in getItemCount and which rows are masked.
     */
    fun unlockVideo(girl: Girl) {
        this.girlData = girl
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored and only type decides the layout; any type other than video or live gets
     * the moments chat layout. Each layout must therefore provide the mask, lock, icon and thumb
     * views that onBindViewHolder uses.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(type == ChannelConfig.videoType()) {
            return AuthorVideoViewHolder(LayoutInflater.from(parent.context).inflate(com.example.other.R.layout.item_video, parent, false));
        } else if(type == ChannelConfig.liveType()) {
            return AuthorVideoViewHolder(LayoutInflater.from(parent.context).inflate(com.example.other.R.layout.item_live_video, parent, false));
        }
        return AuthorVideoViewHolder(LayoutInflater.from(parent.context).inflate(com.example.other.R.layout.item_moments_chat_layout, parent, false));
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the position argument the row is being bound for.
        val pos = position
        val item = data[pos]
        val holder = holder as AuthorVideoViewHolder
        // Items past the free count of a locked profile stay masked and ask for unlocking
        if(girlData.locked && pos >= girlOpenMomentsNum) {

            holder.mask.visibility = View.VISIBLE
            holder.lock.visibility = View.VISIBLE
            if(item.type == "picture") {
                holder.icon.visibility = View.GONE
            } else if(item.type == "video") {
                holder.icon.visibility = View.VISIBLE
            }
            // Icon and thumb send the same unlock request: udid when it is non-blank, otherwise
            // authorId.
            holder.icon.singleClick {
                if (!girlData.udid.isNullOrBlank()) {
                    callback.onUnlockClick(girlData.udid)
                } else {
                    callback.onUnlockClick(girlData.authorId)
                }
            }
            holder.thumb.singleClick {
                if (!girlData.udid.isNullOrBlank()) {
                    callback.onUnlockClick(girlData.udid)
                } else {
                    callback.onUnlockClick(girlData.authorId)
                }
            }
            // Locked covers start at coverList index 0 and are blurred; a null or empty coverList
            // loads nothing.
            loadCover(item.coverList?.firstOrNull(), item.coverList, item.id?.toLong(), holder, 0)
        } else {
            holder.mask.visibility = View.GONE
            holder.lock.visibility = View.GONE
            
            if(item.type == "picture") {
                holder.icon.visibility = View.GONE
                holder.thumb.singleClick {
                    callback.onPictureClick(item, pos)
                }
            } else if(item.type == "video") {
                holder.icon.setImageResource(com.example.config.R.drawable.profile_list_icon_video)
                holder.icon.singleClick {
                    callback.onVideoClick(item, pos)
                }
                holder.thumb.singleClick {
                    callback.onVideoClick(item, pos)
                }
               
                holder.icon.visibility = View.VISIBLE
            }
            loadCover2(item.coverList?.firstOrNull(), item.coverList, item.id?.toLong(), holder)
        }
    }

    /**
     * Shows blur1 while loading and on error, and gives the listener id, or 0 when id is null, as
     * its core id. It returns without loading when url or coverList is null or empty, leaving the
     * thumb as it was.
     */
    internal fun loadCover2(url: String?, coverList: ArrayList<String>?, id: Long?, viewHolder: AuthorVideoViewHolder) {
        if (url.isNullOrEmpty() || coverList.isNullOrEmpty()) {
            return
        }

        ImageLoader2
            .with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(url))
            .placeholder(com.example.config.R.drawable.blur1)
            .error(com.example.config.R.drawable.blur1)
            .listener(CoverLoadFallbackListener(url, coverList, this, id, viewHolder, (id ?: 0L)))
            .into(viewHolder.thumb)
    }

    /**
     * Blurred variant of loadCover2 that applies CenterCrop, then BlurTransformation(25, 5).
     * currentIndex is url's position in coverList, so the listener can move on: with three covers,
     * a failure at 0 tries 1, then 2, and a failure at 2 stops on the error drawable.
     */
    internal fun loadCover(url: String?, coverList: ArrayList<String>?, id: Long?, viewHolder: AuthorVideoViewHolder, currentIndex: Int) {
        if (url.isNullOrEmpty() || coverList.isNullOrEmpty()) {
            return
        }
        ImageLoader2
            .with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(url))
            .placeholder(com.example.config.R.drawable.blur1)
            .error(com.example.config.R.drawable.blur1)
            .transform(
                CenterCrop(),
                BlurTransformation(25, 5)
            )
            .listener(CoverLoadRetryListener(url, currentIndex, coverList, this, id, viewHolder, (id ?: 0L)))
            .into(viewHolder.thumb)
    }

    fun refreshUnlock(argData: Girl) {
        this.girlData = argData
        notifyDataSetChanged()
    }
}
