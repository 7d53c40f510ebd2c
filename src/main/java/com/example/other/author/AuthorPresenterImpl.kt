/*
 * Drives an author profile screen: it loads the author, videos, moments, fans content and side
 * data (cards, couple nickname, open moments count) from ApiProvider or an AuthorFeedCache, keeps
 * the current Girl in a field and pushes each result to the AuthorView. Unlock, follow, gift and
 * couple nickname actions send requests and, on success, update the held Girl, the local coin
 * balance, the chat table or preference store, and then notify the view or RxBus listeners. The
 * constructor registers this presenter on the view. A load has to set the Girl before the unlock,
 * gift, follow and logging methods can use it.
 */
package com.example.other.author

import com.example.config.model.AllCardList
import app.network.ApiProvider

import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.CommonResponse
import com.example.config.model.ConsumeLogModel
import com.example.config.model.CpOutfitConfigBean
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.VideoListModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.CpNicknameBean
import com.example.config.model.util.GreenDaoManager
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import com.example.config.log.umeng.log.UiLogHandler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import app.constants.MsgType
import app.constants.CoinKeys
import app.constants.EventKeys
import app.constants.GiftSource
import app.constants.PrefKeys

import app.analytics.GiftKeys

class AuthorPresenterImpl : AuthorPresenter {
    /**
     * Source for loadAuthorDetail. It is also the only object freed by release.
     */
    private val repository: AuthorFeedCache


    /**
     * Current author. Every load replaces it. unlockGirl and unlockAuthor dereference it with !!,
     * so one of them must not get a success response before a load has set it.
     */
    private var girl: Girl? = null

    /**
     * Filled from the VideoListModel in loadGirlInfo and read back by the view through
     * getAvailableCardList.
     */
    private var availableCardList: ArrayList<AllCardList>? = null
    fun setAvailableCardList(list: ArrayList<AllCardList>?) {
        availableCardList = list
    }

    private var cpNickname: CpNicknameBean? = null

    fun setCpNickname(nickname: CpNicknameBean?) {
        cpNickname = nickname
    }

    /**
     * Starts at 0 but can become null when a response carries no value, which is why the type is
     * nullable.
     */
    private var openMomentsNum: Int? = 0

    override fun getOpenMomentsNum(): Int? {
        return openMomentsNum
    }

    fun setOpenMomentsNum(num: Int?) {
        openMomentsNum = num
    }

    /**
     * Passed as the first argument of fetchAuthorInfo and never changed in this class, so each
     * detail load asks with 0.
     */
    private var unusedCount = 0
    /**
     * Page size sent with each fetchAuthorInfo call.
     */
    private val pageSize = 10
    private val view: AuthorView
    /**
     * Entry point the screen was opened from. It is compared with AuthorFragment.getFromSpin() to
     * decide whether the spin info also needs a refresh.
     */
    var authorFrom: String
        private set
    private var girlUdid: String? = ""

    /**
     * Taken from the GreenDaoManager session once at construction. Sent and invited messages are
     * written to it on the serial thread.
     */
    private val chatItemDao: ChatItemDao?
    private var lastChatItem: ChatItem? = null
    /**
     * lastChatItem, chatId and sendTime record the server copy of the last gift message. Only
     * sendGift writes them.
     */
    private var chatId = 0
    private var sendTime: Long = 0

    override fun getCpNickname(): CpNicknameBean? {
        return cpNickname
    }

    override fun getAvailableCardList(): ArrayList<AllCardList>? {
        return availableCardList
    }

    constructor(repository: AuthorFeedCache, view: AuthorView, argFrom: String) {
        this.repository = repository
        this.view = view
        authorFrom = argFrom
        // Resolved before the view learns of the presenter, so no message insert can find the DAO
        // unset.
        chatItemDao = GreenDaoManager.getInstance().getmDaoSession().getChatItemDao()
        // Gives the view its back-reference. view must be assigned before this line.
        this.view.presenter = this
    }

    override fun loadGirlInfo(girlUdid: String, viewType: Int) {
        // Both boolean flags are passed as true. The subscription is added to the view's composite
        // disposable so the view can dispose of it.
        ApiProvider.getAuthorVideos(
            girlUdid, viewType, true, true,
            object : Observer<VideoListModel> {
                override fun onSubscribe(d: Disposable) {
                    getView().getmCompositeDisposable()?.add(d)
                }

                override fun onNext(t: VideoListModel) {
                    // A response without girlInfo shows an error, but the video list and the
                    // recommendations below are still shown.
                    if (t.girlInfo != null) {
                        // The top-level reported flag is copied onto the girl before she is
                        // stored, so later readers of getGirl() see it.
                        t.girlInfo?.reported = t.reported
                        setAvailableCardList(t.availableCardList)
                        setCpNickname(t.cpNicknameBean)
                        setOpenMomentsNum(t.girlOpenMomentsNum)
                        view.showMoment(t.girlInfo?.momentList)
                        view.showFansContents(t.fansContentList)
                        val giftInfoList = girl?.giftInfo?.giftInfoList
                        // The check looks at the girl held before this response. If one exists and
                        // her gift list is null or non-empty, the new girl replaces her and, for
                        // the spin entry point, the spin info is refreshed too. With no previous
                        // girl or an empty gift list, only the author info is refreshed.
                        if (girl != null && (giftInfoList == null || !giftInfoList.isEmpty())) {
                            setGirl(t.girlInfo)
                            // Set after setGirl so that the outfit id lands on the newly stored
                            // object and not on the old one.
                            girl?.avatarFrameOutfitId = t.avatarFrameOutfitId
                            view.updateAuthorInfo()
                            if (authorFrom == AuthorFragment.getFromSpin()) {
                                setGirl(t.girlInfo)
                                view.updateSpinInfo()
                            }
                        } else {
                            setGirl(t.girlInfo)
                            girl?.avatarFrameOutfitId = t.avatarFrameOutfitId
                            view.updateAuthorInfo()
                        }
                        view.cpOutfitConfig(t.cpOutfitConfigBean)
                    } else {
                        view.showError()
                    }
                    val itemList = t.itemList
                    if (itemList != null) {
                        // Cast to ArrayList because showVideos takes that type. The first video is
                        // then handed to onFirstVideo.
                        view.showVideos(itemList as ArrayList<Video>)
                        if (!itemList.isEmpty()) {
                            onFirstVideo(itemList[0])
                        }
                    }
                    view.showRecommend(t.similarGirls, t.similarGirlsCount)
                }

                override fun onError(e: Throwable) {
                    view.showError()
                }

                override fun onComplete() {}
            })
    }

    /**
     * loading girl information
     */
    override fun loadAuthorDetail(authorId: String, videoId: String) {
        // The callback below reports the author, nickname, outfit, videos and fans content
        // separately. Each part goes to the view on its own, and any failure ends in showError.
        repository.fetchAuthorInfo(
            unusedCount,
            pageSize,
            authorId,
            videoId,
            object : AuthorFeedCache.AuthorLoadCallback {
                override fun updateAuthor(girl: Girl) {
                    // Uses the same replace-and-refresh rule as loadGirlInfo. A first load always
                    // stores the girl and refreshes the author info.
                    if (getGirl() == null) {
                        setGirl(girl)
                        getView().updateAuthorInfo()
                    } else {
                        val giftInfoList = getGirl()?.giftInfo?.giftInfoList
                        if (giftInfoList == null || !giftInfoList.isEmpty()) {
                            setGirl(girl)
                            getView().updateAuthorInfo()
                            if (authorFrom == AuthorFragment.getFromSpin()) {
                                setGirl(girl)
                                getView().updateSpinInfo()
                            }
                        } else {
                            setGirl(girl)
                            getView().updateAuthorInfo()
                        }
                    }
                    // Moments come from the incoming girl, not from the held one, so they are
                    // shown on every branch.
                    getView().showMoment(girl.momentList)
                }

                override fun onNicknameLoaded(nickname: CpNicknameBean?, openMomentsNum: Int?) {
                    setCpNickname(nickname)
                    setOpenMomentsNum(openMomentsNum)
                }

                override fun onOutfitLoaded(configBean: CpOutfitConfigBean?) {
                    getView().cpOutfitConfig(configBean)
                }

                override fun onVideosLoaded(feedList: ArrayList<Video>) {
                    getView().showVideos(feedList)
                    // Logs the first play URL of each cached video (null when a video has none)
                    // before the first video is passed on.
                    if (feedList.size > 0) {
                        for (video in feedList) {
                            val playUrlList = video.playUrlList
                            DebugLogger.debug(
                                "cache video",
                                "" + playUrlList?.firstOrNull()
                            )
                        }
                        onFirstVideo(feedList[0])
                    }
                }

                override fun onFansContentLoaded(contents: List<Girl.FansContentBean>?) {
                    getView().showFansContents(contents)
                }

                override fun onLoadFailed() {
                    getView().showError()
                }
            })
    }

    override fun setGirl(girl: Girl?) {
        this.girl = girl
    }

    override fun getGirl(): Girl? {
        return girl
    }

    override fun hasEnoughCoinsForNickname(): Boolean {
        // An equal balance passes. For example, 30 coins against a nickname price of 30 returns
        // true.
        return CommonConfig.getInstance().getCoins() >= CommonConfig.getInstance().getNicknameCoins()
    }

    override fun inviteCoupleNickname(
        outfitId: Int,
        authorId: String,
        expireTime: Long,
        girlAwardGems: Int
    ) {
        // Builds the invite as a chat message. fromId "-1" marks it as sent from this side, and
        // the JSON of the content model is stored both as the object and as the content string.
        val item = ChatItem()
        item.msgType = MsgType.cpNicknameMsgType()
        item.fromId = "-1"
        val contentModel = ChatContentModel()
        contentModel.setType(MsgType.cpNicknameInviteType())
        contentModel.msg = "Inviting you to wear couple nickname"
        contentModel.outfitId = outfitId
        contentModel.expireTime = expireTime
        contentModel.girlAwardGems = girlAwardGems
        val gson: Gson? = CommonConfig.getInstance().getGson()
        val json = gson?.toJson(contentModel)
        item.setContentModel(contentModel)
        item.content = json
        // A null Gson gives an empty body. The empty trailing arguments are passed as they are.
        ApiProvider.sendMessage(json ?: "", item.msgType, authorId, "", "")
            .subscribe(
                { model ->
                    if (model.getCode() == 0) {
                        // Only a code of 0 is acted on. The server's copy of the message is tagged
                        // with the author, saved, and its index is stored under the author id so
                        // that the message list can be refreshed through the RxBus event. Errors
                        // are only printed.
                        model.getData().dbAuthorId = authorId
                        ThreadUtil.runOnSerialThread { chatItemDao?.insertOrReplace(model.getData()) }
                        MmkvPreferences.getOrCreate(PrefKeys.settingsStore).putLong("" + authorId, model.getData().index.toLong())
                        RxBus.get().post("UPDATE_MSG_LIST_DATA", "")
                    }
                },
                { e -> e.printStackTrace() })
    }

    override fun unlockGirl(authorId: String) {
        // Unlike unlockAuthor, this path neither charges coins nor shows a progress toast, and it
        // ties the request to the view's disposable.
        ApiProvider.unlockAuthor(authorId, object : Observer<CommonResponse> {
            override fun onSubscribe(d: Disposable) {
                getView().getmCompositeDisposable()?.add(d)
            }

            override fun onNext(t: CommonResponse) {
                // Any response that reaches onNext counts as success. No response code is checked
                // here.
                getGirl()!!.locked = false
                notifyUnlocked(getGirl()!!)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast("unlock failed ,please try again")
            }

            override fun onComplete() {}
        })
    }

    override fun getWhatsapp(authorId: String) {
        // Only a successful response reaches the view. A failure leaves the view unchanged, and
        // the subscription is not tracked.
        ApiProvider.getWhatsapp(authorId, object : Observer<WhatsAppResponse> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: WhatsAppResponse) {
                getView().updateWhatsapp(t)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {}
        })
    }

    override fun unlockAuthor(authorId: String) {
        // Shows the toast before the request starts. On success the girl is unlocked and the local
        // coins are charged under the "coinsPerUnLock" price key, with a consume log built from
        // that girl.
        ToastUtils.showToast("Unlocking ...")
        ApiProvider.unlockAuthor(authorId, object : Observer<CommonResponse> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: CommonResponse) {
                getGirl()!!.locked = false
                CommonConfig.getInstance().consumeCoins("coinsPerUnLock", authorId, buildConsumeLog(getGirl()))
                notifyUnlocked(getGirl()!!)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast("unlock failed ,please try again")
            }

            override fun onComplete() {}
        })
    }

    fun notifyUnlocked(girl: Girl) {
        view.unlockView(girl)
    }

    /**
     * Only forwards the video and its list position to the view for navigation.
     */
    override fun playVideo(video: Video, position: Int) {
        view.navigatePlayVideo(video, position)
    }

    // Called with the first video of a loaded list; nothing is done with it here.
    fun onFirstVideo(video: Video) {}

    override fun sendGift(
        authorId: String, authorType: String, gift: GiftModel
    ) {
        // The balance is checked only for gifts paid in coins. With 50 coins and a gift costing
        // 100 coins, the buy popup opens. Gifts paid with another cost type go straight to
        // sending.
        if (CommonConfig.getInstance().getCoins() < gift.getCoins() && gift.costType == CoinKeys.coins) {
            ToastUtils.showToast("No coins")
            view.showBuyPop("coinsBuyGift", 1, true, false)
        } else {
            val item = ChatItem()
            item.fromId = "-1"
            item.msgType = "gift"
            // The local message is timed on this device and shown through insertMsg. The stored
            // record and the tracking fields come from the server's copy.
            item.sendTime = System.currentTimeMillis()
            // The count is fixed at 1 before serialising, so the JSON always carries a single
            // gift.
            gift.setGiftNum(1)
            val gson: Gson? = CommonConfig.getInstance().getGson()
            val json = gson?.toJson(gift)
            item.content = json
            ApiProvider.sendMessage(
                json ?: "", item.msgType, authorId, true
            )
                .subscribe(
                    { model ->
                        if (model.getCode() == 0) {
                            view.insertMsg(item, true)
                            val chatItem = model.getData()
                            if (gift.costType == CoinKeys.coins) {
                                // Coins are deducted locally only after the server accepts the
                                // gift. The consume report carries that same amount and the author
                                // page channel.
                                CommonConfig.getInstance()
                                    .deductCoins(gift.getCoins())
                                val consume = buildConsumeLog(getGirl())
                                consume.num = gift.getCoins()
                                consume.source_channel = EventKeys.authorPageChannel()
                                if (gift.giftSource == GiftSource.special) {
                                    consume.giftSendEntranceType = GiftKeys.specialEntranceType()
                                }
                                consume.gift_name = gift.getName() ?: ""
                                SensorLogReporter.reportConsume(consume)
                            }
                            // Posts the new balance as a string so that task listeners can refresh
                            // it.
                            RxBus.get().post("UPDATE_TASK", "" + CommonConfig.getInstance().getCoins())
                            chatItem.dbAuthorId = authorId
                            ThreadUtil.runOnSerialThread { chatItemDao?.insertOrReplace(chatItem) }
                            // Stores the server message index under the author id, the same key
                            // that inviteCoupleNickname uses.
                            MmkvPreferences.getOrCreate(PrefKeys.settingsStore).putLong(authorId, chatItem.index.toLong())
                            lastChatItem = chatItem
                            chatId = chatItem.chatId
                            sendTime = chatItem.sendTime
                            view.showSendGiftSuccess(gift)
                            ToastUtils.showToast("Send gift succeed")
                        }
                    },
                    { e ->
                        ToastUtils.showToast("Send gift failed")
                        e.printStackTrace()
                    })
        }
    }

    /**
     * Identifies the author by authorId when it is non-empty and falls back to udid otherwise. For
     * example, an authorId of "" and a udid of "u1" give "u1". A null girl gives empty strings.
     */
    private fun buildConsumeLog(girl: Girl?): ConsumeLogModel {
        val consume = ConsumeLogModel()
        consume.girlUdid = girlUdid ?: ""
        if (girl?.authorId.isNullOrEmpty()) {
            consume.girlUdid = girl?.udid ?: ""
        } else {
            consume.girlUdid = girl?.authorId ?: ""
        }
        consume.girlCountry = girl?.locale ?: ""
        consume.cgLibrary = girl?.cgLibrary ?: ""
        consume.cgLibrary = if (girl != null) girl.cgLibrary ?: "" else ""
        return consume
    }

    override fun canUnlock(): Boolean {
        // An equal balance counts as enough, as for the nickname.
        return CommonConfig.getInstance().getCoins() >= CommonConfig.getInstance().getPrice("coinsPerUnLock")
    }

    override fun unlockMoments(authorId: String) {
        // Runs on the io scheduler and reports on the main thread. If no girl is held when the
        // response arrives, the success is ignored.
        ApiProvider.getApi().unlockMoments(authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    val girl = getGirl() ?: return@subscribe
                    // A successful moments unlock clears both the moments flag and the general
                    // lock before the view is told.
                    girl.canUnlockMoments = false
                    girl.locked = false
                    notifyUnlocked(girl)
                } else {
                    // Prefers the server message and falls back to the generic failure text.
                    ToastUtils.showToast(response.msg ?: "unlock failed ,please try again")
                }
            }, {
                ToastUtils.showToast("unlock failed ,please try again")
            })
    }

    /**
     * Returns the new state at once: false after an unfollow and true after a follow. It returns
     * null when no girl is loaded and no request is sent.
     */
    override fun handleFavoriteClicked(didLike: Boolean): Boolean? {
        val girl = getGirl() ?: return null
        // A blank udid falls back to authorId. The same rule is used in postStatus.
        val id = if (girl.udid.isBlank()) girl.authorId else girl.udid
        // The new state is shown at once; a failed request puts the old one back.
        val request = if (didLike) ApiProvider.unfollowAuthor(id) else ApiProvider.followAuthor(id)
        val disposable = request.subscribe({ response ->
            if (response.code == 0) {
                // girl.liked is changed only on success. On failure the view goes back to the old
                // state: "followed" again after an unfollow, or the like mark hidden after a
                // follow.
                girl.liked = !didLike
                view.showLikeResult(if (didLike) "unfollowed" else "followed")
            } else {
                if (didLike) view.showLikeResult("followed") else view.hideLike()
            }
        }, {
            if (didLike) view.showLikeResult("followed") else view.hideLike()
        })
        view.getmCompositeDisposable().add(disposable)
        return !didLike
    }

    override fun postStatus(liked: Boolean, stayMillis: Long, source: String, extra: String) {
        val girl = getGirl() ?: return
        val id = if (girl.udid.isBlank()) girl.authorId else girl.udid
        // Stay time is cut to whole seconds. For example, 12500 ms with source "feed" becomes
        // "stay_12s:feed", and a like with an empty source is just "like".
        val action = if (liked) "like" else "stay_" + (stayMillis / 1000) + "s"
        ApiProvider.logAction(id, girl.type, if (source.isEmpty()) action else "$action:$source")
    }

    override fun sensorProfileDepth10s(authorId: String?, pageUrl: String?, action: String, girl: Girl?, entrance: String) {
        // The depth value is always "10s". JSONObject.put is declared to throw JSONException,
        // which is caught and printed here.
        val params = JSONObject()
        try {
            params.put("author_id", authorId ?: "")
            params.put("page_url", pageUrl ?: "")
            params.put("action", action)
            params.put("author_country", girl?.locale ?: "")
            params.put("entrance", entrance)
            params.put("depth", "10s")
            UiLogHandler.getInstance().reportClick(params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun release() {
        // Frees only the repository. Subscriptions added to the view's composite disposable are
        // left for the view to dispose.
        repository.release()
    }

    /**
     * Used inside the callbacks to reach the same view that the constructor was given.
     */
    fun getView(): AuthorView {
        return view
    }
}
