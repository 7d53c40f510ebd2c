/*
 * Shows a list of Girl entries in a RecyclerView, one row each with avatar, name, relative time, a
 * video player or cover image, a like icon and the latest chat message. onCreateViewHolder
 * inflates item_ilke rows and onBindViewHolder fills them from data, which replace and addData
 * change together with the matching RecyclerView notification. Cover images go through loadCover,
 * whose CoverRetryListener moves on through the item's cover URL list after each failure and
 * reschedules loadCover on the main thread while the holder still shows that item. Avatars are
 * bound through AvatarLoader, and loadIcon with IconLoadCallback reloads an icon after a failed
 * load.
 */
package com.example.other.chat.ilke

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.ChannelInfo
import com.example.config.CommonConfig
import com.example.config.ImageLoadListener
import com.example.config.ImageLoadListener2
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R.drawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.RequestListener
import com.example.config.singleClick
import com.example.config.model.ChatContentModel
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform
import com.example.other.R.layout
import com.tencent.bugly.crashreport.CrashReport

/**
 * Every row is an IlkeViewHolder; the constructor argument is not stored anywhere.
 */
class IlkeAdapter(listener: Listener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // The listener is not retained: reads always give null and writes are ignored.
    var listener: Listener?
        get() = null
        set(value) {}

    /**
     * Backing list for all rows; change it through replace or addData so RecyclerView gets a
     * matching notification.
     */
    var data = arrayListOf<Girl>()

    /**
     * Turns a send time in epoch milliseconds into a coarse age label using whole units, e.g. a
     * message sent 5,400,000 ms (90 minutes) ago gives "1 hr ago".
     */
    private fun calculateTime(sendTime: Long): CharSequence {
        val currentTime: Long = System.currentTimeMillis()
        AppLogger.debug("currentTime:", "$currentTime")
        val time = currentTime - sendTime
        // Thresholds are strictly greater than, so exactly 24 hours gives "24 hr ago" and exactly
        // 60 seconds gives "just now"; a send time in the future gives a negative difference and
        // also "just now".
        if (time > 24 * 60 * 60 * 1000) {
            // Integer division floors, so 50 hours gives "2 days ago".
            val result = time / (24 * 60 * 60 * 1000)
            return "$result days ago"
        } else if (time > 60 * 60 * 1000) {
            val result = time / (60 * 60 * 1000)
            return "$result hr ago"
        } else if (time > 60 * 1000) {
            val result = time / (60 * 1000)
            return "$result min ago"
        } else {
            return "just now"
        }
    }

    // Falls back to the next cover URL of the list when loading fails.
    class CoverRetryListener(
        url: String?,
        private val list: ArrayList<String>,
        private val adapter: IlkeAdapter,
        private val videoId: Long?,
        private val holder: IlkeViewHolder,
        loadId: Long
    ) : ImageLoadListener(loadId, url ?: "", null) {
        /**
         * Starts at the position of this URL in the list, taking the first match for duplicates; a
         * URL not in the list gives -1, which is raised to 0.
         */
        private var retryCount = maxOf(list.indexOf(url), 0x00)

        private fun retryLoad(
            adapter: IlkeAdapter,
            list: ArrayList<String>,
            listener: CoverRetryListener,
            videoId: Long?,
            holder: IlkeViewHolder
        ) {
            // Loads the URL at the current retry index; loadCover builds a fresh listener whose
            // retryCount is recomputed from that URL's index.
            adapter.loadCover(list[listener.retryCount], list, videoId, holder)
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // With three covers starting at index 0: failures raise the count to 1 and 2 and load
            // those URLs, and the third failure reaches 3, which equals the size, so no more
            // retries are scheduled.
            retryCount++
            if (list.size <= retryCount) {
                return false
            }
            // Waits 100 ms on the main thread before the next attempt; the lambda's this is still
            // this listener, so its retryCount is read.
            ThreadUtil.runOnMainThreadDelayed({
                // Only carries on while the holder still shows the item that owns this cover list.
                if (adapter.data.getOrNull(holder.adapterPosition)
                        ?.resourceList?.firstOrNull()?.coverList === list
                ) {
                    retryLoad(adapter, list, this, videoId, holder)
                }
            }, 100L)
            return super.onLoadFailed(e, model, target, isFirstResource)
        }
    }

    /**
     * Retries the avatar after a failed load by calling loadIcon again with the same item and
     * holder.
     */
    class IconLoadCallback(
        private val url: String?,
        private val adapter: IlkeAdapter,
        private val girl: Girl,
        private val holder: IlkeViewHolder
    ) : ImageLoadListener2.LoadCallback {
        override fun onSuccess() {
        }

        override fun onFailure() {
            // An empty or null URL stops the retry.
            if (url.isNullOrEmpty()) return
            adapter.loadIcon(girl, holder)
        }
    }

    /**
     * Adds no behaviour; it passes the URL (empty string when null), load id and callback on to
     * ImageLoadListener2.
     */
    class IconLoadListener(
        url: String?, loadId: Long?,
        callback: ImageLoadListener2.LoadCallback?
    ) : ImageLoadListener2(loadId, url ?: "", callback)


    internal fun loadCover(
        url: String?,
        list: ArrayList<String>?,
        videoId: Long?,
        holder: IlkeViewHolder
    ) {
        /**
         * Nothing is loaded without both a URL and a non-empty fallback list, since the retry
         * listener needs the list.
         */
        if (url.isNullOrEmpty() || list.isNullOrEmpty()) return

        /**
         * The load id given to the listener is videoId, or 0 when it is null.
         */
        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(url))
            .skipMemoryCache(false)
            .listener(
                // The retry listener takes any resource type; Glide hands it this Drawable load.
                @Suppress("UNCHECKED_CAST")
                (CoverRetryListener(
                    url, list, this, videoId,
                    holder, videoId ?: 0x00L
                ) as RequestListener<Drawable>)
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.thumb)
    }

    internal fun loadIcon(bean: Girl, ilkeViewHolder: IlkeViewHolder) {
        // Resolves the first avatar entry's URL, or an empty string, together with authorId.
        val avatar = AvatarLoader.getInstance().resolveUrl(
            bean.authorId,
            bean.avatarList?.get(0)?.url ?: ""
        )
        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(avatar))
            .listener(
                IconLoadListener(
                    avatar,
                    bean.authorId?.toLongOrNull(),
                    IconLoadCallback(avatar, this, bean, ilkeViewHolder)
                )
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .transform(CircleCropTransform(AppContextHolder.appContext))
            .error(drawable.error)
            .into(ilkeViewHolder.icon)
    }

    /**
     * With 5 items and 3 new ones, RecyclerView is told of 3 insertions starting at position 5; an
     * empty list reports 0.
     */
    fun addData(girls: List<Girl>) {
        val originalSize = data.size
        data.addAll(girls)
        notifyItemRangeInserted(originalSize, girls.size)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Always the default type, so onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    interface Listener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped while data is empty.
        if (data.isNotEmpty()) {
            val girl = data[position]
            (holder as IlkeViewHolder).run {
                // Without a latest message the current time is used, which shows "just now".
                val userTime = calculateTime(girl.latestMsgWithUser?.sendTime ?: System.currentTimeMillis())
                desc.text = userTime
                // Avatar is circle-cropped, cached on disk, with an error drawable and cross-fade;
                // AvatarLoader gets the whole avatar list as well as the first URL.
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    girl.avatarList?.get(0)?.url, girl.authorId, girl.avatarList, icon,
                    RequestOptions()
                        .error(drawable.error)
                        .skipMemoryCache(false)
                        .transform(CircleCropTransform(AppContextHolder.appContext))
                        .diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade()
                )

                // Concatenating with an empty string turns a null nickname into the text "null".
                name.text = "" + girl.nickname
                // header click event
                headerLayout?.singleClick {
                }
                // resource click event
                val resource = girl.resource
                if (resource != null) {
                    // A video shows the player and hides the thumbnail; the picture branch and the
                    // default branch do the opposite.
                    if (resource.type == "video") {
                        player.visibility = View.VISIBLE
                        thumb.visibility = View.GONE
                        // The builder sets up looping playback tagged with "IlkeAdapter" and this
                        // row's position, then build applies it to this row's player.
                        gsyVideoOptionBuilder!!
                            .setIsTouchWiget(false)
                            .setUrl(resource.playUrlList?.get(0))
                            .setCacheWithPlay(true)
                            .setRotateViewAuto(false)
                            .setLockLand(false)
                            .setPlayTag("IlkeAdapter")
                            .setShowFullAnimation(false)
                            .setNeedShowWifiTip(false)
                            .setNeedLockFull(false)
                            .setLooping(true)
                            .setThumbPlay(true)
                            .setReleaseWhenLossAudio(true)
                            .setPlayPosition(position)
                            .build(player)

                        // Missing cover or play lists become empty lists, and a missing resource
                        // id becomes 0.
                        player.coverUrlList = resource.coverList ?: arrayListOf()
                        player.playUrlList = resource.playUrlList ?: arrayListOf()
                        player.videoId = resource.id?.toLong() ?: 0L

                        player.loadCoverImage(
                            resource.coverList?.get(0) ?: "",
                            drawable.black_corner,
                            drawable.black_corner
                        )
                        player.titleTextView.visibility = View.GONE
                        player.backButton.visibility = View.GONE
                        player.fullscreenButton.visibility = View.GONE
                        player.link = resource.link
                    } else if (resource.type == "picture") {
                        player.visibility = View.GONE
                        thumb.visibility = View.VISIBLE
                        // Covers come from the first entry of resourceList, not from resource, and
                        // passing that exact coverList lets CoverRetryListener's identity check
                        // match this item.
                        loadCover(
                            girl.resourceList?.get(0)?.coverList?.get(0),
                            girl.resourceList?.get(0)?.coverList,
                            girl.resourceList?.get(0)?.id?.toLong(),
                            this
                        )
                    } else {
                        // Any other type is shown like a picture.
                        thumb.visibility = View.VISIBLE
                        player.visibility = View.GONE
                        loadCover(
                            girl.resourceList?.get(0)?.coverList?.get(0),
                            girl.resourceList?.get(0)?.coverList,
                            girl.resourceList?.get(0)?.id?.toLong(),
                            this
                        )
                    }
                    thumb.singleClick {
                    }
                }
                // more action
                moreAction?.singleClick {
                }
                // emoji click event
                if (girl.emojiRes == 0) {
                    // An emojiRes of 0 means no emoji is set, so the default like2 icon is shown.
                    likeBtn.setImageResource(drawable.like2)
                    // like click event
                    likeLayout?.singleClick {
                    }
                } else {
                    likeBtn.setImageResource(girl.emojiRes)
                    likeLayout.singleClick {

                    }
                }
                // comment llyt click event
                if (girl.latestMsgWithUser != null && !girl.latestMsgWithUser!!.content.isNullOrEmpty()) {
                    commentLayout.visibility = View.VISIBLE
                    msgBtn.visibility = View.GONE

                    commentLayout?.singleClick {
                    }
                    // If parsing throws, this empty model stays and its text is shown.
                    var contentModel: ChatContentModel? = ChatContentModel()
                    try {
                        // The parsed model is also stored on the message itself.
                        contentModel = CommonConfig.AccountManager.getInstance().gson!!.fromJson(
                            girl.latestMsgWithUser!!.content,
                            ChatContentModel::class.java
                        )
                        girl.latestMsgWithUser!!.contentModel = contentModel
                    } catch (e: Exception) {
                        // Parse failures are reported to Bugly with the raw content and do not
                        // stop binding.
                        CrashReport.postCatchedException(Throwable("chat msg:${girl.latestMsgWithUser!!.content}"))
                    }
                    // Video and image messages show a placeholder instead of text.
                    if (girl.latestMsgWithUser!!.msgType == "video") {
                        commentTxt.text = "@${girl.nickname}: [video]"
                    } else if (girl.latestMsgWithUser!!.msgType == "image") {
                        commentTxt.text = "@${girl.nickname}: [image]"
                    } else {
                        // Messages from someone other than the current user get an "@nickname: "
                        // prefix; authorId is compared as a string.
                        if (girl.authorId.toString() != ChannelInfo.instance.userId) {
                            commentTxt.text =
                                "@${girl.nickname}: ${contentModel?.text}"
                        } else {
                            commentTxt.text = "${contentModel?.text}"
                        }
                    }
                    // For example "Sent 5 min ago".
                    commentTime.text = "Sent ${
                        calculateTime(
                            girl.latestMsgWithUser?.sendTime ?: System.currentTimeMillis()
                        )
                    }"
                } else {
                    msgBtn.visibility = View.VISIBLE
                    commentLayout.visibility = View.GONE
                    msgBtn.singleClick {
                    }
                }
                commentMore.singleClick {
                }
            }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent is passed only for layout parameters; RecyclerView attaches the row itself.
        return IlkeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(layout.item_ilke, parent, false)
        )
    }

    /**
     * Swaps the whole list and redraws every row, since no finer change is reported.
     */
    fun replace(girls: List<Girl>) {
        data.clear()
        data.addAll(girls)
        notifyDataSetChanged()
    }

}
