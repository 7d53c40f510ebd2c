/*
 * Handles a failed chat image load. When the failing URL contains the checked substring, it asks
 * the API for a fresh URL and reloads the matching view of the holder with it. Otherwise it falls
 * back to a default icon for image and video messages. The refresh runs on the io scheduler, is
 * observed on the main thread, and its disposable is added to the adapter's compositeDisposable.
 * Every failure is also reported to ApiProvider, and both callbacks return false so Glide keeps
 * its normal handling.
 */
package com.example.other.chat

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.AppContextHolder
import com.example.config.ChannelInfo
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.ChatItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * ChatAdapter 的图片加载监听器
 * 用于处理图片加载失败后的自动刷新URL逻辑
 */
class ChatImageLoadListener(
    private val url: String?,
    private val holder: RecyclerView.ViewHolder,
    private val item: ChatItem,
    private val adapter: ChatAdapter
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        if (url != null && url.contains("akamai")) {
            // Captures the position at failure time. The callbacks compare against it so that a
            // recycled holder now showing another item is not overwritten.
            val boundPosition = holder.adapterPosition
            ApiProvider.getApi()
                .refreshPlayUrl(ChannelInfo.getUserId(), url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        try {
                            // Only a response with code 0 for a holder still at the same position
                            // is applied. Any exception thrown in this block is swallowed.
                            if (response.code == 0 && holder.adapterPosition == boundPosition) {
                                when (holder) {
                                    is ChatViewHolder -> {
                                        // For image and video messages the refreshed URL goes into
                                        // img. For like and text it also replaces the adapter's
                                        // authorAvator. Every other type loads into the avatar
                                        // view only.
                                        val imageToLoad = when (item.msgType) {
                                            "image",
                                            "video" -> holder.img
                                            "like",
                                            "text" -> {
                                                // A null refreshed URL is stored as an empty string,
                                                // while CacheKeyGlideUrl still receives the raw value.
                                                adapter.authorAvator = response.data ?: ""
                                                holder.icon.avatarIv
                                            }
                                            else -> holder.icon.avatarIv
                                        }
                                        ImageLoader2.requestManagerOf(AppContextHolder.appContext)
                                            .load(CacheKeyGlideUrl(response.data))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(imageToLoad)
                                    }
                                    is ChatVideoCallViewHolder -> {
                                        // A video call holder always treats the refreshed URL as
                                        // the author avatar, whatever the msgType.
                                        adapter.authorAvator = response.data ?: ""
                                        ImageLoader2.requestManagerOf(AppContextHolder.appContext)
                                            .load(CacheKeyGlideUrl(response.data))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(holder.icon.avatarIv)
                                    }
                                    is MsgWhatsAppViewHolder -> {
                                        // WhatsApp holders get the refreshed URL twice: first in
                                        // whatsappIcon, then in the avatar view after authorAvator
                                        // is updated.
                                        ImageLoader2.requestManagerOf(AppContextHolder.appContext)
                                            .load(CacheKeyGlideUrl(response.data))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(holder.whatsappIcon)
                                        adapter.authorAvator = response.data ?: ""
                                        ImageLoader2.requestManagerOf(AppContextHolder.appContext)
                                            .load(CacheKeyGlideUrl(response.data))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(holder.icon.avatarIv)
                                    }
                                    else -> {
                                        // 其他类型的 holder 加载到一个临时 ImageView
                                        ImageLoader2.requestManagerOf(AppContextHolder.appContext)
                                            .load(CacheKeyGlideUrl(response.data))
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(ImageView(AppContextHolder.appContext))
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                        }
                    },
                    { throwable ->
                        try {
                            // On an API error, image and video messages of a still-bound
                            // ChatViewHolder show the default round icon.
                            if (holder is ChatViewHolder && holder.adapterPosition == boundPosition &&
                                (item.msgType == "video" ||
                                 item.msgType == "image")) {
                                holder.img?.setImageResource(R.drawable.default_icon_round)
                            }
                        } catch (e: Throwable) {
                        }
                    },
                    {},
                    { disposable ->
                        adapter.compositeDisposable?.add(disposable)
                    }
                )
        } else {
            // Without a refresh, image and video messages show the default round icon at once.
            try {
                if (holder is ChatViewHolder &&
                    (item.msgType == "video" ||
                     item.msgType == "image")) {
                    holder.img?.setImageResource(R.drawable.default_icon_round)
                }
            } catch (e: Throwable) {
            }
        }
        // A missing item id is reported as 0. The url is concatenated onto an empty string, so a
        // null url is sent as the text null.
        val resId = item.id ?: 0L
        ApiProvider.reportLoadError(
            "resource",
            resId,
            ChannelInfo.getUserId(),
            "" + url,
            ""
        )
        // Returning false lets Glide continue with its own failure handling for the target, such
        // as an error drawable.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide place the resource into the target as usual.
        return false
    }
}
