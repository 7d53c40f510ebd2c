/*
 * Feeds a vertically scrolling list of Girl profiles into a RecyclerView, where each row shows an
 * avatar, name, country, a rating, counts, a price and a looping video player. Rows are bound in
 * onBindViewHolder. The ad holder path hands its video setup to play(), while the normal path sets
 * up the GSY player inline with the same builder options. Both paths read the first avatar and
 * first resource entry of each Girl, and they pass taps and player readiness to the
 * ItemActionListener supplied by the caller. addData and replace change the shared girlList and
 * refresh the whole list; replace also reports an empty result through showNoData.
 */
package com.example.other.newplay.play.vertical

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.cache.DoubleUrlVideoFull
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.AppContextHolder
import com.example.config.view.CircleCropTransform
import com.example.other.R.layout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * girlList is held by reference and changed in place by addData and replace, so whoever passed it
 * in sees the same changes; listener receives every tap and each bound player.
 */
class PlayVerticalAdapter(var girlList: ArrayList<Girl>,
                          var listener: ItemActionListener //点击回调
) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Nulls are dropped before appending, so the list holds only non-null Girl entries. The
     * full-set notify rebinds every visible row, including its video player, not just the appended
     * range.
     */
    fun addData(newData: List<Girl?>) {
        girlList.addAll(newData.filterNotNull())
        notifyDataSetChanged()
    }
    /**
     * Returns the adapter's own list instance, not a copy, and nothing here calls notify when it
     * is changed through this property.
     */
    val allData: ArrayList<Girl>
        get() = girlList

    /**
     * girlList is declared non-null, so this reduces to its size, and an empty list yields 0.
     */
    override fun getItemCount(): Int {
        return if (girlList.isNullOrEmpty()) 0 else girlList.size
    }

    /**
     * Binding is split by holder class. The ad holder gets its text and clicks here and then goes
     * through play(), while the video holder is set up entirely in the else branch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlayVerticalAdViewHolder) {
            // Out-of-range positions are skipped silently, so the recycled holder keeps showing
            // whatever it last bound.
            if (girlList.size > position) {
                val bean = girlList[position]
                bean?.let {
                    // Only the first avatar URL is passed as the main source. The author id and
                    // the whole avatar list go along so AvatarLoader can retry with them, and a
                    // null avatarList gives a null URL.
                    AvatarLoader.getInstance().loadAvatarWithRetry(
                        it.avatarList?.get(0)?.url,
                        it.authorId, // 传递 authorId
                        it.avatarList, // 传递头像数组
                        holder.icon,
                        RequestOptions()
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .placeholder(R.drawable.girl_blur_round)
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                        DrawableTransitionOptions.withCrossFade()
                    )

                    holder.author.text = it.nickname
                    // showFree picks which call icon to show; the same icon is also wired to
                    // onVideoClick below.
                    if(it.showFree){
                        holder.to_call?.setImageResource(R.drawable.free_video_call)
                    }else{
                        holder.to_call?.setImageResource(R.drawable.likeme_video_call)
                    }
                    // The country lookup keys on authorId and falls back to udid when authorId is
                    // null or blank.
                    if (it.authorId.isNullOrBlank()) {
                        holder.location.text = CountryHelper.getCountryName(it.locale, it.udid)
                    }else{
                        holder.location.text = CountryHelper.getCountryName(it.locale, it.authorId)
                    }
                    // The star rating is derived, not stored. Kotlin's nullable hashCode gives 0
                    // for a null authorId, so that case shows 5.0. A hash of 7 gives 7 % 3 = 1 and
                    // shows 4.5, while a negative hash such as -4 gives -1 and falls to else as
                    // 4.0. The same authorId therefore shows the same rating on every bind.
                    when (it.authorId.hashCode() % 3){
                        0->holder.rating.rating = 5.0f
                        1 -> holder.rating.rating = 4.5f
                        else ->  holder.rating.rating = 4.0f
                    }
                    holder.likeNum?.text = it.likeCount.toString()
                    holder.age.text = it.age.toString()
                    holder.desc.text =
                        it.description
                    // The price comes from global config, not from the Girl, so a call price of 60
                    // renders as "60/min".
                    holder.price?.text = "${CommonConfig.getInstance().getCallPrice()}/min"
                    // Both to_video and to_call lead to onVideoClick, and each lambda captures the
                    // entry at this bind's position.
                    holder.to_video?.singleClick { listener?.onVideoClick(bean) }
                    holder.to_chat?.singleClick { listener?.onChatClick(bean) }
                    holder.report?.singleClick { listener?.onReportClick(bean) }
                    holder.send_gift?.singleClick { listener?.onGiftClick(bean) }
                    holder.to_call?.singleClick { listener?.onVideoClick(bean) }
                    holder.icon.singleClick { listener?.onCardClick(bean,holder.itemView) }
                    // play() binds the avatar, text and clicks set above a second time, then sets
                    // up the video player for the ad holder.
                    play(holder,it,position)
                }

            }

        } else {
            // Any holder that is not the ad type is cast to PlayVerticalViewHolder;
            // onCreateViewHolder creates only these two classes.
            holder as PlayVerticalViewHolder
            if(girlList != null && girlList.size > position){
                val bean = girlList[position]
                bean?.let {
                    // A null or empty resourceList falls back to null or the defaults below.
                    AvatarLoader.getInstance().loadAvatarWithRetry(
                        it.avatarList?.get(0)?.url,
                        it.authorId, // 传递 authorId
                        it.avatarList, // 传递头像数组
                        holder.icon,
                        RequestOptions()
                            .transform(CircleCropTransform(AppContextHolder.appContext))
                            .placeholder(R.drawable.girl_blur_round)
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                        DrawableTransitionOptions.withCrossFade()
                    )

                    if(it.showFree){
                        holder.to_call?.setImageResource(R.drawable.free_video_call)
                    }else{
                        holder.to_call?.setImageResource(R.drawable.likeme_video_call)
                    }
                    holder.author.text = it.nickname
                    if (it.authorId.isNullOrBlank()) {
                        holder.location.text = CountryHelper.getCountryName(it.locale, it.udid)
                    }else{
                        holder.location.text = CountryHelper.getCountryName(it.locale, it.authorId)
                    }
                    when (it.authorId.hashCode() % 3){
                        0->holder.rating.rating = 5.0f
                        1 -> holder.rating.rating = 4.5f
                        else ->  holder.rating.rating = 4.0f
                    }
                    holder.likeNum?.text = it.likeCount.toString()
                    holder.age.text = it.age.toString()
                    holder.desc.text =
                        it.description
                    holder.price?.text = "${CommonConfig.getInstance().getCallPrice()}/min"

                    holder.to_video?.singleClick {
                        listener?.onVideoClick(bean)
                    }
                    holder.to_chat?.singleClick {
                        listener?.onChatClick(bean)
                    }
                    holder.report?.singleClick {
                        listener?.onReportClick(bean)
                    }
                    holder?.send_gift?.singleClick {
                        listener?.onGiftClick(bean)
                    }
                    holder?.to_call?.singleClick {
                        listener?.onVideoClick(bean)
                    }
                    holder.icon.singleClick {
                        listener?.onCardClick(bean, holder.itemView)
                    }
                    // 设置播放线路
                    GSYVideoType.setShowType(4)
                    // The setShowType(4) call just above is a static GSYVideoType setting, so it
                    // applies to every player, not only this row. The builder plays the first URL
                    // of the first resource, loops, caches while playing and tags the player with
                    // this adapter's class name.
                    holder.gsyVideoOptionBuilder
                        .setIsTouchWiget(false)
                        .setUrl( it.resourceList?.firstOrNull()?.playUrlList?.get(0))
                        .setCacheWithPlay(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setPlayTag(PlayVerticalAdapter::class.java.simpleName)
                        .setShowFullAnimation(false)
                        .setNeedShowWifiTip(false)
                        .setNeedLockFull(false)
                        .setLooping(true)
                        .setThumbPlay(false)
                        .setReleaseWhenLossAudio(true)
                        .setVideoAllCallBack(object : GSYSampleCallBack(){
                            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                                super.onStartPrepared(url, *objects)
                            }
                            override fun onPrepared(url: String?, vararg objects: Any?) {
                                super.onPrepared(url, *objects)
                                // GSYVideoManager.instance() is a shared singleton, so unmuting on
                                // prepare sets the mute state of the shared manager rather than of
                                // this holder alone.
                                GSYVideoManager.instance().setNeedMute(false)
                            }
                            override fun onPlayError(url: String?, vararg objects: Any?) {
                                super.onPlayError(url, *objects)
                            }

                            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                                super.onAutoComplete(url, *objects)
                            }
                        })
                        .build(holder.gsyVideoPlayer)

                    // After build, the URL index is reset and the id, cover and play lists are
                    // replaced, so a recycled player does not keep the previous row's resource.
                    // Missing data becomes id 0 and empty lists.
                    holder.gsyVideoPlayer.resetPlayUrlIndex()
                    holder.gsyVideoPlayer.videoId = it.resourceList?.firstOrNull()?.id?.toLong() ?: 0L
                    holder.gsyVideoPlayer.coverUrlList = it.resourceList?.firstOrNull()?.coverList?:java.util.ArrayList()
                    holder.gsyVideoPlayer.playUrlList = it.resourceList?.firstOrNull()?.playUrlList?:java.util.ArrayList()
                    // The cover uses the first cover URL, or an empty string when none is found,
                    // with black_corner as both placeholder and error image.
                    holder.gsyVideoPlayer.loadCoverImage(it.resourceList?.firstOrNull()?.coverList?.get(0) ?: "", R.drawable.black_corner, R.drawable.black_corner)
                    // The listener hears about the player only after its lists are filled here,
                    // whereas play() reports it before filling them.
                    listener?.onPlayerReady(holder.gsyVideoPlayer)
                    // Only the row at position 0 starts playing during bind; other rows are only
                    // prepared here.
                    if(position==0){
                        holder.gsyVideoPlayer.startPlayLogic()
                    }

                }
            }
        }

    }

    /**
     * Sets up the ad holder's row and video. viewHolderP is the bind position and decides
     * autoplay, while the builder's play position comes from holder.position.
     */
    private fun play(
        holder: PlayVerticalAdViewHolder,
        bean: Girl,
        viewHolderP: Int,
    ) {
        // Loads the same avatar that onBindViewHolder already requested for this holder. bean is
        // non-null here, so the safe calls only matter from avatarList onward.
        AvatarLoader.getInstance().loadAvatarWithRetry(
            bean?.avatarList?.get(0)?.url,
            bean?.authorId, // 传递 authorId
            bean?.avatarList, // 传递头像数组
            holder.icon,
            RequestOptions()
                .transform(CircleCropTransform(AppContextHolder.appContext))
                .placeholder(R.drawable.girl_blur_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL),
            DrawableTransitionOptions.withCrossFade()
        )

        holder.author.text = bean.nickname
        if (bean.authorId.isNullOrBlank()) {
            holder.location.text = CountryHelper.getCountryName(bean.locale, bean.udid)
        } else {
            holder.location.text = CountryHelper.getCountryName(bean.locale, bean.authorId)
        }
        if(bean.showFree){
            holder.to_call?.setImageResource(R.drawable.free_video_call)
        }else{
            holder.to_call?.setImageResource(R.drawable.likeme_video_call)
        }
        when (bean.authorId.hashCode() % 3){
            0->holder.rating.rating = 5.0f
            1 -> holder.rating.rating = 4.5f
            else ->  holder.rating.rating = 4.0f
        }
        holder.likeNum?.text = bean.likeCount.toString()
        holder.age.text = bean.age.toString()
        holder.desc.text =
            bean.description

        holder.icon.singleClick {
            listener?.onCardClick(bean, holder.itemView)
        }
        holder.to_video?.singleClick {
            listener?.onVideoClick(bean)
        }
        holder.to_chat.singleClick {
            listener?.onChatClick(bean)
        }
        holder.report?.singleClick {
            listener?.onReportClick(bean)
        }
        holder?.send_gift?.singleClick {
            listener?.onGiftClick(bean)
        }
        holder?.to_call?.singleClick {
            listener?.onVideoClick(bean)
        }

        // 设置播放线路
        GSYVideoType.setShowType(4)
        // Unlike the inline path, this reads resourceList?.get(0) rather than firstOrNull() and
        // sets the play position from holder.position.
        holder.gsyVideoOptionBuilder
            .setIsTouchWiget(false)
            .setUrl( bean.resourceList?.get(0)?.playUrlList?.get(0))
            .setCacheWithPlay(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setPlayTag(PlayVerticalAdapter::class.java.simpleName)
            .setPlayPosition(holder.position)
            .setShowFullAnimation(false)
            .setNeedShowWifiTip(false)
            .setNeedLockFull(false)
            .setLooping(true)
            .setThumbPlay(false)
            .setReleaseWhenLossAudio(true)
            .setPlayPosition(holder.position)
            .setVideoAllCallBack(object : GSYSampleCallBack(){
                override fun onStartPrepared(url: String?, vararg objects: Any?) {
                    super.onStartPrepared(url, *objects)
                }
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    GSYVideoManager.instance().setNeedMute(false)
                }
                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                }
            })
            .build(holder.gsyVideoPlayer)
        listener?.onPlayerReady(holder.gsyVideoPlayer)
        // The reset and list assignments mirror the inline path: play URLs, covers, then id, with
        // empty lists and 0 when the first resource is missing.
        holder.gsyVideoPlayer.resetPlayUrlIndex()
        holder.gsyVideoPlayer.playUrlList = bean.resourceList?.get(0)?.playUrlList?:java.util.ArrayList()
        holder.gsyVideoPlayer.coverUrlList = bean.resourceList?.get(0)?.coverList?:java.util.ArrayList()
        holder.gsyVideoPlayer.videoId = bean.resourceList?.get(0)?.id?.toLong() ?: 0L
        holder.gsyVideoPlayer.loadCoverImage(bean.resourceList?.get(0)?.coverList?.get(0) ?: "", R.drawable.black_corner, R.drawable.black_corner)
        // Autoplay uses the position passed in, so only the first row starts by itself.
        if(viewHolderP==0){
            holder.gsyVideoPlayer.startPlayLogic()
        }
    }

    /**
     * Picks the video layout for TYPE_NORMAL and the landing-ad layout for any other view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_NORMAL) {
            val view: View = LayoutInflater.from(parent.context).inflate(layout.item_play_vertical, parent, false)
            PlayVerticalViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(layout.item_landing_ad, parent, false)
            PlayVerticalAdViewHolder(view)
        }
    }


    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val TYPE_AD: Int = 0 //广告
        const val TYPE_NORMAL: Int = 1
    }


    /**
     * Swaps the whole content in place: it clears the list, appends the non-null entries and
     * refreshes. It then calls showNoData if nothing remains, including when every input was null.
     */
    fun replace(girls: List<Girl?>) {
        girlList.clear()
        girlList.addAll(girls.filterNotNull())
        notifyDataSetChanged()
        if(girlList.size == 0){
            listener?.showNoData()
        }
    }




    /**
     * Every position reports TYPE_NORMAL, so onCreateViewHolder builds PlayVerticalViewHolder
     * rows.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_NORMAL
    }

    /**
     * Callbacks for row taps and player setup; each click callback receives the Girl captured when
     * the row was bound.
     */
    interface ItemActionListener {
        fun onCardClick(girl: Girl, itemView: View)
        fun onGiftClick(girl: Girl)
        fun onChatClick(girl: Girl)
        fun onVideoClick(girl: Girl)
        fun onReportClick(girl: Girl)
        /**
         * Called on each bind with that row's player, so the same player is reported again every
         * time its row is rebound.
         */
        fun onPlayerReady(gsyVideoPlayer: DoubleUrlVideoFull)
        /**
         * Called only from replace, after an update leaves the list empty.
         */
        fun showNoData()

    }
}
