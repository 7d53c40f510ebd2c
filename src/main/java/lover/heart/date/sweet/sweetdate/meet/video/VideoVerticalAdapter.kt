/*
 * Binds a list of Girl profiles to a vertical video feed in a RecyclerView. Every sixth row is
 * inflated from an ad layout but is still filled from the same list entry. onCreateViewHolder
 * picks the layout from getItemViewType. onBindViewHolder fills the profile text, avatar, star
 * rating and click handlers, then configures the GSY video player for that row; ad rows go through
 * play, and normal rows are bound inline. Clicks and player readiness go out through
 * OnItemActionListener, and girlList is the only data source, changed by replace and addData with
 * matching notifications.
 */
package lover.heart.date.sweet.sweetdate.meet.video

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.cache.SampleCoverVideo
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.ToastUtils
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import lover.heart.date.sweet.sweetdate.R.layout
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class VideoVerticalAdapter(
    var listener: OnItemActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder; any value other
     * than TYPE_NORMAL inflates the ad layout.
     */
    companion object {
        const val TYPE_AD = 0
        const val TYPE_NORMAL = 1
    }
    /**
     * Backing list for every row, indexed by adapter position for both view types. Changing it
     * directly sends no change notification to the RecyclerView.
     */
    var girlList = ArrayList<Girl>()

    /**
     * Callbacks to the host. onPlayerReady fires on every bind of a row that has data, so it runs
     * again for recycled holders. showNoData fires only from replace, when the new list is empty.
     */
    interface OnItemActionListener {
        fun onItemClick(bean: Girl, v: View)
        fun onSendGiftClick(bean: Girl)
        fun onChatClick(bean: Girl)
        fun onCallClick(bean: Girl)
        fun onReportClick(bean: Girl)
        fun onPlayerReady(videoView: SampleCoverVideo)
        fun showNoData()
    }

    /**
     * Binds an ad-layout row with the same profile fields and click routing as a normal row. The
     * player is built with caching on and CachePlayCallback, and the builder's play position comes
     * from holder.position; the position argument is not read.
     */
    private fun play(holder: VideoVerticalAdViewHolder, bean: Girl, position: Int) {
        // The free-call icon shows only when free calls are enabled in the config and the profile
        // has showFree set; every other combination shows the regular call icon.
        if (CommonConfig.getInstance().isFreeCallDisabled()) {
            holder.to_call?.setImageResource(R.drawable.likeme_video_call)
        } else {
            if (bean.showFree) {
                holder.to_call?.setImageResource(R.drawable.free_video_call)
            } else {
                holder.to_call?.setImageResource(R.drawable.likeme_video_call)
            }
        }
        // 加载头像
        AvatarLoader.getInstance().loadAvatarWithRetry(
            bean.avatarList?.get(0)?.url,
            bean.authorId,
            bean.avatarList,
            holder.icon,
            RequestOptions().transform(CircleCropTransform(AppContextHolder.appContext)).diskCacheStrategy(
                DiskCacheStrategy.ALL
            ),
            DrawableTransitionOptions.withCrossFade()
        )
        AppLogger.debug("icon_1", "${bean.authorId},${bean.nickname},${bean.avatarList?.get(0)}")
        holder.author.text = bean.nickname
        // The country lookup is keyed by authorId when it has non-blank text, otherwise by udid.
        if (!bean.authorId.isNullOrBlank()) {
            holder.location.text = CountryHelper.getCountryName(bean.locale, bean.authorId)
        } else {
            holder.location.text = CountryHelper.getCountryName(bean.locale, bean.udid)
        }

        // The star value comes from the authorId hash. A null authorId hashes to 0 and gets 5
        // stars, and a hash of 7 leaves remainder 1 and gets 4.5. Negative hashes leave -1 or -2,
        // which fall to the else branch and get 4.
        if ((bean.authorId.hashCode() % 3) == 0) {
            holder.rating.rating = 5f
        } else if ((bean.authorId.hashCode() % 3) == 1) {
            holder.rating.rating = 4.5f
        } else {
            holder.rating.rating = 4f
        }
        // Both the sb view and the avatar open the profile through onItemClick with the whole row
        // view, while the call button and the price area both go to onCallClick.
        ViewClickUtils.onSingleClick(holder.sb) {
            listener.onItemClick(bean, holder.itemView)
        }
        holder.likeNum?.text = bean.likeCount.toString()
        holder.age.text = bean.age.toString()
        holder.desc.text = bean.description
        holder.to_call?.let {
            ViewClickUtils.onSingleClick(it) {
                listener.onCallClick(bean)
            }
        }
        ViewClickUtils.onSingleClick(holder.to_chat) {
            listener.onChatClick(bean)
        }
        holder.send_gift?.let {
            ViewClickUtils.onSingleClick(it) {
                listener.onSendGiftClick(bean)
            }
         }
        holder.dot_animation?.playAnimation()
        holder.priceLayout?.let {
            ViewClickUtils.onSingleClick(it) {
                listener.onCallClick(bean)
            }
        }
        ViewClickUtils.onSingleClick(holder.icon) {
            listener.onItemClick(bean, holder.itemView)
        }
        holder.report?.let {
            ViewClickUtils.onSingleClick(it) {
                listener.onReportClick(bean)
            }
        }
        // 加载视频
        GSYVideoType.setShowType(4)

        // The player is given the first play URL of the first resource, with looping on and touch
        // gestures off.
        holder.gsyVideoOptionBuilder
            .setIsTouchWiget(false)
            .setUrl(bean.resourceList?.get(0)?.playUrlList?.get(0))
            .setCacheWithPlay(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setPlayTag("PlayVerticalAdapter")
            .setPlayPosition(holder.position)
            .setShowFullAnimation(false)
            .setNeedShowWifiTip(false)
            .setNeedLockFull(false)
            .setLooping(true)
            .setThumbPlay(false)
            .setPlayPosition(holder.position)
            .setVideoAllCallBack(CachePlayCallback())
            .build(holder.gsyVideoPlayer)

        // In this path the listener receives the player before the URL lists, authorId and videoId
        // below are assigned; the normal-row path notifies only after them.
        listener.onPlayerReady(holder.gsyVideoPlayer)

        // Cover candidates are every avatar URL in list order; a null avatarList yields an empty
        // list.
        val urlList = ArrayList<String>()
        (bean.avatarList ?: ArrayList()).forEach {
            urlList.add(it.url)
        }
        holder.gsyVideoPlayer.playUrlList = bean.resourceList?.get(0)?.playUrlList ?: ArrayList()
        holder.gsyVideoPlayer.coverUrlList = urlList
        holder.gsyVideoPlayer.authorId = bean.authorId
        // A missing resourceList or id gives a videoId of 0.
        holder.gsyVideoPlayer.videoId = bean.resourceList?.get(0)?.id?.toInt()?.toLong() ?: 0
        holder.gsyVideoPlayer.resetPlayUrlIndex()
        holder.gsyVideoPlayer.loadCoverImage(bean.resourceList?.get(0)?.coverList?.get(0) ?: "", R.drawable.black_corner, R.drawable.black_corner)


    }


    /**
     * The row count is exactly the list size, ad rows included, because an ad takes a slot from
     * the list rather than adding one; an empty list gives 0.
     */
    override fun getItemCount(): Int {
        if (!girlList.isNullOrEmpty()) {
            return girlList.size
        }
        return 0
    }

    /**
     * The type depends only on the absolute position. With pt = position + 1, positions 5, 11 and
     * 17 give pt 6, 12 and 18 and become ad rows, so five normal rows come before each ad.
     * Appending data never changes the type of an existing position.
     */
    override fun getItemViewType(position: Int): Int {
        var pt = position + 1
        // 列表每出现五个就出现1个广告
        if (pt % 6 == 0) {
            AppLogger.debug("ad_test", "1,ad:$position")
            return TYPE_AD
        }
        return TYPE_NORMAL
    }

    /**
     * Appends after the current end and notifies only the new range: with 10 rows and 5 new items,
     * positions 10 to 14 are reported as inserted. An empty list adds nothing and reports a range
     * of zero.
     */
    fun addData(newData: List<Girl>) {
        val oldSize = girlList.size
        girlList.addAll(newData)
        notifyItemRangeInserted(oldSize, newData.size)
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it skip adapter
     * notifications.
     */
    fun getAllData(): ArrayList<Girl> {
        return girlList
    }

    /**
     * Both branches bind girlList[position] only when the index is inside the list; otherwise the
     * holder keeps whatever it showed before. Any holder that is not an ad holder is cast to
     * VideoVerticalViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoVerticalAdViewHolder) {
            if (girlList.size > position) {
                // Ad rows force the call button and the price area visible on each bind, using
                // non-null access here even though play treats these views as optional.
                holder.to_call.visibility = View.VISIBLE
                holder.priceLayout.visibility = View.VISIBLE
                ToastUtils.showIfDebug("ad -> video2")
                val bean = girlList[position]
                play(holder, bean , position)
            }
        } else {
            val videoHolder = holder as VideoVerticalViewHolder
            if (girlList.size > position) {
                val bean = girlList[position]
                // 加载头像
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    bean.avatarList?.get(0)?.url,
                    bean.authorId,
                    bean.avatarList,
                    videoHolder.icon,
                    RequestOptions().transform(CircleCropTransform(AppContextHolder.appContext)).diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ),
                    DrawableTransitionOptions.withCrossFade()
                )

                if (CommonConfig.getInstance().isFreeCallDisabled()) {
                    videoHolder.to_call?.setImageResource(R.drawable.likeme_video_call)
                } else {
                    if (bean.showFree) {
                        videoHolder.to_call?.setImageResource(R.drawable.free_video_call)
                    } else {
                        videoHolder.to_call?.setImageResource(R.drawable.likeme_video_call)
                    }
                }
                AppLogger.debug("icon_3", "${bean.authorId},${bean.nickname},${bean.avatarList?.get(0)}")
                videoHolder.author.text = bean.nickname
                if (!bean.authorId.isNullOrBlank()) {
                    videoHolder.location.text =
                        CountryHelper.getCountryName(bean.locale, bean.authorId)
                } else {
                    videoHolder.location.text =
                        CountryHelper.getCountryName(bean.locale, bean.udid)
                }
                if ((bean.authorId.hashCode() % 3) == 0) {
                    videoHolder.rating.rating = 5f
                } else if ((bean.authorId.hashCode() % 3) == 1) {
                    videoHolder.rating.rating = 4.5f
                } else {
                    videoHolder.rating.rating = 4f
                }
                videoHolder.dot_animation?.playAnimation()
                videoHolder.likeNum?.text = bean.likeCount.toString()
                videoHolder.age.text = bean.age.toString()
                videoHolder.desc.text = bean.description
                // Only normal rows show a price, built as the configured call price, a space and
                // the coins-per-minute label string.
                videoHolder.price?.text =
                    CommonConfig.getInstance().getCallPrice().toString() + " " + AppContextHolder.appContext.resources.getString(
                        R.string.coins_min_label
                    )

                videoHolder.to_call?.let {
                    ViewClickUtils.onSingleClick(it) {
                        listener.onCallClick(bean)
                    }
                }
                ViewClickUtils.onSingleClick(videoHolder.sb) {
                    listener.onItemClick(bean, videoHolder.itemView)
                }
                videoHolder.to_chat?.let {
                    ViewClickUtils.onSingleClick(it) {
                        listener.onChatClick(bean)
                    }
                }
                videoHolder.send_gift?.let {
                    ViewClickUtils.onSingleClick(it) {
                        listener.onSendGiftClick(bean)
                    }
                }
                videoHolder.priceLayout?.let {
                    ViewClickUtils.onSingleClick(it) {
                        listener.onCallClick(bean)
                    }
                }
                ViewClickUtils.onSingleClick(videoHolder.icon) {
                    listener.onItemClick(bean, videoHolder.itemView)
                }

                videoHolder.report?.let {
                    ViewClickUtils.onSingleClick(it) {
                        listener.onReportClick(bean)
                    }
                }
                // 加载视频
                GSYVideoType.setShowType(4)
                // Unlike ad rows, normal rows build the player without play caching, use
                // NoCachePlayCallback and take the play position from the bind argument.
                videoHolder.gsyVideoOptionBuilder
                    .setIsTouchWiget(false)
                    .setUrl(bean.resourceList?.get(0)?.playUrlList?.get(0))
                    .setCacheWithPlay(false)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setPlayTag("PlayVerticalAdapter")
                    .setPlayPosition(position)
                    .setShowFullAnimation(false)
                    .setNeedShowWifiTip(false)
                    .setNeedLockFull(false)
                    .setLooping(true)
                    .setThumbPlay(false)
                    .setPlayPosition(position)
                    .setVideoAllCallBack(NoCachePlayCallback())
                    .build(videoHolder.gsyVideoPlayer)
                videoHolder.gsyVideoPlayer?.setLoadingShown(false)
                videoHolder.gsyVideoPlayer.videoId = bean.resourceList?.get(0)?.id?.toInt()?.toLong() ?: 0
                val urlList = ArrayList<String>()
                (bean.avatarList ?: ArrayList()).forEach {
                    urlList.add(it.url)
                }
                videoHolder.gsyVideoPlayer.resetPlayUrlIndex()
                videoHolder.gsyVideoPlayer.authorId = bean.authorId
                videoHolder.gsyVideoPlayer.coverUrlList = urlList
                videoHolder.gsyVideoPlayer.playUrlList = bean.resourceList?.get(0)?.playUrlList ?: ArrayList()
                // Normal rows pass translate_circle for both drawable arguments of the cover load,
                // where ad rows pass black_corner.
                videoHolder.gsyVideoPlayer.loadCoverImage(bean.resourceList?.get(0)?.coverList?.get(0) ?: "", R.drawable.translate_circle, R.drawable.translate_circle)

                // Here the listener is notified last, after every custom player field has been
                // set.
                listener.onPlayerReady(videoHolder.gsyVideoPlayer)
            }
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == TYPE_NORMAL) {
            VideoVerticalViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    layout.item_video_vertical, parent, false
                )
            )
        } else {
            VideoVerticalAdViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(layout.item_video_ad, parent, false)
            )
        }
    }


    /**
     * Swaps the whole list and redraws every row. girls is copied after the clear, so it must not
     * be the adapter's own list: passing the list from getAllData would leave the adapter empty.
     * When the result has no rows, showNoData follows the notification.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replace(girls: List<Girl>) {
        this.girlList.clear()
        this.girlList.addAll(girls)
        notifyDataSetChanged()
        if (this.girlList.size == 0) {
            listener.showNoData()
        }
    }
    /**
     * Player callback for normal rows. Each event is passed to the base class, and once a video is
     * prepared the shared GSYVideoManager is unmuted, so sound starts with playback.
     */
    class NoCachePlayCallback : GSYSampleCallBack() {
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
        }

        override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            GSYVideoManager.instance().setNeedMute(false)
        }

        override fun onPlayError(url: String?, vararg objects: Any?) {
            super.onPlayError(url, *objects)
        }

        override fun onStartPrepared(url: String?, vararg objects: Any?) {
            super.onStartPrepared(url, *objects)
        }
    }
    /**
     * Player callback for ad rows. It behaves the same as NoCachePlayCallback, unmuting the shared
     * manager on prepare and delegating every other event.
     */
    class CachePlayCallback : GSYSampleCallBack() {
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
        }

        override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            GSYVideoManager.instance().setNeedMute(false)
        }

        override fun onPlayError(url: String?, vararg objects: Any?) {
            super.onPlayError(url, *objects)
        }

        override fun onStartPrepared(url: String?, vararg objects: Any?) {
            super.onStartPrepared(url, *objects)
        }
    }
}
