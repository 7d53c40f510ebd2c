/*
 * Shows Girl profiles in a RecyclerView. Each row has name, age, locale and two images made from
 * the first avatar. When isPlay is set, a row can also have a preview video that starts on its
 * own. The item layout comes from type in onCreateViewHolder. Video events go to
 * BusyPopGirlVideoCallback, which swaps the background image for the player, and button taps go to
 * the OnGirlClickListener. onDestroy pauses the on-screen players through the RecyclerView kept
 * between attach and detach, then releases all players through PlayerManager.
 */
package com.example.other.play

import android.annotation.SuppressLint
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
import com.example.config.R.drawable
import com.example.config.ViewClickUtils
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform
import com.example.config.view.RoundVideoView
import com.example.other.R
import app.constants.BusyStatus
import player.PlayerManager

/**
 * type only picks the item layout in onCreateViewHolder, and isPlay only gates the video setup in
 * onBindViewHolder.
 */
class BusyPopGirlAdapter(
    var girlList : List<Girl>,
    var itemClickLister : OnGirlClickListener,
    var isPlay : Boolean = false,
    var type : String = BusyStatus.getBusy(),
) : RecyclerView.Adapter<BusyPopGirlAdapter.BusyGirlViewHolder>() {

    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; onDestroy reads
     * it to reach the on-screen view holders, so it expects the adapter to still be attached.
     */
    private var mRecyclerView: RecyclerView? = null

    override fun getItemCount(): Int =
        girlList.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * Walks the layout manager's current children and pauses each holder's player. It detaches
     * each callback so BusyPopGirlVideoCallback no longer changes that holder's views, then
     * releases every player through PlayerManager. With an empty list it returns before all of
     * this, including the release.
     */
    fun onDestroy() {
        val itemCount = girlList.size
        if (itemCount == 0) return
        val layoutManager = mRecyclerView?.layoutManager
        val childCount = layoutManager!!.getChildCount()
        for (i in 0..childCount) {
            val childAt = layoutManager!!.getChildAt(i)
            // Only children whose holder is a BusyGirlViewHolder are used; a missing child or a
            // failed cast gives null and that step is skipped.
            val viewHolder =
                if (childAt != null) mRecyclerView?.getChildViewHolder(childAt) as? BusyGirlViewHolder else null
            val player = viewHolder?.player
            if (player != null) {
                player.onVideoPause()
                player.setVideoAllCallBack(null)
            }
        }
        PlayerManager.releaseAll()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }


    /**
     * A null list is ignored and the current data stays; otherwise the list is replaced and every
     * item rebinds, which also reruns the video setup for visible rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshData(
        newGirlList: List<Girl>?
    ) {
        if (newGirlList != null) {
           this.girlList = newGirlList
            notifyDataSetChanged()
        }
    }


    override fun onBindViewHolder(
        holder: BusyGirlViewHolder,
        position: Int
    ) {
        val girl = girlList[position]
        holder.girl_name.text = girl.nickname
        holder.girl_age.text = girl.age.toString()
        holder.girl_country.text = girl.locale
        // Shown again on each bind because the video callback hides it once a video is prepared,
        // and the holder may be reused for another row.
        holder.girl_background.visibility = View.VISIBLE
        // Both loads use the first avatar's URL, which is null when the avatar list is null or
        // empty, and both also pass the whole avatar list and the author id to AvatarLoader.
        val imageUrl = girl.avatarList?.getOrNull(0)?.url
        val userId = girl.authorId
        // The icon is circle-cropped with a round placeholder; the background load below uses the
        // same source uncropped, with a different placeholder.
        AvatarLoader.getInstance().loadAvatarWithRetry(
            imageUrl,
            userId,
            girl.avatarList,
            holder.girl_icon,
            RequestOptions().transform(CircleCropTransform(AppContextHolder.appContext)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(drawable.girl_blur_round),
            DrawableTransitionOptions.withCrossFade()
        )
        AvatarLoader.getInstance().loadAvatarWithRetry(
            imageUrl,
            userId,
            girl.avatarList,
            holder.girl_background,
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(com.example.config.R.drawable.guide_3_1),
            DrawableTransitionOptions.withCrossFade()
        )
        // Video setup runs only when isPlay is set and the row's layout has a player view.
        if (isPlay) {
            if (holder.player != null) {
                val resourceList = girl.resourceList
                if (resourceList != null && !resourceList.isEmpty()) {
                    holder.player.visibility = View.VISIBLE
                    holder.connect.visibility = View.VISIBLE
                    val video = resourceList[0]
                    val str = video.playUrlList?.getOrNull(0)
                    // Without a first play URL, the player and connect views are hidden and
                    // binding stops here.
                    if (str.isNullOrEmpty()) {
                        holder.player.visibility = View.GONE
                        holder.connect.visibility = View.GONE
                        return
                    }
                    // Tag and adapter position identify this player to the video library; for
                    // example, the holder at position 3 gets tag BusyPopGirlAdapter and play
                    // position 3.
                    holder.player.setPlayTag(TAG)
                    holder.player.setPlayPosition(holder.adapterPosition)
                    // The URL is set up again only when no player is current or the current one is
                    // not playing, so a rebind does not restart a video that is already running.
                    if (holder.player.currentPlayer == null || !holder.player.currentPlayer.isInPlayingState) {
                        holder.player.setUpLazy(
                            video.playUrlList?.get(0),
                            true,
                            null,
                            null,
                            ""
                        )
                    }
                    // A new callback on each bind points playback events at this holder and
                    // replaces the one from any earlier bind.
                    holder.player.setVideoAllCallBack(
                        BusyPopGirlVideoCallback(
                            holder,
                            holder.player
                        )
                    )
                    // The PlayerManager entry for this player's key, if there is one, is marked as
                    // playing before playback starts.
                    val orNull = PlayerManager.getManagers()[holder.player.getKey()]
                    orNull?.setPlaying(true)
                    holder.player.startPlayLogic()
                } else {
                    holder.player.visibility = View.GONE
                    holder.connect.visibility = View.GONE
                }
            }
        }
        // Both handlers capture position and girl from this bind; refreshData rebinds every row,
        // so they are set again when the data changes.
        ViewClickUtils.onSingleClick(
            holder.call_btn
        ) {
            itemClickLister.onCallClick(position,girl)
        }
        ViewClickUtils.onSingleClick(
            holder.message_btn
        ) {
            itemClickLister.onMessageClick(position,girl)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BusyGirlViewHolder {
        // getRate() gives the after-rate layout, getBusyNew() the layout without the message
        // button, and any other type the full info layout; all three share BusyGirlViewHolder.
        if (type == BusyStatus.getRate()) {
            return BusyGirlViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.pop_item_recommend_after_rate_girl, parent, false
                )
            )
        } else if (type == BusyStatus.getBusyNew()) {
            return BusyGirlViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.pop_item_girl_info_without_msg, parent, false
                )
            )
        } else {
            return BusyGirlViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.pop_item_girl_info, parent, false
                )
            )
        }
    }


    inner class BusyGirlViewHolder(itemView : View) :
        RecyclerView.ViewHolder(itemView) {
        // Views are looked up without null checks; not every layout has all of them
        val girl_name = itemView.findViewById<TextView>(R.id.girl_name)
        val girl_icon = itemView.findViewById<ImageView>(R.id.girl_icon)
        val girl_country = itemView.findViewById<TextView>(R.id.girl_location)
        val girl_age = itemView.findViewById<TextView>(R.id.girl_age)
        val girl_background = itemView.findViewById<ImageView>(R.id.girl_background)
        val call_btn = itemView.findViewById<ImageView>(R.id.call_btn)
        /**
         * onBindViewHolder checks player for null before the video setup, and connect is touched
         * only inside that check.
         */
        val player = itemView.findViewById<RoundVideoView>(R.id.player)
        val connect = itemView.findViewById<ImageView>(R.id.iv_connect)
        val message_btn = itemView.findViewById<ImageView>(R.id.message_btn)
    }

    /**
     * Gets taps from the call and message buttons, with the position and Girl from the row's bind.
     */
    interface OnGirlClickListener{
        fun onCallClick(position : Int,girl: Girl)
        fun onMessageClick(position : Int,girl: Girl)
    }

    companion object {
        /**
         * Used as the play tag for every player this adapter sets up.
         */
        const val TAG = "BusyPopGirlAdapter"
    }
}
