/*
 * Binds a list of Video items into rows that either play a video or show a cover picture. While
 * locked is true, rows from unLockNum on are hidden behind a mask. Cover images load through Glide
 * with a retry listener, which on failure calls back into loadCover or loadCover2 with a later
 * entry of the same cover list. Clicks are reported through PlayItemListener, and addData and
 * unlockVideo replace state and then redraw every row.
 */
package com.example.other.newplay.play

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.model.Video
import com.example.config.singleClick
import com.example.config.view.ContextTransformation
import com.example.other.R
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.example.config.R as ConfigR

class PlayNewAdapter(
    var locked: Boolean, // 是否加锁
    var listener: PlayItemListener?,
    var unLockNum: Int // 免费数量
): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Replaced whole by addData; null or empty means no rows.
     */
    var data: List<Video>? = null
    /**
     * Loads a picture cover without a transformation, and PicCoverRetryListener calls back into
     * this method on failure. Does nothing for a null or empty URL or list, so a Video without
     * covers starts no load.
     */
    fun loadCover(url: String?, coverList: ArrayList<String>?, videoId: Long, holder: PlayNewHolder) {
        if (url.isNullOrEmpty() || coverList.isNullOrEmpty()) return
        ImageLoader2.with(AppManager.appContext)
            .load(CacheKeyGlideUrl(url))
            .skipMemoryCache(false)
            .listener(PicCoverRetryListener(videoId, url, coverList, this, holder))
            .into(holder.thumb)
    }
    /**
     * Loads a locked row's cover with ContextTransformation and a cross-fade.
     * CoverFallbackListener retries through this method, so retried covers get the same treatment.
     */
    fun loadCover2(url: String?, coverList: ArrayList<String>?, videoId: Long, holder: PlayNewHolder) {
        if (url.isNullOrEmpty() || coverList.isNullOrEmpty()) return
        val appContext = AppManager.appContext

        ImageLoader2.with(appContext)
            .load(CacheKeyGlideUrl(url))
            .skipMemoryCache(false)
            .apply(RequestOptions.bitmapTransform(ContextTransformation(appContext)))
            .listener(CoverFallbackListener(videoId, url, coverList, this, holder))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.thumb)
    }
    fun addData(videos: List<Video>?) {
        // A null list is ignored and keeps the current rows, while any other list, even an empty
        // one, replaces them.
        if (videos == null) return
        data = videos
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return if (data.isNullOrEmpty()) {
            0
        } else {
            data!!.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val datum = data?.get(position) ?: return
        val videoHolder = holder as PlayNewHolder
        // With locked true and unLockNum 3, rows 0 to 2 bind normally and row 3 onward shows only
        // the mask, the action and the cover. Both clickable parts report the same callback, and
        // the early return means these rows get no thumb click.
        if (locked && position >= unLockNum) {
            // 加了锁，且position 大于等于 免费数量
            videoHolder.mask.isVisible = true
            videoHolder.action.isVisible = true
            videoHolder.player.loading?.isVisible = false
            videoHolder.player.isVisible = false
            videoHolder.thumb.isVisible = true

            loadCover2(datum.coverList?.firstOrNull()?:"", datum.coverList, datum.id?.toLong()?:0L, videoHolder)

            videoHolder.mask.singleClick {
                listener?.onLockedItemClick(datum, position)
            }
            videoHolder.action.singleClick {
                listener?.onLockedItemClick(datum, position)
            }
            return
        } else {
            // Holders are recycled, so a row that was once locked must hide its mask and action
            // again here.
            videoHolder.mask.isVisible = false
            videoHolder.action.isVisible = false
        }

        if (datum.type == "video") {
            videoHolder.player.loading?.isVisible = false
            videoHolder.player.isVisible = true
            videoHolder.thumb.isVisible = false
            GSYVideoType.setShowType(4)

            // Binds the player to the first play URL, with the row position as play position under
            // a shared play tag.
            videoHolder.gsyVideoOptionBuilder!!
                .setIsTouchWiget(false)
                .setUrl(datum?.playUrlList?.get(0))
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag("IlkeAdapter")
                .setShowFullAnimation(false)
                .setNeedShowWifiTip(false)
                .setNeedLockFull(false)
                .setLooping(true)
                .setThumbPlay(true)
                .setPlayPosition(position)
                .build(videoHolder.player)
            // 隐藏多余按钮
            videoHolder.player.titleTextView.isVisible = false
            videoHolder.player.backButton.isVisible = false
            videoHolder.player.fullscreenButton.isVisible = false
            videoHolder.player.link = datum.link
            videoHolder.player.coverUrlList = datum.coverList
            videoHolder.player.playUrlList = datum.playUrlList
            videoHolder.player.videoId = datum.id!!.toLong()
            videoHolder.player.loadCoverImage(datum.coverList?.firstOrNull() ?: "", ConfigR.drawable.black_corner, ConfigR.drawable.black_corner)
        } else if (datum.type == "picture") {
            videoHolder.player.isVisible = false
            videoHolder.thumb.isVisible = true
            loadCover(datum.coverList?.firstOrNull()?:"", datum.coverList, datum.id?.toLong()?:0L, videoHolder)
        } else {
            // Types other than video and picture only show the thumb, and no cover load is started
            // for them.
            videoHolder.thumb.isVisible = true
            videoHolder.player.isVisible = false
        }

        // Set for every unlocked row, whatever its type.
        videoHolder.thumb.singleClick {
            listener?.onThumbClick(datum)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Always yields a PlayNewHolder, which the cast in onBindViewHolder relies on.
        val view = LayoutInflater.from(AppManager.appContext)
                .inflate(R.layout.item_play_new, parent, false)
        return PlayNewHolder(view)
    }
    /**
     * Changing the flag alone would not update rows already bound, hence the full redraw.
     */
    fun unlockVideo(locked: Boolean) {
        this.locked = locked
        notifyDataSetChanged()
    }
    interface PlayItemListener {
        fun onThumbClick(data: Video)
        fun onLockedItemClick(data: Video, position: Int)
    }
}
