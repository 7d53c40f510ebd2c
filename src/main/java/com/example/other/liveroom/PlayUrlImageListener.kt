/*
 * Recovers chat images whose load failed. When the failed URL contains "akamai", it asks the API
 * for a refreshed play URL on an IO thread. The image is then reloaded on the main thread into the
 * same view, with a cross-fade, a blur placeholder and an error drawable. Any other URL just shows
 * the error drawable. Every failure is also reported with the chat item id and the URL.
 */
package com.example.other.liveroom

import com.example.config.base.BaseActivity
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ChannelInfo
import com.example.config.model.ChatItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider

class PlayUrlImageListener(
    private val url: String?,
    private val view: ImageView,
    private val item: ChatItem,
    private val activity: BaseActivity
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Only URLs on this host are refreshed.
        if (url?.contains("akamai") == true) {
            val observable = ApiProvider.getApi()
                .refreshPlayUrl(ChannelInfo.userId, url ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.subscribe(Consumer {
                try {
                    // A nonzero code leaves the view as Glide left it and does not retry.
                    if (it.code == 0) {
                        // The reload uses the application context, so the request is not tied to
                        // the activity's lifecycle.
                        ImageLoader2.with(AppManager.appContext)
                            .load(CacheKeyGlideUrl(it.data))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.drawable.show_blur)
                            .error(R.drawable.error)
                            .into(view)
                    }
                } catch (e: Throwable) {

                }
            }, Consumer {
                try {
                    // A failed refresh call falls back to the error drawable.
                    view.setImageResource(R.drawable.error)
                } catch (e: Throwable) {

                }
            }, Action {

            }, Consumer {
                // The Disposable is added to the activity's composite when the subscription
                // starts. If compositeDisposable is null, it is not tracked.
                activity.compositeDisposable?.add(it)
            })
        } else {
            try {
                view?.setImageResource(R.drawable.error)
            } catch (e: Throwable) {

            }
        }
        // The report runs right after subscribing, before the refresh can finish, so it is sent
        // whatever the outcome. A null item id is sent as 0, and a null url becomes the text
        // "null".
        ApiProvider.reportLoadError(
            "resource",
            item.id ?: 0,
            ChannelInfo.userId,
            "$url",
            ""
        )
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Success needs no extra work. Returning false lets Glide set the resource on the target
        // as usual.
        return false
    }

}
