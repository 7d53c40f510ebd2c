/*
 * Gives the screens one lazily built Retrofit service for the backend and a set of helpers that
 * wrap its calls with threads and, for some, with fixed handling of the answer. getApi() builds
 * the service once under a lock from baseUrl, which comes from an explicit choice or, failing
 * that, from the stored test-environment flag. Assigning baseUrl drops the service, so the next
 * getApi() builds one for the new address. Most helpers run the request on the io pool and deliver
 * on the main thread, while report-only calls go through send(), which just logs failures. The
 * nested observers turn answers into account updates (coins, VIP state, order counts), RxBus
 * events and toasts, and many of them act only when the answer's code is 0.
 */
package app.network

import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.PopuWindows.safeShow
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CoinResponse
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.ConsumeLogModel
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.model.VideoListModel
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.constants.CancelKeys
import app.constants.MedalLevels
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import com.example.config.model.DetailModel
import com.example.config.model.GirlList
import com.example.config.model.HistoryListModel
import com.example.config.model.LoginModel
import com.example.config.model.PayOrderModel
import com.example.config.model.RankListModel
import com.example.config.model.RelationList
import com.example.config.model.SendModel
import com.example.config.model.SignModel
import com.example.config.model.SignReward
import com.example.config.model.TagData
import com.example.config.model.WhatsAppResponse
import com.example.config.model.live.MatchUserRespModel
import com.example.config.model.square.SquareSendBean
import com.example.config.model.square.SquareSendComment
import com.example.config.net.api.Api
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The way to the app's backend: one Retrofit service (getApi()) over OkHttp with ParamsInterceptor
 * and RequestTimingListener, and the helpers the screens call, which wrap a service call with its
 * threads and, where the screens hand in an observer or nothing, its handling of the answer.
 */
object ApiProvider {
    /**
     * Log tag for the helpers' failure messages; getTag() hands it to VideoListCacheObserver.
     */
    private const val TAG = "ApiProvider"

    // The backend hosts that ParamsInterceptor knows; a run points baseUrl at its own server.
    private const val RELEASE_BASE_URL = "https://api.streamhub.example/"
    private const val TEST_BASE_URL = "http://streamhub.example/"

    /**
     * One instance, added to every OkHttpClient that createService builds, so whatever is set on
     * it still applies after a baseUrl change rebuilds the service.
     */
    private val paramsInterceptor = ParamsInterceptor()

    /** Logins in flight; release() drops them when the login screen goes. */
    private val loginDisposables = CompositeDisposable()

    /**
     * Null until baseUrl is set or first read; the getter then stores the default it picked, so
     * later flips of the test-environment preference have no effect until baseUrl is assigned
     * again. Volatile so a value written on one thread is seen by readers that take no lock.
     */
    @Volatile
    private var chosenBaseUrl: String? = null

    /**
     * The built service, or null when none is built yet or the baseUrl setter has discarded it;
     * getApi() reads it without the lock first, which is why it is volatile.
     */
    @Volatile
    private var service: Api? = null

    /**
     * Where the backend is: the one setting every request goes to. Until something sets it, it
     * follows the test-environment switch (release or test server); setting it builds the service
     * anew, so the next getApi() talks to the new address.
     */
    var baseUrl: String
        get() = chosenBaseUrl ?: (
            if (MmkvPreferences.getDefault().getBoolean(PrefKeys.EnvKeys.testEnvKey(), false)) testBaseUrl()
            else releaseBaseUrl()
            ).also { chosenBaseUrl = it }
        set(value) {
            // Takes the same lock as getApi(), so the reset can't land in the middle of a build:
            // either the build that follows sees the new address, or this clears the service that
            // was just built and the next getApi() rebuilds it.
            synchronized(this) {
                chosenBaseUrl = value
                service = null
            }
        }

    /**
     * Lets the nested observers log under the same tag as the helpers.
     */
    fun getTag(): String = TAG

    fun releaseBaseUrl(): String = RELEASE_BASE_URL

    fun testBaseUrl(): String = TEST_BASE_URL

    /**
     * Same as assigning baseUrl: the service is discarded and rebuilt for url on the next
     * getApi(). Observables already taken from the old service keep calling the old address.
     */
    fun switchBaseUrl(url: String) {
        baseUrl = url
    }

    /** The interceptor that adds the app's common parameters; the referrers are set on it. */
    fun getParamsInterceptor(): ParamsInterceptor? = paramsInterceptor

    /**
     * Double-checked build: the fast path returns the stored service without locking, and the
     * second check inside the lock stops two threads that both saw null from building two
     * services. baseUrl is read inside the lock, so the build uses the address current at that
     * moment.
     */
    fun getApi(): Api = service ?: synchronized(this) {
        service ?: createService(baseUrl).also { service = it }
    }

    /**
     * Each build gets a fresh OkHttpClient with the shared interceptor and per-request timing.
     * Retrofit requires url to end in "/", so an address set without one makes this throw on the
     * next getApi(). The plain create() adapter makes calls that run on the subscribing thread,
     * which is why the helpers add subscribeOn themselves.
     */
    private fun createService(url: String): Api {
        val client = OkHttpClient.Builder()
            .addInterceptor(paramsInterceptor)
            .eventListenerFactory(RequestTimingListener.FACTORY)
            .build()
        // DetailModel answers are parsed by DetailModelDeserializer; every other type uses Gson's
        // default reflection.
        val gson = GsonBuilder()
            .registerTypeAdapter(DetailModel::class.java, DetailModelDeserializer())
            .create()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }

    /** Runs the call on the io pool and hands its answer to the main thread. */
    private fun <T : Any> Observable<T>.onMain(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** Sends a report whose answer nothing reads; a failure is only logged. */
    private fun <T : Any> Observable<T>.send(what: String) {
        // No observeOn: nothing here touches the UI, so the empty success handler and the log both
        // run on the io thread. The Disposable is dropped, so the request can't be cancelled and
        // runs to its end whatever happens to the screen that started it.
        subscribeOn(Schedulers.io()).subscribe({}, { DebugLogger.error(TAG, "$what failed: ${it.message}") })
    }

    // Login ---------------------------------------------------------------------------------------

    /**
     * Phone login (isLogin true) or sign-up (false). The answer reaches the observer on the main
     * thread; a code other than 0 is the caller's to show.
     */
    fun login(account: String, password: String, areaCode: String, isLogin: Boolean, observer: CallbackSingleObserver) {
        // singleOrError turns the one-answer Observable into a Single for the observer; a stream
        // that ends with no item becomes an error instead. doOnSubscribe sits after observeOn, so
        // the Disposable it adds to loginDisposables covers the whole chain, which lets release()
        // cancel both the request and its delivery.
        getApi().login(account, password, areaCode, isLogin)
            .singleOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loginDisposables.add(it) }
            .subscribe(observer)
    }

    /** Drops any login still in flight, so its answer no longer reaches a closed screen. */
    fun release() {
        // clear() disposes the held logins but, unlike dispose(), leaves the container open, so
        // logins started later are still tracked.
        loginDisposables.clear()
    }

    // Chat ----------------------------------------------------------------------------------------

    /** A message sent from a call, a feed or a profile; entry names the screen it came from. */
    fun sendMessage(content: String, type: String?, authorId: String, isInternal: Boolean, entry: String = ""): Observable<SendModel> =
        getApi().sendMsg(content, type, authorId, null, null, null, isInternal, entry).onMain()

    /** A message from a chat, optionally quoting an earlier one or answering a feedback node. */
    fun sendMessage(
        content: String,
        type: String?,
        authorId: String,
        replyMsgId: String?,
        replyMsgStr: String?,
        feedbackNodeId: String = "",
    ): Observable<SendModel> =
        getApi().sendMsg(content, type, authorId, replyMsgId, replyMsgStr, feedbackNodeId, null, null).onMain()

    /** The page of history before lastMsgId; the caller picks the threads. */
    fun getChatHistory(loadedCount: Int, pageSize: Int, chatId: Int, lastMsgId: Long, authorId: String): Observable<HistoryListModel> =
        getApi().loadChatHistory(loadedCount, pageSize, chatId, lastMsgId, authorId)

    fun getWhatsapp(authorId: String, observer: Observer<WhatsAppResponse>) {
        getApi().getWhatsapp(authorId).onMain().subscribe(observer)
    }

    /**
     * Spends coins to open a locked chat picture. On success the coin balance is updated and the
     * spend is reported with the coins it took.
     */
    fun unlockMsgImage(channelId: String?, eventKey: String, position: Int, authorId: String, msgId: Long, model: ConsumeLogModel) {
        // The balance is read on the calling thread before the request, so the spend is worked out
        // against the coins held when the unlock started.
        val before = CommonConfig.AccountManager.getInstance().coins
        getApi().unlockMessage(eventKey, authorId, msgId, null).onMain().subscribe({
            // The observer isn't subscribed but is handed the answer directly, so its onSubscribe
            // never runs; it reports and updates coins only when the code is 0. Example: 120 coins
            // before and a reported balance of 100 give a spend of 20, a null balance gives 0, and
            // a balance that rose gives a negative count. A null channelId becomes an empty
            // channel.
            ConsumeLogUdidObserver(model, spentCoins(before, it), channelId ?: "", authorId).onNext(it)
        }, { DebugLogger.error(TAG, "unlock image $msgId at $position failed: ${it.message}") })
    }

    /** Spends coins to open a locked chat video, as unlockMsgImage does for a picture. */
    fun logConsume(countryId: String?, eventKey: String, chatId: Int, dbAuthorId: String, msgId: Long, model: ConsumeLogModel) {
        val before = CommonConfig.AccountManager.getInstance().coins
        // Unlike unlockMsgImage, this passes chatId to the unlock request; the spend and the
        // report work the same way, with countryId as the channel.
        getApi().unlockMessage(eventKey, dbAuthorId, msgId, chatId).onMain().subscribe({
            ConsumeLogUdidAltObserver(model, spentCoins(before, it), countryId ?: "", dbAuthorId).onNext(it)
        }, { DebugLogger.error(TAG, "unlock video $msgId failed: ${it.message}") })
    }

    /** The same unlock of a chat video, reported with the user's VIP level as its channel. */
    fun reportConsume(vipLevel: Int?, eventKey: String, chatId: Int, dbAuthorId: String, msgId: Long, model: ConsumeLogModel) {
        val before = CommonConfig.AccountManager.getInstance().coins
        getApi().unlockMessage(eventKey, dbAuthorId, msgId, chatId).onMain().subscribe({
            // A vipLevel of 3 goes out as channel "3"; null gives an empty channel.
            ConsumeLogUdidCopyObserver(model, spentCoins(before, it), vipLevel?.toString() ?: "", dbAuthorId).onNext(it)
        }, { DebugLogger.error(TAG, "unlock video $msgId failed: ${it.message}") })
    }

    /** Coins an answer took: the balance before the call less the balance it reports. */
    private fun spentCoins(before: Int, answer: CoinResponse): Int = before - (answer.data?.toInt() ?: before)

    // Girls, follows and relations ----------------------------------------------------------------

    /**
     * A girl's profile; withVideos asks for her videos too, and cache keeps the answer's JSON under
     * her id.
     */
    fun getAuthorVideos(authorId: String, viewType: Int, withVideos: Boolean, cache: Boolean, observer: Observer<VideoListModel>) {
        // viewType and withVideos come from the caller; the paging arguments stay null.
        val call = getApi().getAuthorVideos(authorId, viewType, withVideos, null, null, null).onMain()
        // With cache, VideoListCacheObserver passes each answer on and then stores its JSON under
        // authorId; without it, the caller's observer is subscribed as is.
        call.subscribe(if (cache) VideoListCacheObserver(observer, authorId) else observer)
    }

    /** One page of a girl's videos, starting at the given one. */
    fun loadAuthorVideos(start: Int, count: Int, authorId: String, observer: Observer<VideoListModel>, videoId: String, cache: Boolean) {
        // Always asks for videos and sends no viewType. Paging and the profile call in
        // getAuthorVideos cache under the same authorId key, so whichever answers last is what the
        // store holds.
        val call = getApi().getAuthorVideos(authorId, null, true, start, count, videoId).onMain()
        call.subscribe(if (cache) VideoListCacheObserver(observer, authorId) else observer)
    }

    fun loadGirlList(type: String, start: Int, count: Int, area: String, tagIds: String, observer: Observer<GirlList>) {
        getApi().loadGirlList(type, start, count, area, tagIds).onMain().subscribe(observer)
    }

    fun getMatchList(start: Int, observer: Observer<GirlList>) {
        getApi().getMatchList(start).onMain().subscribe(observer)
    }

    fun getLikeMeList(observer: Observer<GirlList>) {
        getApi().getLikeMeList(0, null).onMain().subscribe(observer)
    }

    fun refreshHotGirls(observer: Observer<GirlList>) {
        getApi().refreshHotGirls().onMain().subscribe(observer)
    }

    fun fetchTagData(observer: Observer<TagData>) {
        getApi().fetchTagData().onMain().subscribe(observer)
    }

    /** The area choices; the observer gets the list of area names. */
    fun loadAreaList(observer: Observer<Any>) {
        getApi().loadAreaList().onMain().subscribe(observer)
    }

    /**
     * Returned unsubscribed: nothing is sent until the caller subscribes, and the answer then
     * arrives on the main thread.
     */
    fun followAuthor(authorId: String): Observable<CommonResponse> = getApi().followAuthor(authorId).onMain()

    fun unfollowAuthor(authorId: String): Observable<CommonResponse> = getApi().unfollowAuthor(authorId).onMain()

    fun likeAuthor(authorId: String, observer: Observer<CommonResponse>) {
        // A like is the same follow request; only the caller's observer sees the answer.
        followAuthor(authorId).subscribe(observer)
    }

    /** A like given from a chat; nothing waits for the answer. */
    fun sendLikeTo(authorId: String) {
        // Also the follow request, but through send(): there is no main-thread hop, and a failure
        // is only logged with the author id.
        getApi().followAuthor(authorId).send("like $authorId")
    }

    /** A like or skip on a swiped card. */
    fun recordAction(authorId: String, action: String) {
        // A failure logs the action and the author id; the caller learns nothing either way.
        getApi().recordAction(authorId, action).send("$action $authorId")
    }

    fun logAction(authorId: String, authorType: String?, action: String) {
        getApi().logAction(authorId, authorType, action).send("$action $authorId")
    }

    fun unlockAuthor(authorId: String, observer: Observer<CommonResponse>) {
        getApi().unlockAuthor(authorId).onMain().subscribe(observer)
    }

    /** Blocks or (with the cancel action) unblocks a girl, and tells the screens. */
    fun updateBlockState(authorId: String, authorType: String?, action: String) {
        // The observer's first constructor parameter is targetId, so it receives action, and
        // authorId goes into reportTarget. BlockUserObserver compares action with the cancel key
        // and posts authorId only on a block.
        getApi().block(authorId, authorType, action).onMain().subscribe(BlockUserObserver(action, authorId))
    }

    fun reportAuthor(udid: String, reason: String, detail: String?, scene: String, content: String) {
        // ReportAuthorObserver picks between a popup and a toast by the answer code; a network
        // failure shows nothing.
        getApi().reportAuthor(udid, reason, detail, scene, content).onMain().subscribe(ReportAuthorObserver())
    }

    fun fetchRelationList(start: Int, count: Int): Observable<RelationList> =
        getApi().fetchRelationList(start, count, null).onMain()

    fun removeRelation(udid: String): Observable<CommonResponse> = getApi().removeRelation(udid).onMain()

    fun fetchRankList(tabType: String, rankType: String): Observable<RankListModel> =
        getApi().fetchRankList(tabType, rankType).onMain()

    /** The board of what one girl received. */
    fun getRankList(girlUdid: String, rankType: String): Observable<RankListModel> =
        getApi().getRankList(girlUdid, rankType).onMain()

    // Moments -------------------------------------------------------------------------------------

    fun addMoment(bean: SquareSendBean, observer: Observer<CommonResponse>) {
        getApi().addMoment(bean).onMain().subscribe(observer)
    }

    /** Posts a comment; the observer gets the answer with the stored comment as its data. */
    fun sendSquareComment(comment: SquareSendComment, observer: Observer<Any>) {
        getApi().sendSquareComment(comment).onMain().subscribe(observer)
    }

    // Calls ---------------------------------------------------------------------------------------

    fun matchUser(limitType: String?, area: String?): Observable<MatchUserRespModel> =
        getApi().matchUser(limitType, area).onMain()

    /** Asks a girl (or, unless mustThisGirl, another free one) to take a call. */
    fun notifyGirl(udid: String, mustThisGirl: Boolean, type: Int?): Observable<CommonResponse> =
        getApi().requestGirlCall(udid, mustThisGirl, type).onMain()

    fun reportPlayStart(udid: String?, videoCallType: String?, cardId: Int?) {
        getApi().reportPlayStart(udid, videoCallType, cardId).send("call start $udid")
    }

    fun reportStopVideoCall(girlId: String?, callId: String, videoCallType: String?, stopPage: String, connectingMs: Int) {
        getApi().reportStopVideoCall(girlId, callId, videoCallType, stopPage, connectingMs).send("call end $callId")
    }

    /** The rating choices after a call; a failed load gives an empty list. */
    fun requestRatingList(callback: (List<String>) -> Unit) {
        // Both the answer and a failure reach callback on the main thread, so an empty list can
        // mean either a failed load or no choices.
        getApi().getRatingList().onMain().subscribe({ callback(it.itemList) }, { callback(emptyList()) })
    }

    // Sign-in, pay and reports --------------------------------------------------------------------

    fun fetchSignList(isRfm: Boolean): Observable<SignModel> = getApi().fetchSignList(isRfm).onMain()

    fun doSignIn(isRfm: Boolean): Observable<CommonResponseT<SignReward>> = getApi().doSignIn(isRfm).onMain()

    fun createPayOrder(params: Map<String, String>): Observable<CommonResponseT<PayOrderModel>> =
        getApi().createPayOrder(params).onMain()

    fun reportPayWebShow(payType: String, authorId: String, productId: String) {
        getApi().reportPayWebShow(payType, authorId, productId).send("pay page $productId")
    }

    /** A resource that failed to load; a failed report re-checks the log host. */
    fun reportLoadError(type: String, id: Any?, userId: String?, url: String?, error: String?) {
        // id may be of any type; its toString() is sent, and null stays null. There is no
        // observeOn, so ErrorReportObserver runs on the io thread.
        getApi().reportLoadError(type, id?.toString(), userId, url, error)
            .subscribeOn(Schedulers.io())
            .subscribe(ErrorReportObserver())
    }

    /**
     * Applies a coin-balance answer. With code 0, it stores the reported balance when present and
     * posts UPDATE_TASK with the balance held afterwards, which is the old one if data was null; a
     * source of "rate" also posts SHOW_SUCCESS. Other codes and failures change nothing.
     */
    class CoinUpdateObserver(
        private val source: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                t.data?.let {
                    CommonConfig.AccountManager.getInstance().setCoins(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
                if (source == "rate") {
                    RxBus.get().post("SHOW_SUCCESS", "s")
                }
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {}
    }

    /**
     * Wraps a screen's observer to cache profile answers: every callback is passed on unchanged,
     * and each item is also written as JSON into the store named by PrefKeys.getStoreId() under
     * cacheKey.
     */
    class VideoListCacheObserver(
        private val delegate: Observer<VideoListModel>,
        private val cacheKey: String,
    ) : Observer<VideoListModel> {
        override fun onSubscribe(d: Disposable) = delegate.onSubscribe(d)

        override fun onError(e: Throwable) = delegate.onError(e)

        override fun onComplete() = delegate.onComplete()

        override fun onNext(t: VideoListModel) {
            // The delegate goes first, so the screen has the data before it is serialized and
            // stored, even if storing then throws.
            delegate.onNext(t)
            val networkJson = AppManager.gson.toJson(t)
            MmkvPreferences.getOrCreate(PrefKeys.getStoreId()).putString(cacheKey, networkJson!!)
            DebugLogger.info(ApiProvider.getTag(), "networkJson:$networkJson")
        }
    }

    /**
     * Reports a coin spend and refreshes the balance, only when the answer's code is 0. It writes
     * num and sourceChannel into the caller's model in place before the report, so the model still
     * carries them afterwards.
     */
    class ConsumeLogObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.num = num
                model.source_channel = sourceChannel
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    // The stored balance becomes the server's figure when one is sent; UPDATE_TASK
                    // then carries whatever balance is held.
                    CommonConfig.AccountManager.getInstance().setCoins(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Same steps as ConsumeLogObserver, plus the girl's udid on the model; unlockMsgImage feeds it
     * a spend worked out by spentCoins.
     */
    class ConsumeLogUdidObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
        private val udid: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.num = num
                model.source_channel = sourceChannel
                model.girlUdid = udid
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    CommonConfig.AccountManager.getInstance().setCoins(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Same steps as ConsumeLogUdidObserver; logConsume feeds it, with the country as the channel.
     */
    class ConsumeLogUdidAltObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
        private val udid: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.num = num
                model.source_channel = sourceChannel
                model.girlUdid = udid
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    CommonConfig.AccountManager.getInstance().setCoins(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Same steps again; reportConsume feeds it, with the VIP level as the channel.
     */
    class ConsumeLogUdidCopyObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
        private val udid: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.num = num
                model.source_channel = sourceChannel
                model.girlUdid = udid
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    CommonConfig.AccountManager.getInstance().setCoins(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Turns a block or unblock answer into UI. On code 0 it posts UPDATE_BLOCKED_STATE, then shows
     * either a plain toast for the cancel action or a REPORT_AUTHOR event plus the block toast.
     * Other codes and failures show nothing.
     */
    class BlockUserObserver(
        private val targetId: String,
        private val reportTarget: String,
    ) : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {
            if (t.code == 0) {
                // The event carries targetId, which updateBlockState fills with the action, not
                // the author id.
                RxBus.get().post("UPDATE_BLOCKED_STATE", targetId)
                if (targetId == CancelKeys.getCancel()) {
                    ToastUtils.showToast("Success")
                } else {
                    // Only a block, not an unblock, sends the author id onward for a report.
                    RxBus.get().post("REPORT_AUTHOR", reportTarget)
                    ToastUtils.showToast("Block her success")
                }
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Only failures matter: each is passed with its exception to AccountManager.logError for
     * LogUrl.URL2, and any answer, whatever its code, is ignored.
     */
    class ErrorReportObserver : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {}

        override fun onError(e: Throwable) {
            CommonConfig.AccountManager.getInstance().logError(CommonConfig.LogUrl.URL2, e)
        }

        override fun onComplete() {}
    }

    /**
     * Applies a purchase answer to the account and tells the caller. Any code other than 0 calls
     * back (false, null); a failed request reaches neither the callback nor the account.
     */
    class PurchaseCallbackObserver(
        private val callback: (Boolean, Any?) -> Unit,
        private val sku: SkuModel?,
        private val source: String,
    ) : Observer<CommonResponseT<PurchaseDataModel>> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponseT<PurchaseDataModel>) {
            if (t.code == 0) {
                // orderNum is stored as the count of orders, and exactly 1 also marks the first
                // order: an answer of 1 sets isFirstOff, while 2 or more only updates the count.
                t.data?.orderNum?.let {
                    val orderNum = it.toInt()
                    CommonConfig.AccountManager.getInstance().setOrderNum(orderNum)
                    if (orderNum == 1) {
                        CommonConfig.AccountManager.getInstance().isFirstOff = true
                        CommonConfig.AccountManager.getInstance().updateFirstOrderState()
                    }
                }
                t.data?.levelInfo?.curLevel?.let {
                    CommonConfig.AccountManager.getInstance().setWealthLevel(it.toInt())
                }

                // Checked before this purchase's coins are added below, so it tests the balance
                // held before the purchase.
                if (CommonConfig.AccountManager.getInstance().coins < 80) {
                    RxBus.get().post("RECOMMEND_REFRESH_ITEM", "")
                }
                // The callback runs before the local coin and VIP updates below, so code inside it
                // still reads the old values.
                callback(true, t.data)
                AnalyticsEventLogger.logSkuEvent(sku, "callback_success")
                // String?.equals on a null type is false, so a missing sku or type takes the VIP
                // branch.
                if (sku?.type.equals("Coins")) {
                    CommonConfig.AccountManager.getInstance().apply {
                        // The balance is raised locally by the sku's num: 50 held plus a num of
                        // 100 stores 150.
                        setCoins(coins + (sku?.num ?: 0))
                    };
                    RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
                } else {
                    val vipExpand = sku?.extraCoins ?: 0
                    // Extra coins are added for any non-coin sku except the VIP type.
                    if (vipExpand > 0 && sku?.type != PurchaseSourceKeys.getVip()) {
                        CommonConfig.AccountManager.getInstance().apply {
                            setCoins(coins + vipExpand)
                        }
                    }
                    t.data?.let {
                        // vipSame starts as whether the stored expiry equals the answer's, and it
                        // ends true only if the sub level also matched.
                        var vipSame: Boolean = CommonConfig.AccountManager.getInstance().getVip() == it.vipExpireTime
                        val subVipSame = CommonConfig.AccountManager.getInstance().getmSubVipLevel() == it.subVipType
                        if (!subVipSame) {
                            CommonConfig.AccountManager.getInstance().apply {
                                // A missing sub level in the answer stores level one.
                                setmSubVipLevel(it.subVipType ?: MedalLevels.getLevelOne())
                            }
                        }
                        // Example: the same expiry with a new sub level makes vipSame false, so
                        // UPDATE_VIP is posted with the stored expiry.
                        vipSame = vipSame && subVipSame
                        CommonConfig.AccountManager.getInstance().apply {
                            // The expiry is stored every time, as 0 when the answer has none.
                            setVip(it.vipExpireTime?.toLong() ?: 0L)
                        }
                        // Broadcast a VIP update only when the expiry or the sub level changed
                        if (!vipSame) {
                            RxBus.get().post("UPDATE_VIP", CommonConfig.AccountManager.getInstance().getVip().toString())
                        }
                        // Posted only when data is present; in this branch, a null data adds any
                        // extra coins but sends no UPDATE_TASK.
                        RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
                    }
                }

                // SHOW_SUCCESS follows any successful purchase from the "rate" source, in either
                // branch.
                if (source == "rate") {
                    RxBus.get().post("SHOW_SUCCESS", "s")
                }
            } else {
                callback(false, null)
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {}
    }

    /**
     * Same handling as PurchaseCallbackObserver, except that any orderNum, not only 1, marks the
     * first order: an answer of 3 still sets isFirstOff.
     */
    class PurchaseCallbackAltObserver(
        private val callback: (Boolean, Any?) -> Unit,
        private val sku: SkuModel?,
        private val source: String,
    ) : Observer<CommonResponseT<PurchaseDataModel>> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponseT<PurchaseDataModel>) {
            if (t.code == 0) {
                t.data?.orderNum?.let {
                    val orderNum = it.toInt()
                    CommonConfig.AccountManager.getInstance().setOrderNum(orderNum)
                    CommonConfig.AccountManager.getInstance().isFirstOff = true
                    CommonConfig.AccountManager.getInstance().updateFirstOrderState()
                }
                t.data?.levelInfo?.curLevel?.let {
                    CommonConfig.AccountManager.getInstance().setWealthLevel(it.toInt())
                }

                if (CommonConfig.AccountManager.getInstance().coins < 80) {
                    RxBus.get().post("RECOMMEND_REFRESH_ITEM", "")
                }
                callback(true, t.data)
                AnalyticsEventLogger.logSkuEvent(sku, "callback_success")
                if (sku?.type.equals("Coins")) {
                    CommonConfig.AccountManager.getInstance().apply {
                        setCoins(coins + (sku?.num ?: 0))
                    };
                    RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
                } else {
                    val vipExpand = sku?.extraCoins ?: 0
                    if (vipExpand > 0 && sku?.type != PurchaseSourceKeys.getVip()) {
                        CommonConfig.AccountManager.getInstance().apply {
                            setCoins(coins + vipExpand)
                        }
                    }
                    t.data?.let {
                        var vipSame: Boolean = CommonConfig.AccountManager.getInstance().getVip() == it.vipExpireTime
                        val subVipSame = CommonConfig.AccountManager.getInstance().getmSubVipLevel() == it.subVipType
                        if (!subVipSame) {
                            CommonConfig.AccountManager.getInstance().apply {
                                setmSubVipLevel(it.subVipType ?: MedalLevels.getLevelOne())
                            }
                        }
                        vipSame = vipSame && subVipSame
                        CommonConfig.AccountManager.getInstance().apply {
                            setVip(it.vipExpireTime?.toLong() ?: 0L)
                        }
                        // Broadcast a VIP update only when the expiry or the sub level changed
                        if (!vipSame) {
                            RxBus.get().post("UPDATE_VIP", CommonConfig.AccountManager.getInstance().getVip().toString())
                        }
                        RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())
                    }
                }

                if (source == "rate") {
                    RxBus.get().post("SHOW_SUCCESS", "s")
                }
            } else {
                callback(false, null)
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {}
    }

    /**
     * Shows its toast for every answer, whatever the code; failures are silent.
     */
    class RateSuccessObserver : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {
            ToastUtils.showToast("rate success ~")
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Code 2007 gets a confirm popup with the server's message on the current activity, or nothing
     * if there is none; every other code gets the success toast.
     */
    class ReportAuthorObserver : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {
            if (t.code == 2007) {
                // The popup is anchored on the activity's decor view through safeShow.
                AppManager.getCurrentActivity()?.let { activity ->
                    PopuWindowsHint.showConfirmPopup(
                        activity,
                        "",
                        t.msg ?: "",
                        activity.resources.getString(R.string.ok),
                        {},
                        false,
                    ) {}.safeShow(
                        activity.window.decorView,
                        activity,
                        "api reportAuthor",
                    )
                }
            } else {
                ToastUtils.showToast("Report Success ~")
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }
}
