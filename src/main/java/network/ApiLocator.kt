package network

import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.model.ChatProducts
import com.example.config.model.CommonResponse
import com.example.config.model.GiftHistoryModel
import com.example.config.model.GirlList
import com.example.config.model.RelationList
import com.example.config.model.SendModel
import com.example.config.model.VideoListModel
import com.example.config.net.api.Api
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.hwangjr.rxbus.RxBus

/**
 * The backend as part of the app reaches it: the same service as ApiProvider.getApi(), and the
 * helpers these screens call. Where ApiProvider has the same helper, this one hands over to it.
 */
object ApiLocator {
    private const val TAG = "ApiLocator"

    fun getApi(): Api = ApiProvider.getApi()

    private fun <T : Any> Observable<T>.onMain(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun <T : Any> Observable<T>.send(what: String) {
        subscribeOn(Schedulers.io()).subscribe({}, { DebugLogger.error(TAG, "$what failed: ${it.message}") })
    }

    /** Reports a user from a chat; userId is the reporter. */
    fun reportUser(authorId: String?, reason: String, detail: String?, scene: String, userId: String) {
        ApiProvider.reportAuthor(authorId ?: "", reason, detail, scene, userId)
    }

    fun sendMessage(content: String, type: String?, authorId: String, replyMsgId: String?, replyMsgStr: String?): Observable<SendModel> =
        ApiProvider.sendMessage(content, type, authorId, replyMsgId, replyMsgStr)

    fun like(authorId: String): Observable<CommonResponse> = ApiProvider.followAuthor(authorId)

    fun dislike(authorId: String): Observable<CommonResponse> = ApiProvider.unfollowAuthor(authorId)

    /** Drops a girl from the user's close relations. */
    fun deleteGirl(udid: String): Observable<CommonResponse> = ApiProvider.removeRelation(udid)

    /** A page of the close relations of a user (deviceId), as the close-rank page shows them. */
    fun getRelationList(start: Int, count: Int, deviceId: Int): Observable<RelationList> =
        getApi().fetchRelationList(start, count, deviceId).onMain()

    fun fetchRecommendList(recType: String, offset: Int, count: Int, areaName: String, tagIds: String, observer: Observer<GirlList>) {
        ApiProvider.loadGirlList(recType, offset, count, areaName, tagIds, observer)
    }

    /** A page of the girls the user follows (the "I like" tab; FollowModule's like follows her). */
    fun fetchLikeList(offset: Int, count: Int, observer: Observer<GirlList>) {
        ApiProvider.loadGirlList("follow", offset, count, "All", "", observer)
    }

    fun getGirlVideos(udid: String, viewType: Int, withVideos: Boolean, cache: Boolean, observer: Observer<VideoListModel>) {
        ApiProvider.getAuthorVideos(udid, viewType, withVideos, cache, observer)
    }

    fun getGiftHistory(roomId: String, start: Int, count: Int, observer: Observer<GiftHistoryModel>) {
        getApi().getGiftHistory(roomId, start, count).onMain().subscribe(observer)
    }

    fun unlockMoments(authorId: String, observer: Observer<CommonResponse>) {
        getApi().unlockMoments(authorId).onMain().subscribe(observer)
    }

    fun subscribeChatProducts(observer: Observer<ChatProducts>) {
        getApi().getChatProducts().onMain().subscribe(observer)
    }

    /** The start of a session: first launch or not, a recent install or not, and who the user is. */
    fun reportLaunch(firstLaunch: Int, isRecentInstall: Int, region: String, avatarUrl: String, gender: String) {
        getApi().reportLaunch(firstLaunch, isRecentInstall, region, avatarUrl, gender).send("launch")
    }

    /** The end of a call; the server bills it, and the balance it leaves is read back. */
    fun reportCallEnd(udid: String?, callId: String, videoCallType: String?, stopPage: String, connectingMs: Int) {
        getApi().reportStopVideoCall(udid, callId, videoCallType, stopPage, connectingMs)
            .flatMap { getApi().getRoomStatus() }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                CommonConfig.getInstance().setRoomStatusData(it)
                RxBus.get().post("UPDATE_TASK", "${CommonConfig.getInstance().getCoins()}")
            }, { DebugLogger.error(TAG, "call end $callId: ${it.message}") })
    }

    fun reportPayPageOpen(payType: String, authorId: String, productId: String) {
        ApiProvider.reportPayWebShow(payType, authorId, productId)
    }
}
