/*
 * Runs one chat screen: it matches the user with a partner, keeps polling that partner's chat
 * history, stores messages locally and sends texts and gifts while tracking free messages and
 * coins. Matching goes through startMatching, the server reply in handleMatchResponse and, on an
 * empty reply or an error, the one-shot timer in scheduleMatchRetry. History starts with
 * loadHistory on the serial thread. It shows the cached rows, then calls fetchHistory, whose reply
 * goes through handleHistoryResponse into appendMessages. startMatchTimer then schedules the next
 * fetch, so the poll continues until cancelled is set. Most state is shared mutable fields keyed
 * by authorId, which a match or setAuthorId can switch at any time.
 */
package com.brasabex.video.live.live

import app.analytics.GiftKeys
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.CoinKeys
import app.constants.EventKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.IntModeCodes
import app.constants.MsgType
import app.constants.OpenKeys
import app.constants.PrefKeys
import app.constants.VideoChatEntryKeys
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.CommonResponse
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.LuckyGiftPlay
import com.example.config.model.SendModel
import com.example.config.model.UserChatInfo
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.live.MatchUserRespModel
import com.example.config.model.util.GreenDaoManager
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Every send, history fetch and local query uses the current value of authorId, so changing the
 * partner redirects all of them at once.
 */
class ChatDetailPresenter(val view: LiveView) : LivePresenter {
    override fun scheduleMatchRetry() {
        // The counter is raised here and lowered in handleMatchResponse and handleMatchError; a
        // retry is skipped while it is above 1, while a request is under way or after matching was
        // stopped.
        if (pendingRequests > 1 || matchInProgress || matchStopped) return
        // The delay is read again from the account settings on each retry, so the 3-second field
        // default is never used for a timer.
        matchTimeoutSeconds = CommonConfig.AccountManager.getInstance().getMatchRetrySeconds()
        pendingRequests++
        matchDisposable?.dispose()
        // Emits a single tick after matchTimeoutSeconds. With a count of 1, the 100-second period
        // never applies. The map step runs on the main thread, because the interval emits there and
        // subscribeOn does not move interval emissions.
        matchDisposable = Observable.intervalRange(0, 1, matchTimeoutSeconds.toLong(), 100L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .map {
                // Checked again at the tick, because stopMatching, endCall or a found match may
                // have set matchStopped while the timer ran; the counter must also have come back
                // below 1.
                if (!matchStopped && pendingRequests < 1) {
                    startMatching()
                }
            }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe {}
    }

    /**
     * Paid send path chosen by sendText when no free chance is left; it differs from
     * sendMessageToServer only in its reply handler, which can charge for the message.
     */
    override fun sendTextMessage(msg: ChatItem) {
        msg.dbAuthorId = authorId
        sentMessages.add(msg)
        // The message is shown before the server confirms it; its id is filled in later by
        // handleSendResponse, and on failure it stays shown with only a toast.
        view.insertMsg(msg, true)
        ApiProvider.sendMessage(
            msg.content ?: "",
            msg.msgType,
            authorId,
            true,
            VideoChatEntryKeys.getVideoChat()
        ).subscribe(
            { handleSendResponse(msg, it) },
            { printSendError(it) }
        )
    }

    override fun onRemoteUpdate(groupId: String?, total: Int?, isFromOut: Boolean?) {
        // An update for the open partner or for the local user refetches history; any other
        // conversation only has its counters passed to the account manager.
        if (groupId == authorId || groupId == ChannelInfo.getUserId()) {
            fetchHistory()
        } else {
            CommonConfig.AccountManager.getInstance().updateConversation(groupId, total, false, isFromOut)
        }
    }

    /**
     * Applies a history page the same way handleHistoryResponse does, but it does not reschedule
     * the poll, and for another partner it stores every item, including the user's own.
     */
    override fun onHistoryLoaded(youriendUserId: String?, groupId: Int, historyListModel: HistoryListModel) {
        if (historyListModel.getItemList().isNotEmpty()) {
            // The first item decides whose conversation the page belongs to; getOtherUserId picks
            // whichever of fromId and toId is not the local user.
            val messageId = getOtherUserId(historyListModel.getItemList()[0])
            // The old id is kept before it is overwritten so the two can be compared. For example,
            // a stored 120 and a first item with id 100 make hasNewerMessages true.
            val lastMsgId = lastMsgId
            if (messageId == authorId) {
                chatId = historyListModel.getItemList()[0].chatId
                CommonConfig.AccountManager.getInstance().setCurrentChatId(chatId)
                this.lastMsgId = historyListModel.getItemList()[0].id
                hasNewerMessages = this.lastMsgId < lastMsgId
                setLastStrategyItem(historyListModel.getItemList()[0], historyListModel.sayHello)
                appendMessages(ArrayList(historyListModel.getItemList()))
            } else {
                // A page for another partner is only stored under that partner's id and is not
                // shown.
                val items = historyListModel.getItemList()
                for (item in ArrayList(items)) {
                    item.dbAuthorId = messageId
                    chatItemDao.insertOrReplace(item)
                }
            }
            // These MMKV entries are keyed by partner id; loadHistory reads the last message id
            // back on the next load.
            MmkvPreferences.getOrCreate(PrefKeys.getLastMsgIdKey()).putLong(messageId, historyListModel.getItemList()[0].id)
            MmkvPreferences.getOrCreate(PrefKeys.getMsgIndexKey()).putLong(messageId, historyListModel.getItemList()[0].index ?: 0)
        } else {
            // With an empty page, the view shows either the say-hello prompt or the last known
            // message together with the sayHello flag.
            if (lastStrategyItem == null) {
                view.updateSayHelloMsgShow(historyListModel.sayHello)
            } else {
                view.updateStrategyMsgShow(lastStrategyItem!!, historyListModel.sayHello)
            }
        }
        remainingMsgNum = historyListModel.getRemainingMsgNum()
        // The remaining count is broadcast as a string, so listeners of REMAIN_MSG_TIME must parse
        // it.
        RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
    }

    override fun cancelLoad() { cancelled = true }

    /**
     * Returns false only when the message or gift lacks a required field. A null msg sends nothing
     * but still returns true, and true otherwise means only that the request was issued.
     */
    override fun cancelGift(msg: ChatItem?, girl: GiftModel): Boolean {
        msg?.let { item ->
            if (item.id == null || item.dbAuthorId == null || girl.getName() == null) {
                view.updateCancelGiftStauts(item)
                return false
            }
            // Both the success and the error handler refresh the gift's status in the view, so the
            // view is never left waiting.
            ApiProvider.getApi().cancelGift(
                item.id.toString(),
                item.dbAuthorId,
                girl.getName(),
                item.chatId.toString()
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { handleCancelGiftResponse(item, it) },
                { handleCancelGiftError(item, it) }
            )
        }
        return true
    }

    override fun resumeMatching() { matchStopped = false }
    /**
     * Returns true for any non-zero count, negative ones included, but records a use only when the
     * count is positive. Each use appends authorId once to fe_data, and loadHistory later
     * subtracts the number of those entries from the free allowance.
     */
    override fun consumeFreeChance(): Boolean {
        val result = remainingMsgNum != 0
        if (result && remainingMsgNum > 0) {
            var userChatInfo = CommonConfig.AccountManager.getInstance().getUserChatInfo()
            if (userChatInfo == null) userChatInfo = CommonConfig.AccountManager.getInstance().loadUserChatInfo()
            if (userChatInfo != null) {
                if (userChatInfo.getFe_data() == null) userChatInfo.setFe_data(ArrayList())
                userChatInfo.getFe_data().add(authorId)
                CommonConfig.AccountManager.getInstance().saveUserChatInfo()
            }
        }
        return result
    }

    override fun hasEnoughCoins(): Boolean {
        // Equal amounts count as enough: 10 coins against 10 required returns true.
        return !(CommonConfig.AccountManager.getInstance().getCoins() < CommonConfig.AccountManager.getInstance().getRequiredCoins())
    }

    /**
     * The parameter shadows the authorId field, so the id passed in is used. Errors are dropped
     * silently and only a successful reply reaches the view.
     */
    override fun getWhatsapp(authorId: String) {
        ApiProvider.getWhatsapp(authorId, object : Observer<WhatsAppResponse> {
            override fun onSubscribe(d: Disposable) {}
            override fun onComplete() {}
            override fun onError(e: Throwable) {}
            override fun onNext(whatsAppResponse: WhatsAppResponse) {
                view.updateWhatsapp(whatsAppResponse)
            }
        })
    }

    override fun getSessionTag(): String { return sessionTag }
    /**
     * Sends a quantity of one; the remaining arguments take the defaults that LivePresenter
     * declares for sendGift.
     */
    override fun sendGiftFree(gift: GiftModel) = sendGift(gift, 1)
    override fun setAuthorId(id: String) { authorId = id }
    /**
     * The volatile flag lets only one load be queued on the serial thread at a time;
     * loadHistoryAsync clears it after the load returns.
     */
    override fun startLoadHistory(type: String, notifyNewest: Boolean) {
        if (isSendingTyped) return
        isSendingTyped = true
        ThreadUtil.runOnSerialThread { loadHistoryAsync(type, notifyNewest) }
    }
    override fun updateMatchGirl(girlId: String) { CommonConfig.AccountManager.getInstance().setMatchGirlId(girlId) }
    /**
     * Always answers "accept". The callback gets true on any reply and false on an error, and the
     * subscription joins the view's composite disposable.
     */
    override fun chooseLotteryResult(id: Long, requestId: String, onResult: ((Boolean) -> Unit)?, giftId: String, type: String) {
        ApiProvider.getApi().lotteryChooseResult(authorId, id, "accept", requestId, giftId, type)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { handleLotteryResponse(onResult, it) },
                { handleLotteryError(onResult, it) },
                {},
                { disposable -> addDisposable(disposable) }
            )
    }
    /**
     * Setting cancelled stops startMatchTimer from scheduling another poll, and both timers are
     * disposed so no pending tick fires after release.
     */
    override fun release() { stopMatching(); matchDisposable?.dispose(); cancelled = true; historyDisposable?.dispose() }
    override fun startMatching() {
        DebugLogger.info("test_progress2", "isMatching:$matchInProgress hasStopMatched:$matchStopped")
        // The flag is raised before the request and lowered again in handleMatchResponse or
        // handleMatchError.
        if (matchInProgress || matchStopped) return
        matchInProgress = true
        if (pendingRequests < 1) {
            SensorLogReporter.logMatchXOngoing()
            // limitType and area come from setLimitType and setArea, so both must be set before
            // matching starts.
            ApiProvider.matchUser(limitType, area).subscribe(
                { handleMatchResponse(it) },
                { handleMatchError(it) }
            )
        }
    }

    /**
     * Free send path, chosen by sendText after consumeFreeChance has recorded a use; its reply
     * handler never charges for the message.
     */
    override fun sendMessageToServer(msg: ChatItem) {
        msg.dbAuthorId = authorId
        sentMessages.add(msg)
        view.insertMsg(msg, true)
        ApiProvider.sendMessage(
            msg.content ?: "",
            msg.msgType,
            authorId,
            true,
            VideoChatEntryKeys.getVideoChat()
        ).subscribe(
            { handleSendMsgResponse(msg, it) },
            { printSendMsgError(it) }
        )
    }

    /**
     * Returns false only when a coin-priced gift is unaffordable; otherwise it returns true before
     * the server answers. Coins are deducted locally only after a successful reply, in
     * applyGiftResult.
     */
    override fun sendGift(
        gift: GiftModel,
        quantity: Int,
        tag: Long,
        useCoins: Boolean,
        tag2: String,
        listener: ((Boolean) -> Unit)?,
        tag3: String?
    ): Boolean {
        // For example, a 50-coin gift sent 3 times costs 150; with a balance of 120 and a coin
        // cost type the buy screen opens and nothing is sent. Other cost types skip this check.
        val totalCoins = gift.getCoins() * quantity
        if (CommonConfig.AccountManager.getInstance().getCoins() < totalCoins && gift.costType == CoinKeys.getCoins()) {
            ToastUtils.showToast("No coins")
            view.showBuy()
            return false
        }
        val giftMsg = ChatItem()
        giftMsg.fromId = "-1"
        giftMsg.msgType = "gift"
        giftMsg.sendTime = System.currentTimeMillis()
        giftMsg.dbAuthorId = authorId
        // The quantity is written into the gift before serializing, so the message content carries
        // the count.
        gift.setGiftNum(quantity)
        val gson = CommonConfig.AccountManager.getInstance().getGson()
        // Without a Gson instance the content stays null and an empty string is sent.
        giftMsg.content = gson?.toJson(gift)
        if (gift.giftType == GiftTypeKeys.getLuckyType()) {
            // Lucky gifts go through the lucky-gift endpoint; its errors are ignored, so the
            // caller gets no failure signal.
            ApiProvider.getApi().playLuckyGift(
                gift.getId().toInt(),
                1,
                authorId
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { handleLuckyGiftSuccess(gift, giftMsg, totalCoins, tag, useCoins, tag2, listener, tag3, it) },
                { },
                {},
                {}
            )
        } else {
            ApiProvider.sendMessage(
                giftMsg.content ?: "",
                giftMsg.msgType,
                authorId,
                true,
                VideoChatEntryKeys.getVideoChat()
            ).subscribe(
                { handleSendGiftResponse(giftMsg, gift, totalCoins, tag, useCoins, tag2, listener, tag3, it) },
                { handleSendGiftError(it) }
            )
        }
        return true
    }

    override fun setArea(area: String) { this.area = area }
    /**
     * A null type falls back to "unlimited", the field's initial value.
     */
    override fun setLimitType(type: String?) { limitType = type ?: "unlimited" }
    override fun cancelLoading() { cancelled = true }
    override fun stopMatching() { matchStopped = true }

    /**
     * Clears what a match in progress left behind (its timer, its pending requests and the stop
     * flag) and begins a new one.
     */
    override fun resetMatch() {
        matchDisposable?.dispose()
        matchStopped = false
        matchInProgress = false
        // Zeroing the counter lets the pendingRequests < 1 check in startMatching pass.
        pendingRequests = 0
        startMatching()
    }

    /**
     * roomId is kept; resetRoom clears it separately.
     */
    override fun resetCall() {
        matchBean = null
        callId = ""
    }

    override fun resetRoom() {
        roomId = ""
    }

    override fun setCallId(callId: String) {
        this.callId = callId
    }

    override fun updateRoomId(roomId: String) {
        this.roomId = roomId
    }

    /**
     * matchInProgress is left as it is; matching stays stopped until resumeMatching or resetMatch
     * clears matchStopped.
     */
    override fun endCall() {
        stopMatching()
        matchDisposable?.dispose()
        resetCall()
    }

    /**
     * A girl without an id leaves the chat partner as it is.
     */
    override fun loadGirlInfo(girlId: String?) {
        if (girlId.isNullOrEmpty()) return
        setAuthorId(girlId)
        updateMatchGirl(girlId)
    }

    /**
     * Once the user is in the call's room, the chat with the girl is loaded from its start; leaving
     * the room stops further loads.
     */
    override fun notifyUserInRoom(userType: String, inRoom: Boolean) {
        if (inRoom) {
            cancelled = false
            // Passing true makes loadHistory reset chatId and lastMsgId to 0, so the next page is
            // applied as a full replacement with timeline markers.
            startLoadHistory(userType, true)
        } else {
            cancelLoad()
        }
    }

    /**
     * An announcement for the open chat updates [chatId] and refetches it; any other chat only
     * has its counters updated, as onRemoteUpdate does.
     */
    override fun fetchMsg(anotherId: String?, chatId: Int?, hideMsgWindow: Boolean?) {
        // Only a positive id for the open partner replaces chatId; null, zero or another partner's
        // id leaves it as it is.
        if (anotherId == authorId && chatId != null && chatId > 0) {
            this.chatId = chatId
        }
        onRemoteUpdate(anotherId, null, hideMsgWindow)
    }

    /**
     * The chat is deleted on the server and then from the device; the shown list is emptied.
     */
    override fun clearHistory() {
        // The partner is captured now so the local delete targets the chat that was open when
        // clearing began, even if authorId changes before the reply.
        val partner = authorId
        ApiProvider.getApi().clearChatHistory(chatId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 0) {
                    loadedMessages.clear()
                    cachedMessages.clear()
                    // The fetch offset starts again at 0 after clearing.
                    messageCount = 0
                    // The delete runs on the same serial thread as loadHistory, so it cannot
                    // interleave with a local read.
                    ThreadUtil.runOnSerialThread {
                        chatItemDao.queryBuilder().where(ChatItemDao.Properties.DbAuthorId.eq(partner))
                            .buildDelete().executeDeleteWithoutDetachingEntities()
                    }
                    view.clearList()
                } else {
                    // On a non-zero code the list and the stored rows stay, and only the server's
                    // message is shown.
                    response.msg?.let { ToastUtils.showToast(it) }
                }
            }, { it.printStackTrace() }, {}, { addDisposable(it) })
    }

    override fun sendText(text: String) {
        val item = ChatItem()
        item.msgType = "text"
        item.fromId = ChannelInfo.getUserId()
        item.sendTime = System.currentTimeMillis()
        val contentModel = ChatContentModel()
        contentModel.type = "text"
        contentModel.text = text
        item.contentModel = contentModel
        item.content = CommonConfig.AccountManager.getInstance().getGson()?.toJson(contentModel)
        // A free chance is recorded before the send is confirmed, and a failed send does not give
        // it back.
        if (consumeFreeChance()) sendMessageToServer(item) else sendTextMessage(item)
    }

    /**
     * A count of zero or below gives the used-up text.
     */
    override fun getNoCoinTip(): String =
        if (remainingMsgNum > 0) "You have $remainingMsgNum free messages left. Recharge to keep chatting."
        else "Your free messages are used up. Recharge to keep chatting with her."

    override fun logSkipVideo(type: String, source: String?) {
        val properties = JSONObject()
        // Any exception from building or reporting the event is printed and the click goes
        // unreported.
        try {
            properties.put(LogKeys.typeKey(), type)
            properties.put(LogKeys.actionKey(), "SKIP")
            properties.put("author_id_str", authorId)
            properties.put("page_url", source ?: UserSession.currentPage())
            UiLogHandler.getInstance().reportClick(properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Written on the serial thread and read by callers on other threads, hence volatile.
     */
    @Volatile private var isSendingTyped = false
    /**
     * True when the newest id from the server is below the previously stored lastMsgId; it is
     * passed to every view insert.
     */
    private var hasNewerMessages = false
    /**
     * While true, startMatchTimer schedules no further history poll.
     */
    private var cancelled = false
    /**
     * Cleared after the first incremental insert; both branches make the same view call.
     */
    private var firstLoad = true
    override var matchBean: VideoCallBean? = null
    private var matchDisposable: Disposable? = null
    private var matchStopped = false
    private var matchInProgress = false
    /**
     * Newest message known for this chat, shown by updateStrategyMsgShow and used for the
     * latest-content translation.
     */
    private var lastStrategyItem: ChatItem? = null
    /**
     * Offset passed to getChatHistory; it grows by the number of messages kept from each page and
     * is reset by clearHistory.
     */
    private var messageCount = 0
    private var chatId = 0
    /**
     * Zero means the next page is applied as a full replacement in appendMessages.
     */
    private var lastMsgId = 0L
    private var historyDisposable: Disposable? = null
    /**
     * Free messages left for this partner; loadHistory can make it negative when fe_data holds
     * more entries than the allowance.
     */
    private var remainingMsgNum = 0
    /**
     * Send time in milliseconds of the last timeline marker; it starts at 0, so the first message
     * of a replacement always gets a marker.
     */
    private var lastTimelineTime = 0L
    private var limitType = "unlimited"
    override val girls = ArrayList<Girl>()

    override var giftListResponse: GiftListResponse? = null
    /**
     * Overwritten from the account settings in scheduleMatchRetry before any timer uses it.
     */
    private var matchTimeoutSeconds = 3L
    private var callId = ""
    private var roomId = ""
    private var area = ""
    private var authorId = ""
    private val logTag = "chatDetail"
    /**
     * Obtained once at construction from the shared DAO session.
     */
    private val chatItemDao: ChatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    /**
     * Every stored, non-excluded message for the partner, refilled by each loadHistory.
     */
    private val cachedMessages = ArrayList<ChatItem>()
    /**
     * Gaps in milliseconds: one hour, one minute and five minutes.
     */
    private val timelineGapLong = 60L * 60 * 1000
    private val timelineGapShort = 60L * 1000
    private val timelineGapMid = 5L * 60 * 1000
    private var sessionTag = ""
    /**
     * Messages currently shown; appendMessages drops new items equal to these, and loadHistory
     * replaces the list with a new instance.
     */
    private var loadedMessages = ArrayList<ChatItem>()
    private val sentMessages = ArrayList<ChatItem>()

    init {
        // The view gets its presenter here, so it can call back as soon as construction ends.
        view.presenter = this
        if (CommonConfig.AccountManager.getInstance().getUserChatInfo() == null) {
            CommonConfig.AccountManager.getInstance().loadUserChatInfo()
        }
    }

    /**
     * A Girl is added on every match, so the same girl matched twice appears twice; missing
     * strings become empty.
     */
    private fun cacheGirl(videoCallBean: VideoCallBean) {
        val girl = Girl(videoCallBean.getGirlId(), videoCallBean.getNickname() ?: "")
        girl.avatarList = videoCallBean.getAvatarList()
        girl.avatar = videoCallBean.getAvatar() ?: ""
        girl.age = videoCallBean.getAge()
        girl.locale = videoCallBean.getLocale() ?: ""
        girl.type = videoCallBean.getUserType() ?: ""
        girl.gender = videoCallBean.getGender() ?: ""
        girls.add(girl)
    }

    private fun handleCancelGiftResponse(msg: ChatItem, response: CommonResponse) {
        if (response.getCode() == 0) {
            // A successful cancel stores the message with the new status; a failure only refreshes
            // the view and shows the server's message.
            msg.sendStatus = IntModeCodes.getCodeFour()
            view.updateCancelGiftStauts(msg)
            ThreadUtil.runOnSerialThread { chatItemDao.insertOrReplace(msg) }
        } else {
            view.updateCancelGiftStauts(msg)
            response.getMsg()?.let { ToastUtils.showToast(it) }
        }
    }

    private fun handleCancelGiftError(msg: ChatItem, throwable: Throwable) {
        view.updateCancelGiftStauts(msg)
    }

    /**
     * The counter is lowered first, whatever the outcome. A reply that arrives after stopMatching
     * is discarded.
     */
    private fun handleMatchResponse(videoCallBean: MatchUserRespModel) {
        pendingRequests--
        if (matchStopped) {
            matchInProgress = false
            return
        }
        if (videoCallBean.getData() != null) {
            videoCallBean.getData()?.let {
                if (matchStopped) {
                    matchInProgress = false
                    return
                }
                // A match stops further matching, and disposing the timer drops any pending retry.
                matchStopped = true
                matchDisposable?.dispose()
                CommonConfig.AccountManager.getInstance().onMatched()
                view.addMatchCountedTime()
                matchBean = it
                if (matchBean!!.getRemainTimes() > 0) {
                    view.showRemainTimes(matchBean!!.getRemainTimes())
                } else {
                    view.hideRemainTimes()
                }
                // A girl id of "-1" brings up the free-finish tip and stores the next free-chance
                // time instead of opening a match.
                if ("-1" == it.getGirlId()) {
                    view.openFreeFinishTipPop()
                    matchInProgress = false
                    CommonConfig.AccountManager.getInstance().setNextVcFreeChanceTime(matchBean!!.nextVcFreeChanceTime)
                    return
                }
                // authorId switches to the matched girl, so later sends and history fetches go to
                // her.
                authorId = it.getGirlId()
                view.setData(it)
                updateMatchGirl(it.getGirlId())
                view.showLoading2(matchBean!!)
                ToastUtils.showIfDebug("match:" + matchBean!!.getNickname())
                cacheGirl(it)
                view.showMatchResult(it)
            }
            matchInProgress = false
        } else {
            matchInProgress = false
            // An empty reply schedules another attempt through the retry timer.
            scheduleMatchRetry()
        }
    }

    private fun handleMatchError(throwable: Throwable) {
        pendingRequests--
        matchInProgress = false
        scheduleMatchRetry()
    }

    fun sendConsumeLog() {
        // Uses the current chatId and authorId, so it charges the conversation open at the moment
        // of the call.
        CommonConfig.AccountManager.getInstance().chargeMessage(chatId, authorId, EventKeys.getMessage(), view.getConsumeLogModel())
    }

    fun fetchHistory() {
        // Requests 20 messages from offset messageCount after lastMsgId. On an error nothing
        // reschedules the poll, because only the success handler calls startMatchTimer.
        ApiProvider.getChatHistory(messageCount, 20, chatId, lastMsgId, authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleHistoryResponse(it) },
                { printHistoryError(it) }
            )
    }

    /**
     * A null item clears the field without updating the view.
     */
    private fun setLastStrategyItem(chatItem: ChatItem?, isSendHello: Boolean?) {
        lastStrategyItem = chatItem
        if (chatItem != null) {
            view.updateStrategyMsgShow(chatItem, isSendHello)
        }
    }

    private fun getOtherUserId(chatItem: ChatItem?): String {
        return if (chatItem != null) {
            // The !! operators throw NullPointerException when the needed id is missing; a null
            // item gives "".
            if (chatItem.fromId == ChannelInfo.getUserId()) chatItem.toId!! else chatItem.fromId!!
        } else ""
    }

    /**
     * With a non-zero lastMsgId the page is merged into the shown list; with zero it replaces the
     * list. The local variable is only a copy of lastMsgId.
     */
    @Synchronized
    private fun appendMessages(messageList: ArrayList<ChatItem>) {
        var removeSelfMsg = true
        var iterator = messageList.iterator()
        var otherUserId = lastMsgId
        if (otherUserId != 0L) {
            while (iterator.hasNext()) {
                val chatItem = iterator.next()
                // The user's own non-tips messages are dropped; the view shows them and the send
                // handlers store them when they are sent.
                if (chatItem.fromId == ChannelInfo.getUserId() && chatItem.msgType != "tips") {
                    iterator.remove()
                } else {
                    chatItem.dbAuthorId = authorId
                    chatItemDao.insertOrReplace(chatItem)
                }
            }
            // Removes items equal to ones already shown, then reverses the page before it is
            // inserted.
            messageList.removeAll(loadedMessages)
            messageList.reverse()
            messageCount += messageList.size
            if (messageList.size > 0) {
                loadedMessages.addAll(messageList)
                if (firstLoad) {
                    firstLoad = false
                    view.insertLatestMsg(messageList, hasNewerMessages)
                } else {
                    view.insertLatestMsg(messageList, hasNewerMessages)
                }
            }
            if (messageList.size <= 0) {
                removeSelfMsg = false
            }
            // Set to true when any message was kept and to false otherwise.
            hasMoreMessages = removeSelfMsg
        } else {
            // In the replacement path, every item is stored, including the user's own.
            messageList.reverse()
            val iterator1 = messageList.iterator()
            while (iterator1.hasNext()) {
                val chatItem2 = iterator1.next()
                chatItem2.dbAuthorId = authorId
                chatItemDao.insertOrReplace(chatItem2)
            }
            messageCount += messageList.size
            if (messageList.size > 0) {
                val timelineIndices = ArrayList<ChatItem>()
                System.currentTimeMillis()
                // A timeline marker goes before each message sent long enough after the previous marker
                for (messageItem in messageList.indices) {
                    val messageTime = messageList[messageItem].sendTime
                    // All three branches add the same marker, so in effect a marker goes in
                    // whenever the gap exceeds one minute. With a marker at 10:00:00, a message at
                    // 10:00:50 gets none; one at 10:02:00 is 120 s later, so it gets a marker and
                    // the marker time moves to 10:02:00.
                    if (messageTime - lastTimelineTime >= timelineGapLong) {
                        val timelineMessage = ChatItem()
                        timelineMessage.msgType = "timeline"
                        // The marker's content is the send time as a decimal string.
                        timelineMessage.content = "" + messageTime
                        timelineIndices.add(timelineMessage)
                        lastTimelineTime = messageList[messageItem].sendTime
                    } else if (messageTime - lastTimelineTime > timelineGapMid) {
                        val timelineMessage = ChatItem()
                        timelineMessage.msgType = "timeline"
                        timelineMessage.content = "" + messageTime
                        timelineIndices.add(timelineMessage)
                        lastTimelineTime = messageList[messageItem].sendTime
                    } else if (messageTime - lastTimelineTime > timelineGapShort) {
                        val timelineMessage = ChatItem()
                        timelineMessage.msgType = "timeline"
                        timelineMessage.content = "" + messageTime
                        timelineIndices.add(timelineMessage)
                        lastTimelineTime = messageList[messageItem].sendTime
                    }
                    timelineIndices.add(messageList[messageItem])
                    loadedMessages.add(messageList[messageItem])
                }
                // The list sent to the view holds the markers and the messages interleaved, and it
                // replaces what the view showed before.
                view.replaceMsg(timelineIndices, hasNewerMessages)
            }
            if (messageList.size <= 0) {
                removeSelfMsg = false
            }
            hasMoreMessages = removeSelfMsg
        }
    }

    private fun loadHistoryAsync(reason: String, loadFromStart: Boolean) {
        loadHistory(reason, loadFromStart)
        // Cleared only after loadHistory has returned, so a new load can be queued only then.
        isSendingTyped = false
    }

    @Synchronized
    private fun handleHistoryResponse(response: HistoryListModel) {
        // Lowering the counter first lets startMatchTimer schedule the next poll, which keeps the
        // loop going.
        historyRequests--
        startMatchTimer()
        val serverIndex = response.getIndex()
        MmkvPreferences.getOrCreate(PrefKeys.getMsgIndexKey()).putInt(authorId, serverIndex)
        if (response.getItemList().size > 0) {
            val messageId = getOtherUserId(response.getItemList()[0])
            val lastMsgId = lastMsgId
            if (messageId == authorId) {
                chatId = response.getItemList()[0].chatId
                CommonConfig.AccountManager.getInstance().setCurrentChatId(chatId)
                this.lastMsgId = response.getItemList()[0].id
                hasNewerMessages = this.lastMsgId < lastMsgId
                setLastStrategyItem(response.getItemList()[0], response.sayHello)
                appendMessages(ArrayList(response.getItemList()))
            } else {
                for (item in ArrayList(response.getItemList())) {
                    item.dbAuthorId = messageId
                    // For another partner, own messages are stored only if they are tips or of the
                    // kept-self type.
                    if (item.fromId != ChannelInfo.getUserId() || item.msgType == "tips" || item.msgType == MsgType.getKeptSelfType()) {
                        chatItemDao.insertOrReplace(item)
                    }
                }
            }
            MmkvPreferences.getOrCreate(PrefKeys.getLastMsgIdKey()).putLong(messageId, response.getItemList()[0].id)
        } else {
            if (lastStrategyItem == null) {
                view.updateSayHelloMsgShow(response.sayHello)
            } else {
                view.updateStrategyMsgShow(lastStrategyItem!!, response.sayHello)
            }
        }
        remainingMsgNum = response.getRemainingMsgNum()
        RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
        response.getLatestContent()?.let {
            lastStrategyItem?.let { strategyItem ->
                if (strategyItem.msgType == "text") {
                    if (strategyItem.content != null && strategyItem.content.isNotEmpty()) {
                        try {
                            // A missing Gson instance throws here and is caught below like a parse
                            // failure.
                            val gson = CommonConfig.AccountManager.getInstance().getGson()!!
                            val chatContentModel = gson.fromJson(strategyItem.content, ChatContentModel::class.java)
                            if (strategyItem.translateStr == null || strategyItem.translateStr.isEmpty()) {
                                if (chatContentModel.getTranslateStr() != null && chatContentModel.getTranslateStr().isNotEmpty()) {
                                    strategyItem.translateStr = chatContentModel.getTranslateStr()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DebugLogger.errorWithThrowable("msg_error", strategyItem.content, e)
                        }
                    }
                    // For a text item, its translation is copied to the latest content even when
                    // it is null.
                    it.setTranslateStr(strategyItem.translateStr)
                }
            }
            // The conversation's latest message is kept as a content model: its kind, text and
            // translation.
            val latest = ChatContentModel()
            latest.type = it.type
            latest.text = it.content
            latest.translateStr = it.translateStr
            CommonConfig.AccountManager.getInstance().updateLatestContent(latest, false)
        }
    }

    private fun printHistoryError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun startMatchTimer() {
        // Schedules one fetchHistory after the poll delay if no more than one poll is counted and
        // loading was not cancelled. A configured 0 gives 5 seconds.
        if (historyRequests <= 1 && !cancelled) {
            var pollFuncTime = CommonConfig.AccountManager.getInstance().getHistoryPollSeconds()
            if (pollFuncTime <= 0) pollFuncTime = 5
            historyRequests++
            historyDisposable?.dispose()
            // No scheduler is given, so the tick and fetchHistory run on RxJava's computation
            // scheduler; subscribeOn does not move interval emissions.
            historyDisposable = Observable.intervalRange(0, 1, pollFuncTime.toLong(), 100L, TimeUnit.SECONDS)
                .map { fetchHistory() }
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { }
        }
    }

    /**
     * Runs on the serial thread through loadHistoryAsync. It reads the local rows, shows the
     * recent ones, then on the main thread sets the free count and starts the poll.
     */
    @Synchronized
    private fun loadHistory(reason: String, loadFromStart: Boolean) {
        var chatItem: ChatItem
        var index1: Long
        var authorIdsFollowed: Int
        var userChatInfo: UserChatInfo? = CommonConfig.AccountManager.getInstance().getUserChatInfo()
        if (userChatInfo == null) userChatInfo = CommonConfig.AccountManager.getInstance().loadUserChatInfo()
        if (loadFromStart) {
            chatId = 0
            lastMsgId = 0L
        }
        // For example, at 12:00 with 30 cache minutes the cutoff is 11:30; older rows stay in
        // cachedMessages but are not shown.
        val cutoffTime = System.currentTimeMillis() - CommonConfig.AccountManager.getInstance().getHistoryCacheMinutes() * 60 * 1000L
        // Rows with send status code two are excluded, and ascending id makes the last row the
        // newest stored one.
        val chatItems = chatItemDao.queryBuilder()
            .where(ChatItemDao.Properties.DbAuthorId.eq(authorId), ChatItemDao.Properties.SendStatus.notEq(IntModeCodes.getCodeTwo()))
            .orderAsc(ChatItemDao.Properties.Id)
            .build()
        cachedMessages.clear()
        val messageList = ArrayList(chatItems.list())
        cachedMessages.addAll(messageList)
        if (messageList.size > 0) {
            chatItem = messageList[messageList.size - 1]
            chatId = chatItem.chatId
            CommonConfig.AccountManager.getInstance().setCurrentChatId(chatId)
            lastMsgId = MmkvPreferences.getOrCreate(PrefKeys.getLastMsgIdKey()).getLong(authorId, 0)
            // The stored MMKV value wins; only when it is missing (0) does the newest local id
            // stand in.
            if (lastMsgId == 0L) lastMsgId = chatItem.id
            setLastStrategyItem(chatItem, false)
            index1 = chatItem.index ?: 0
            MmkvPreferences.getOrCreate(PrefKeys.getMsgIndexKey()).putLong(authorId, index1)
        }
        // A new list each load means appendMessages checks for duplicates only against this load's
        // shown messages.
        loadedMessages = ArrayList()
        authorIdsFollowed = 0
        while (authorIdsFollowed < cachedMessages.size) {
            if (cachedMessages[authorIdsFollowed].sendTime >= cutoffTime) loadedMessages.add(cachedMessages[authorIdsFollowed])
            authorIdsFollowed++
        }
        DebugLogger.debug("test_progress", "loadHistory: " + loadedMessages.size)
        ThreadUtil.runOnMainThread {
            if (loadedMessages.isNotEmpty()) {
                view.insertList(loadedMessages)
            } else {
                view.clearList()
            }
            // For example, an allowance of 5 with authorId twice in fe_data leaves 3; without chat
            // info the count keeps its previous value.
            userChatInfo?.let {
                DebugLogger.error("---", "authorId=$authorId")
                if (it.getFe_data() == null) {
                    remainingMsgNum = CommonConfig.AccountManager.getInstance().getFreeMsgNum()
                } else if (!it.getFe_data().contains(authorId)) {
                    remainingMsgNum = CommonConfig.AccountManager.getInstance().getFreeMsgNum()
                } else {
                    remainingMsgNum = CommonConfig.AccountManager.getInstance().getFreeMsgNum() - it.getFe_data().count { id -> id == authorId }
                }
            }
            DebugLogger.debug(logTag, "loadHistory1: hasFreeTime" + remainingMsgNum)
            cancelled = false
            startMatchTimer()
            // An immediate fetch goes out alongside the timer, and the timer's fetch follows after
            // the poll delay.
            fetchHistory()
        }
    }

    private fun handleLuckyGiftSuccess(
        gift: GiftModel,
        msg: ChatItem,
        totalPrice: Int,
        duration: Long,
        lotteryWinner: Boolean,
        function: String,
        function1: ((Boolean) -> Unit)?,
        function2: String?,
        sendModel: LuckyGiftPlay
    ) {
        // The message is applied only when the reply carries one, but the lamp event is logged
        // either way.
        sendModel.getMessageBean()?.let {
            applyGiftResult(msg, it, gift, totalPrice, duration, lotteryWinner, function, function1, function2)
        }
        SensorLogReporter.logTurnOnLamp(
            OpenKeys.getOpen1(),
            gift.getName(),
            sendModel.getLuckyOrderCount() ?: 0,
            gift.getCoins(),
            UserSession.getCurrentSource()
        )
    }

    private fun handleSendGiftResponse(
        msg: ChatItem,
        gift: GiftModel,
        totalPrice: Int,
        tag: Long,
        useCoins: Boolean,
        tag2: String,
        listener: ((Boolean) -> Unit)?,
        tag3: String?,
        sendModel: SendModel
    ) {
        // Only a zero code with data is applied; other codes are dropped without a message.
        if (sendModel.getCode() == 0) {
            sendModel.getData()?.let {
                applyGiftResult(msg, it, gift, totalPrice, tag, useCoins, tag2, listener, tag3)
            }
        }
    }

    private fun handleSendGiftError(throwable: Throwable) {
        ToastUtils.showToast("Send gift failed")
        throwable.printStackTrace()
    }

    private fun applyGiftResult(
        msg: ChatItem,
        sentMsg: ChatItem,
        gift: GiftModel,
        totalPrice: Int,
        tag: Long,
        useCoins: Boolean,
        tag2: String,
        listener: ((Boolean) -> Unit)?,
        tag3: String?
    ) {
        val gson = CommonConfig.AccountManager.getInstance().getGson()!!
        // The server's stored content is parsed back into a gift to pick up realLuckyGiftIds.
        val sendGift = gson.fromJson(sentMsg.content, GiftModel::class.java)
        gift.realLuckyGiftIds = sendGift.realLuckyGiftIds
        
        // Coins are deducted locally only for coin-priced gifts, and the new balance is broadcast
        // on UPDATE_TASK.
        if (gift.costType == CoinKeys.getCoins()) {
            CommonConfig.AccountManager.getInstance().deductCoins(totalPrice)
            RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().getCoins().toString())
            
            val consumeLogModel = view.getConsumeLogModel()
            consumeLogModel.num = totalPrice
            consumeLogModel.source_channel = EventKeys.getGift()
            consumeLogModel.gift_name = gift.getName() ?: ""
            if (gift.giftSource == GiftSource.skill) {
                consumeLogModel.giftSendEntranceType = GiftKeys.getSkillGift()
            }
            SensorLogReporter.reportConsume(consumeLogModel)
        }
        
        // The local message takes the server's id and content before it is shown, and the server's
        // item is what gets stored.
        msg.id = sentMsg.id
        sentMsg.dbAuthorId = authorId
        msg.content = sentMsg.content
        view.insertMsg(msg, true)
        
        ThreadUtil.runOnSerialThread { chatItemDao.insertOrReplace(sentMsg) }
        MmkvPreferences.getOrCreate(PrefKeys.getMsgIndexKey()).putLong(authorId, sentMsg.index)
        setLastStrategyItem(sentMsg, false)
        
        chatId = sentMsg.chatId
        CommonConfig.AccountManager.getInstance().setCurrentChatId(chatId)
        // The timeline clock moves to the gift's send time, so the next replacement page measures
        // its marker gaps from there.
        lastTimelineTime = sentMsg.sendTime
        
        view.showGiftAnimation(gift)
        
        // When useCoins is true, the lottery result is accepted with tag and tag2 as the id and
        // request id.
        if (useCoins) {
            chooseLotteryResult(tag, tag2, listener, gift.getId().toString(), tag3 ?: "")
        }
    }

    /**
     * Free-path reply: no consume log is sent, and the count drops only while it is positive.
     */
    private fun handleSendMsgResponse(msg: ChatItem, response: SendModel) {
        if (response.getCode() == 0) {
            val messageId = getOtherUserId(response.getData())
            response.getData().dbAuthorId = messageId
            DebugLogger.info(logTag, "send msg id:" + response.getData().id)
            msg.id = response.getData().id
            ThreadUtil.runOnSerialThread { chatItemDao.insertOrReplace(response.getData()) }
            MmkvPreferences.getOrCreate(PrefKeys.getMsgIndexKey()).putLong(messageId, response.getData().index ?: 0)
            // chatId and the strategy item change only when the reply belongs to the open partner.
            if (messageId == authorId) {
                setLastStrategyItem(response.getData(), false)
                chatId = response.getData().chatId
                CommonConfig.AccountManager.getInstance().setCurrentChatId(chatId)
            }
            if (remainingMsgNum > 0) {
                remainingMsgNum--
                RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
            }
        }
    }

    private fun printSendMsgError(throwable: Throwable) {
        ToastUtils.showToast("Send failed")
        throwable.printStackTrace()
    }

    /**
     * Paid-path reply: the message is charged when chat is not unlimited and no free messages
     * remain.
     */
    private fun handleSendResponse(msg: ChatItem, response: SendModel) {
        if (response.getCode() == 0) {
            val messageId = getOtherUserId(response.getData())
            response.getData().dbAuthorId = messageId
            DebugLogger.info(logTag, "send msg id:" + response.getData().id)
            msg.id = response.getData().id
            ThreadUtil.runOnSerialThread { chatItemDao.insertOrReplace(response.getData()) }
            // For example, with a count of exactly 0 and limited chat, sendConsumeLog reports the
            // message; a positive count is lowered by one instead.
            if (!CommonConfig.AccountManager.getInstance().isChatUnlimited() && remainingMsgNum == 0) {
                sendConsumeLog()
            }
            if (remainingMsgNum > 0) {
                remainingMsgNum--
                RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
            }
            MmkvPreferences.getOrCreate(PrefKeys.getMsgIndexKey()).putLong(messageId, response.getData().index ?: 0)
            if (messageId == authorId) {
                setLastStrategyItem(response.getData(), false)
                chatId = response.getData().chatId
                CommonConfig.AccountManager.getInstance().setCurrentChatId(chatId)
            }
        }
    }

    private fun printSendError(throwable: Throwable) {
        ToastUtils.showToast("Send failed")
        throwable.printStackTrace()
    }

    private fun handleLotteryResponse(onResult: ((Boolean) -> Unit)?, response: CommonResponse) {
        // Any reply counts as success; its body is not inspected.
        onResult?.invoke(true)
    }

    private fun handleLotteryError(onResult: ((Boolean) -> Unit)?, throwable: Throwable) {
        onResult?.invoke(false)
        throwable.printStackTrace()
    }

    /**
     * Raised in scheduleMatchRetry and lowered by both match handlers; it can go below zero.
     */
    private var pendingRequests = 0
    /**
     * Raised when a poll is scheduled and lowered when a history reply arrives.
     */
    private var historyRequests = 0
    private var hasMoreMessages = false

    // Keeps the subscription in the view's composite disposable
    private fun addDisposable(disposable: Disposable?) {
        disposable?.let {
            // When the view has no composite disposable, the subscription is not tracked.
            view.getmCompositeDisposable()?.add(it)
        }
    }
}
