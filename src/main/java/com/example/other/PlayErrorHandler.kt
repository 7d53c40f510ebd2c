/*
 * Reacts to player errors in ChatImageActivity. For links containing "akamai" it shows a toast and
 * reports the error, but only for the "chat" source. Otherwise, if the player is not playing, it
 * fetches the link's detail on the IO scheduler, and DetailObserver restarts playback on the main
 * thread with the fetched video URL. If the player is already playing, it only reports the error
 * for "chat".
 */
package com.example.other

import app.network.ApiProvider
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.model.DetailRequest
import com.example.config.model.VideoDetailModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class PlayErrorHandler(private val activity: ChatImageActivity) : GSYSampleCallBack() {
    override fun onPlayError(reason: String?, vararg objects: Any) {
        super.onPlayError(reason, *objects)
        // The early return below means these links never reach the detail refetch.
        if (activity.content?.link?.contains("akamai")==true){
            ToastUtils.showToast("Play failed")
            // Only "chat" sends a load error; the "GroupChat" and "feed" branches are empty, and
            // other sources match nothing.
            when (activity.source) {
                "GroupChat" -> {

                }

                "chat" -> {
                    ApiProvider.reportLoadError("message",
                        activity.data?.id, ChannelInfo.userId,
                        "" + reason, ""
                    )

                }

                "feed" -> {

                }
            }
            return
        }
        // A null binding or player makes this comparison false, so that case takes the reporting
        // branch instead of refetching.
        if (activity.binding?.player?.isInPlayingState==false){
            ApiProvider.getApi().getInsDetail(activity.content?.link?:"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DetailObserver(activity, reason))
        }else{
            when (activity.source) {
                "chat" -> {
                    ApiProvider.reportLoadError("message",
                        activity.data?.id, ChannelInfo.userId,
                        "" + reason, ""
                    )

                }

                "feed" -> {

                }
            }
        }
    }

    /**
     * Keeps the original error reason so later reports can include it.
     */
    class DetailObserver(private val activity: ChatImageActivity,private val reason: String?): Observer<Any>{
        override fun onError(e: Throwable) {
            ToastUtils.showToast("Play failed")
            when (activity.source) {
                "chat" -> {
                    ApiProvider.reportLoadError("message",
                        activity.data?.id, ChannelInfo.userId,
                        "" + reason, ""
                    )

                }

                "feed" -> {

                }
            }
            // The link's cover image is loaded even after a failed fetch.
            activity.binding?.player?.loadCoverImage(activity.content?.link, 0, 0)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
            // If compositeDisposable is null, this subscription is not tracked.
            activity.compositeDisposable?.add(d)
        }

        override fun onNext(t: Any) {
            val detailRequest = t as DetailRequest
            handleDetail(detailRequest)
        }

        private fun handleDetail(detailRequest: DetailRequest){
            // Any exception while reading the detail shows the toast and is reported for "chat", and the cover is still shown.
            try {
                if (detailRequest.graphql.shortcode_media!=null){
                    val videoDetailModel = detailRequest.graphql.shortcode_media as VideoDetailModel
                    // Media that is not a video leaves playUrl and the player unchanged, so only
                    // the cover below is loaded.
                    if (videoDetailModel.isIs_video) {
                        // Storing the fetched URL in content keeps the activity's record in step
                        // with what the player was set up with.
                        activity.content?.playUrl=videoDetailModel.video_url
                        activity.binding?.player?.setUp(videoDetailModel.video_url, true, "")
                        activity.binding?.player?.startPlayLogic()
                    }
                }
            } catch (e: Exception) {
                ToastUtils.showToast("Play failed")
                if (activity.source == "chat") {
                    ApiProvider.reportLoadError("message",
                        activity.data?.id, ChannelInfo.userId,
                        "" + reason, ""
                    )
                }
            }
            // The cover is loaded in every case, including after playback has been started.
            activity.binding?.player?.loadCoverImage(activity.content?.link, 0, 0)
        }
    }
}
