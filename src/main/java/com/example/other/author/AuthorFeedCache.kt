/*
 * Loads an author's paged video feed from the network and hands each response, piece by piece, to
 * an AuthorLoadCallback. It also keeps every returned video in memory across pages. The owner
 * assigns disposables before fetching so that release can cancel the requests, and release also
 * empties the kept videos. One shared instance is created lazily on first use.
 */
package com.example.other.author

import app.network.ApiProvider
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.VideoListModel
import com.example.config.model.liveroom.CpNicknameBean
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class AuthorFeedCache {

    companion object {
        private var instance: AuthorFeedCache? = null

        fun getInstance(): AuthorFeedCache {
            var cache = instance
            if (cache == null) {
                cache = AuthorFeedCache()
                instance = cache
            }
            return cache
        }
    }

    /**
     * Null until the owner assigns it. While it is null, subscriptions from fetchAuthorInfo are
     * not tracked and release cannot cancel them.
     */
    var disposables: CompositeDisposable? = null
    private var dirty = false
    /**
     * Grows by each non-empty page in arrival order, so pages 0 and 1 of 20 items leave 40 here;
     * only release empties it.
     */
    val videos = ArrayList<Video>()

    fun fetchAuthorInfo(
        pageIndex: Int,
        pageSize: Int,
        authorId: String,
        videoId: String,
        callback: AuthorLoadCallback
    ) {
        ApiProvider.loadAuthorVideos(pageIndex, pageSize, authorId, object : Observer<VideoListModel> {
            override fun onSubscribe(d: Disposable) {
                disposables?.add(d)
            }

            // The callbacks fire in a fixed order: nickname, author, fans content, outfit, then
            // videos. The reported flag is copied onto the author before updateAuthor sees it.
            override fun onNext(videoListModel: VideoListModel) {
                callback.onNicknameLoaded(videoListModel.cpNicknameBean, videoListModel.girlOpenMomentsNum)
                videoListModel.girlInfo?.run {
                    reported = videoListModel.reported
                    callback.updateAuthor(this)
                }
                callback.onFansContentLoaded(videoListModel.fansContentList)
                callback.onOutfitLoaded(videoListModel.cpOutfitConfigBean)
                // A null or empty list skips onVideosLoaded. The callback gets its own copy of the
                // list, so changes it makes do not touch videos.
                videoListModel.itemList?.takeIf { it.isNotEmpty() }?.let {
                    callback.onVideosLoaded(ArrayList(it))
                    videos.addAll(it)
                }
            }

            override fun onComplete() {
            }

            // This is the only failure signal, because onComplete does nothing.
            override fun onError(e: Throwable) {
                callback.onLoadFailed()
            }
        }, videoId, true)
    }

    fun markDirty() {
        dirty = true
    }

    /** Drops the page's requests and the videos kept for it, when the page goes away. */
    fun release() {
        disposables?.clear()
        disposables = null
        videos.clear()
    }

    interface AuthorLoadCallback {
        fun onFansContentLoaded(fansContentList: List<Girl.FansContentBean>?)
        fun onNicknameLoaded(nicknameBean: CpNicknameBean?, girlOpenMomentsNum: Int?)
        fun onOutfitLoaded(cpOutfitConfigBean: CpOutfitConfigBean?)
        fun onVideosLoaded(itemList: ArrayList<Video>)
        fun onLoadFailed()
        fun updateAuthor(girlInfo: Girl)
    }
}
