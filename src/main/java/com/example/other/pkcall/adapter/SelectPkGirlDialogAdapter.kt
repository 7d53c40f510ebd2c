/*
 * Shows at most six Girl entries, each with an avatar cover, nickname and locale. When an entry
 * has resources, its cell also plays a muted video preview and shows a connect icon. convert sets
 * up the player lazily and attaches a VideoCallback, which hides the player and icon when playback
 * finishes or fails, hides only the icon once the video is prepared, and mutes again at that
 * point. The owner should call onDestroy when the list is closed, so that the players of attached
 * rows are paused and released.
 */
package com.example.other.pkcall.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.cache.AvatarLoader
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.RoundVideoView
import com.example.other.R

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import player.PlayerManager

class SelectPkGirlDialogAdapter(layoutResId: Int, data: MutableList<Girl>?) :
    BaseQuickAdapter<Girl, BaseViewHolder>(layoutResId, data) {

    companion object {
        const val TAG = "SelectPkGirlDialogAdapter"
    }

    override fun getItemCount(): Int {
        // Caps the list at six rows. With 10 girls this returns 6, and with 4 it returns whatever
        // the base adapter counts.
        return if ((data?.size ?: 0) > 6) 6 else super.getItemCount()
    }

    fun onDestroy() {
        if (data.isEmpty()) return
        // The !! requires the adapter to be attached to a RecyclerView with a layout manager.
        val layoutManager = recyclerView.layoutManager!!
        val size = layoutManager.childCount
        // The inclusive range asks for one index past the last child, and getChildAt returns null
        // there, which the branch below handles.
        for (i in 0..size) {
            val child = layoutManager.getChildAt(i)
            val holder = if (child != null) {
                recyclerView.getChildViewHolder(child)
            } else {
                null
            }
            if (holder is BaseViewHolder) {
                // Pausing, releasing and then clearing the callback stops a late VideoCallback
                // event from touching this row's views.
                holder.getView<RoundVideoView>(R.id.player).apply {
                    onVideoPause()
                    release()
                    setVideoAllCallBack(null)
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: Girl) {
        val ivGirl = holder.getView<ImageView>(R.id.iv_girl_cover)
        val ivConnect = holder.getView<ImageView>(R.id.iv_connect)

        val requestOptions =
            RequestOptions().placeholder(com.example.config.R.drawable.show_blur).centerCrop()
        val options = DrawableTransitionOptions.withCrossFade()

        AvatarLoader.getInstance().loadAvatarWithRetry(
            item.avatarList?.getOrNull(0)?.url,
            item.authorId,
            item.avatarList,
            ivGirl,
            requestOptions,
            options
        )

        val player = holder.getView<RoundVideoView>(R.id.player)
        val list = item.resourceList
        if (list.isNullOrEmpty().not()) {
            player.visibility = View.VISIBLE
            ivConnect.visibility = View.VISIBLE
            val video = item.resourceList?.get(0)
            // The tag and adapter position mark which list row this player belongs to.
            player.setPlayTag(TAG)
            player.setPlayPosition(holder.adapterPosition)
            val currentPlayer = player.currentPlayer
            // A player that is already playing keeps its current source, so rebinding the same row
            // does not restart its video.
            if (currentPlayer == null || !currentPlayer.isInPlayingState) {
                player.setUpLazy(
                    video?.playUrlList?.getOrNull(0),
                    true,
                    null,
                    null,
                    ""
                )
            }
            player.setVideoAllCallBack(VideoCallback(player, ivConnect))

            // The manager is looked up by the player's key and may be absent at this point, which
            // is why onPrepared mutes it again.
            val manager = PlayerManager.getManagers()[player.getKey()] as PlayerManager?
            manager?.setMute(true)
            player.startPlayLogic()
        } else {
            player.visibility = View.GONE
            ivConnect.visibility = View.GONE
        }

        holder.setText(R.id.tv_girl_name, item.nickname)
        holder.setText(R.id.tv_girl_country, item.locale)

        holder.itemView.singleClick {
            // Reads adapterPosition when the tap happens, not when the row was bound, so the
            // reported position stays current after items move.
            setOnItemClick(it, holder.adapterPosition)
        }

    }

    /**
     * Holds the views of a single row, so each bind creates a new callback tied to that row.
     */
    class VideoCallback(
        private val videoView: RoundVideoView,
        private val connectView: ImageView,
    ) : GSYSampleCallBack() {
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
            videoView.visibility = View.GONE
            connectView.visibility = View.GONE
        }

        override fun onPlayError(url: String?, vararg objects: Any?) {
            super.onPlayError(url, *objects)
            videoView.visibility = View.GONE
            connectView.visibility = View.GONE
        }

        /**
         * Once the video is ready, the connect icon is hidden while the player stays visible.
         */
        override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            connectView.visibility = View.GONE

            val manager = PlayerManager.getManagers()[videoView.getKey()] as PlayerManager?
            manager?.setMute(true)
        }
    }

}
