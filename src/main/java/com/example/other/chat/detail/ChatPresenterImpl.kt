/*
 * Drives one chat screen with a single author by building a displayed message list from the local
 * GreenDao store and then paging newer messages from the backend. It also sends text, media and
 * gift messages and stores the rows the backend returns. loadHistoryLater runs loadLocalHistory on
 * the serial thread, and that method shows the local rows and then calls fetchHistory on the main
 * thread, whose pages showMessages merges into displayList. The methods share several fields:
 * lastStrategyItem (the newest known message), lastMsgId, chatId (copied into CommonConfig each
 * time it changes), lastTimelineTime (when to insert "timeline" separator rows) and
 * remainingMsgNum (the free-message count that decides charging). Most database writes are queued
 * on ThreadUtil's serial thread, while view calls happen on the main thread.
 */
package com.example.other.chat.detail

import app.analytics.GiftKeys
import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.ContentResolver
import android.os.Debug
import android.text.Html
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.Md5Hash
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.TranslateUtils
import com.example.config.ChannelInfo
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.MsgList
import com.example.config.model.VideoListModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.CpNicknameBean
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateCacheModelDao
import com.example.config.model.util.GreenDaoManager
import com.example.config.net.api.Api
import com.hwangjr.rxbus.RxBus
import app.constants.CoinKeys
import app.constants.EventKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.GreetingKeys
import app.constants.IntModeCodes
import app.constants.MsgType
import app.constants.OpenKeys
import app.constants.PrefKeys
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.network.ApiProvider
import org.json.JSONObject
import java.util.ArrayList

/**
 * Presenter for the chat with the author whose id is authorId. authorNickName and authorAvator are
 * plain constructor parameters and are not kept as fields. chatId starts as the caller's value and
 * is then overwritten with the chat id of each message loaded, returned by the backend or set
 * through setChatIdFromStr.
 */
class ChatPresenterImpl(
    private val repository: ChatSingleton,
    private var view: ChatDetailView,
    private val authorId: String,
    authorNickName: String,
    authorAvator: String,
    private var chatId: Int
) : ChatPresenter {
    /**
     * Author profile set by setGirl, which loadAuthorInfo also calls. showActiveTime reads its
     * activePeriod and reportPageView reads its locale.
     */
    private var girl: Girl? = null
    /**
     * Profile set only by setAuthor. syncLatestMsgToList copies its fields into the message-list
     * row and leaves them null when it is unset.
     */
    private var author: Girl? = null
    /**
     * Newest known message, replaced through updateStrategyMsg. insertLocalMsg derives the next
     * local id, index and chat id from it, and syncLatestMsgToList builds the list row from it.
     */
    private var lastStrategyItem: ChatItem?=null
    /**
     * Offset passed to getChatHistory. showMessages raises it by the number of rows it actually
     * adds after dropping duplicates and own messages.
     */
    private var loadedCount=0
    /**
     * Id of the newest message the backend reported for this author, saved per author under
     * HISTORY_LAST_MSG_ID and sent with every history request.
     */
    private var lastMsgId = 0L
    /**
     * Free-message count. Zero means each send is charged when the user is not VIP, a positive
     * value goes down by one per successful send, and loadLocalHistory and each history result
     * overwrite it.
     */
    private var remainingMsgNum=0
    /**
     * Send time, in milliseconds, of the last separator row. A new separator is inserted before a
     * message once the gap from this value passes the thresholds below.
     */
    private var lastTimelineTime = 0L
    private val tag = "chatDetail"
    private val chatItemDao: ChatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    private val tdao = GreenDaoManager.getInstance().getmDaoSession().translateCacheModelDao
    /**
     * Every locally stored row for this author, reloaded by loadLocalHistory and emptied by
     * clearChatHistory.
     */
    private var allMsgs = ArrayList<ChatItem>()
    /**
     * One hour, one minute and five minutes in milliseconds: 3,600,000, 60,000 and 300,000.
     */
    private val hour = 1000 * 60 * 60L
    private val minute = 1000 * 60L
    private val fiveMinutes = 1000 * 60 * 5L
    /**
     * Starts false and changes only in toggleTranslate. fetchHistory uses it to choose between
     * translateAndShow and showMessages.
     */
    private var translateSwitchOn = false
    /**
     * Set by loadLocalHistory from who sent the oldest stored message: "send_message" when the
     * current user did, "reply_message" otherwise.
     */
    private var messageType: String = "send_message"

    /**
     * Reads the chat info only to show a debug toast with the switch state, which is still false
     * at this point.
     */
    init {
        val userChatInfo = CommonConfig.getInstance().userChatInfo ?: CommonConfig.getInstance().defaultChatInfo
        if (userChatInfo != null) {
            ToastUtils.showIfDebug("translate :" + translateSwitchOn)
        }
    }

    @Volatile
    private var isHistoryLoadInProgress = false
    /**
     * Rows already handed to the view. loadLocalHistory fills it together with its separator rows,
     * and showMessages appends only message rows. showMessages compares new pages against it with
     * removeAll, so ChatItem equality decides what counts as a duplicate.
     */
    private var displayList = ArrayList<ChatItem>()
    /**
     * Stays true until the first call of showMessages, which uses it to choose between merging and
     * replacing.
     */
    private var firstLoad = true
    private var hasMoreMsg = false
    // messages inserted on this screen
    private val pendingMsgs = ArrayList<ChatItem>()
    private var cpNicknameBean: CpNicknameBean?=null
    private var avatarFrameOutfitId: Int? = null
    /**
     * The stored value is read back in syncLatestMsgToList, which sends -1 when it is null.
     */
    override fun setAvatarFrameOutfitId(value: Int?) {
        avatarFrameOutfitId = value
    }

    /**
     * Counts calls of setPendingRefresh(true). It is never reset in this class, so from the sixth
     * such call on the flag is no longer changed.
     */
    private var retryCount: Int = 0
    /**
     * Runs on the serial thread through loadHistoryLater. It reads all stored rows for authorId in
     * ascending id order and keeps those sent within the last 15 days, inserting separator rows
     * between them. It then takes the newest stored row as the latest message, shows the list on
     * the main thread, works out the free-message count and finally starts fetchHistory there.
     */
    private fun loadLocalHistory(mockauthors: String) {
        val userChatInfo = CommonConfig.getInstance().userChatInfo ?: CommonConfig.getInstance().defaultChatInfo
        // 15 × 24 × 3600 × 1000 = 1,296,000,000 ms, which is 15 days. The product still fits in an
        // Int before it is subtracted from the Long time.
        var timeFilter = System.currentTimeMillis() - 15 * 24 * 3600 * 1000
        var allMsgsQuery = chatItemDao.queryBuilder()
            .where(ChatItemDao.Properties.DbAuthorId.eq(authorId))
            .orderAsc(ChatItemDao.Properties.Id).build()
        // The query result is copied into an ArrayList so that allMsgs and the later indexing work
        // on a plain list.
        val localMsgs = ArrayList<ChatItem>(allMsgsQuery.list())


        AppLogger.debug(tag, "authorId:" + authorId + ",size:" + localMsgs.size)
        this.allMsgs.clear()
        this.allMsgs.addAll(localMsgs)
        // A new list object is assigned instead of clearing the old one, so a list already given
        // to the view is not emptied here.
        displayList = ArrayList()

        val currentTime = System.currentTimeMillis()
        for (i in 0 until allMsgs.size) {
            if (allMsgs[i].sendTime >= timeFilter) {
                // Index 0 is the oldest stored row. It gets a leading separator and sets
                // messageType only if it lies inside the 15-day window. Otherwise the first kept
                // row gets its separator from the next check, because lastTimelineTime is still
                // far in the past.
                if (i == 0) {
                    val tempItem = ChatItem()
                    tempItem.msgType = "timeline"
                    tempItem.content = allMsgs[i].sendTime.toString()
                    displayList.add(tempItem)
                    lastTimelineTime = allMsgs[i].sendTime
                    if (allMsgs[i].fromId == ChannelInfo.userId) {
                        messageType = "send_message"
                    } else {
                        messageType = "reply_message"
                    }
                }
                // All three branches add the same kind of separator, so in effect a row gets one
                // whenever it comes more than a minute after the last separator. For example, with
                // a separator at 10:00:00, a row at 10:00:50 gets none, but a row at 10:01:30 gets
                // one, and the base time moves to 10:01:30.
                if (allMsgs[i].sendTime - lastTimelineTime > hour) {
                    val tempItem = ChatItem()
                    tempItem.msgType = "timeline"
                    tempItem.content = allMsgs[i].sendTime.toString()
                    displayList.add(tempItem)
                    lastTimelineTime = allMsgs[i].sendTime
                } else if (allMsgs[i].sendTime - lastTimelineTime > fiveMinutes) {
                    val tempItem = ChatItem()
                    tempItem.msgType = "timeline"
                    tempItem.content = allMsgs[i].sendTime.toString()
                    displayList.add(tempItem)
                    lastTimelineTime = allMsgs[i].sendTime
                } else if (allMsgs[i].sendTime - lastTimelineTime > minute) {
                    val tempItem = ChatItem()
                    tempItem.msgType = "timeline"
                    tempItem.content = allMsgs[i].sendTime.toString()
                    displayList.add(tempItem)
                    lastTimelineTime = allMsgs[i].sendTime
                }
                displayList.add(allMsgs[i])
            }
        }
        // The list is in ascending id order, so its last element is the newest stored row. That
        // value is captured in strategyItem so the posted view update uses it even if the field
        // changes before the main thread runs.
        if (localMsgs.size > 0) {
            lastStrategyItem = localMsgs[localMsgs.size - 1]
            val strategyItem = lastStrategyItem
            ThreadUtil.runOnMainThread {
                updateStrategyMsg(strategyItem, false)
            }
            this.chatId = lastStrategyItem!!.chatId
            CommonConfig.getInstance().chatId = chatId
            // The last id saved from the backend takes priority, and the newest local id is used
            // only when nothing has been saved yet (stored value 0). The !! means a stored row
            // with a null id throws here.
            var sp = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_LAST_MSG_ID)
            lastMsgId = sp.getLong(authorId, 0L)
            if (lastMsgId == 0L) {
                lastMsgId = lastStrategyItem!!.id
            }
            AppLogger.debug(tag, "history last msg id " + lastStrategyItem!!.id)
            val sp_index = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_INDEX)
            // Saves the newest row's index for this author, or 0 when it has none.
            sp_index.putLong(authorId, if (lastStrategyItem!!.index == null) 0L else lastStrategyItem!!.index!!)
        }
        // Captured before posting so that the main-thread block uses the chat info read on this
        // thread.
        val target = userChatInfo
        ThreadUtil.runOnMainThread {
            // Shows the local rows first, and only then does fetchHistory ask the backend for
            // newer ones.
            view.insertList(displayList)

            if (target != null) {
                // A like is sent unless le_data already lists this author. markLiked adds the
                // author to le_data.
                if (target.le_data == null) {
                    view.sendLike()
                } else {
                    if (!target.le_data.contains(authorId)) {
                        view.sendLike()
                    }
                }
                // fe_data holds one entry per free message used on an author, so the count of
                // matches is subtracted. For example, remainingFreeMsg 3 and two entries for this
                // author leave 1.
                var fe = target.fe_data
                if (fe == null || !fe.contains(authorId)) {
                    remainingMsgNum = CommonConfig.getInstance().remainingFreeMsg
                } else {
                    remainingMsgNum = CommonConfig.getInstance().remainingFreeMsg - fe.count { it.equals(authorId) }
                    Debug.startAllocCounting()
                }
                ToastUtils.showIfDebug("translate :" + translateSwitchOn)
            }
            fetchHistory()
        }
    }


    /**
     * Returns the other party of a message: toId when the current user sent it, fromId otherwise.
     * A null item gives "".
     */
    private fun getPeerId(item: ChatItem?): String {
        if (item != null) {
            return if (item.fromId == ChannelInfo.userId) {
                item.toId
            } else {
                item.fromId
            }
        } else {
            return ""
        }
    }

    fun setCpNicknameBean(cpNicknameBean: CpNicknameBean?) {
        this.cpNicknameBean = cpNicknameBean
    }

    // Inserts locally only, without a backend call
    override fun insertLocalMsg(msg: ChatItem) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTimelineTime >= minute) {
            val timeLineItem = ChatItem()
            timeLineItem.msgType = "timeline"
            timeLineItem.content = currentTime.toString()
            view?.insertMsg(timeLineItem, true)
            lastTimelineTime = currentTime
        }
        // The local id is one past the latest message's id. For example, latest id 41 gives 42,
        // and with no latest message the default 1 gives 2. Index and chat id are copied from the
        // latest message, sendStatus is set to codeTwo, and the row is stored on the serial
        // thread.
        val lastId = lastStrategyItem?.id ?: 1L
        msg.id = lastId + 1
        msg.dbAuthorId = authorId
        msg.index = lastStrategyItem?.index ?: 1L
        msg.chatId = lastStrategyItem?.chatId ?: 0
        msg.sendTime = System.currentTimeMillis()
        msg.sendStatus = IntModeCodes.codeTwo
        pendingMsgs.add(msg)
        view?.insertMsg(msg, true)
        AppLogger.debug(tag, "sendMsg: ${msg.content}")
        ThreadUtil.runOnSerialThread {
            chatItemDao.insertOrReplace(msg)
        }
    }

    override fun getChatId(): Int {
        return chatId
    }

    /**
     * Adds this author to le_data at most once and saves the chat info. This is the list
     * loadLocalHistory checks before calling view.sendLike.
     */
    override fun markLiked() {
        val userChatInfo = CommonConfig.getInstance().userChatInfo ?: CommonConfig.getInstance().defaultChatInfo
        if (userChatInfo != null) {
            // le_data afterwards also holds this author.
            if (userChatInfo.le_data == null) {
                userChatInfo.le_data = ArrayList<String>()
            }
            if (!userChatInfo.le_data.contains(authorId)) {
                userChatInfo.le_data.add(authorId)
            }
            CommonConfig.getInstance().saveUserChatInfo()
        }
    }

    /**
     * Set by cancelLoad and consumed by resumeLoad, which then runs fetchHistory once.
     */
    private var pendingLoad = false
    /**
     * Passed to the view whenever rows are inserted or replaced. setPendingRefresh sets it, and
     * loadHistoryLater clears it.
     */
    private var pendingRefresh = false
    override fun resumeLoad() {
        if (pendingLoad) {
            pendingLoad = false
            fetchHistory()
        }
    }

    /**
     * Shows the gift menu for the given author on the main thread. A failed request is ignored.
     */
    override fun fetchGiftMenu(authorId: String) {
        ApiProvider.getApi()
            .giftMenuList(authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.updateGiftMenu(it)
            }, {
            })

    }

    /**
     * On code 0 this stores the backend's copy of the message under this author and saves its id
     * under HISTORY_INDEX. The backend row then becomes the latest message. Any other code or an
     * error marks the local message as failed.
     */
    override fun sendTextMsg(msg: ChatItem) {
        ApiProvider.sendMessage(
            msg.content?:"",
            msg.msgType!!,
            authorId,
            msg.replyMsgId,
            msg.replyMsgStr ).subscribe({
            if (it.code == 0) {
                it.data.dbAuthorId = authorId
                ThreadUtil.runOnSerialThread {
                    chatItemDao.insertOrReplace(it.data)
                }
                val sp_index = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_INDEX)
                sp_index.putLong(authorId, it.data.id!!.toLong())
                updateStrategyMsg(it.data,false)
            } else {
                view?.showSendFailed(msg)
            }
        }, {
            view?.showSendFailed(msg)
            it.printStackTrace()
        })
    }

    /**
     * The request is chosen by authorType: "mock" uses loadAuthorVideos and "chatGirl" uses
     * getAuthorVideos. Any other value sends no request. The subscription is added to the view's
     * CompositeDisposable. The translate switch state goes to the view right away, before any
     * response arrives.
     */
    override fun loadAuthorInfo(authorType: String) {
        var subscriber = object :
            Observer<VideoListModel> {

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                view?.getmCompositeDisposable()?.add(d)
            }

            override fun onError(e: Throwable) {

            }


            // The frame outfit id from the response is copied onto the profile before it is stored
            // and shown. The CP outfit config is passed on even when girlInfo is null.
            override fun onNext(t: VideoListModel) {
                setCpNicknameBean(t.cpNicknameBean)
                val g = t.girlInfo
                if (g != null) {
                    g.avatarFrameOutfitId = t.avatarFrameOutfitId
                    setGirl(g)
                    view?.updateAuthor(g)
                    view?.upDateCallLimitInfo(g.callLimitInfos)
                }
                view?.cpOutfitConfig(t.cpOutfitConfigBean)
            }
        }

        if (authorType == "mock") {
            ApiProvider.loadAuthorVideos(0, 10, authorId, subscriber, "-1", false)
        } else if (authorType == "chatGirl") {
            ApiProvider.getAuthorVideos(authorId, 1, false, true, subscriber)
        }

        view.setTranslateSwitchStatus(translateSwitchOn)
    }

    /**
     * Adds a separator when a minute or more has passed. It then builds a local gift row with
     * fromId "-1" whose content is the gift serialized as JSON. Gifts other than newLuckyType are
     * set to a count of 1. The row goes on screen only when the backend answers with a message,
     * because updateGiftResult inserts it.
     */
    override fun sendGift(g: GiftModel, callLimitAmount: Int?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTimelineTime >= minute) {
            val timeLineItem = ChatItem()
            timeLineItem.msgType = "timeline"
            timeLineItem.content = currentTime.toString()
            view?.insertMsg(timeLineItem, true)
            lastTimelineTime = currentTime

        }
        val giftMsg = ChatItem()
        giftMsg.fromId = "-1"
        giftMsg.msgType = "gift"
        giftMsg.sendTime = System.currentTimeMillis()
        giftMsg.dbAuthorId = authorId
        giftMsg.chatId = chatId
        if (g.giftType != GiftTypeKeys.newLuckyType) {
            g.setGiftNum(1)
        }

        val gson = CommonConfig.getInstance().gson
        giftMsg.content = gson?.toJson(g)
        pendingMsgs.add(giftMsg)

        // Lucky gifts go through luckyGiftPlay with a count of 1 and log a click event when it
        // succeeds. All other gifts are sent as a "gift" chat message.
        if (g.giftType == GiftTypeKeys.luckyType) {
            ApiProvider.getApi().luckyGiftPlay(g.id.toInt(), 1, authorId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ luckyGiftPlay ->
                    val chatItem = luckyGiftPlay.messageBean
                    if (chatItem != null) {
                        updateGiftResult(giftMsg, chatItem, g)
                    }
                    var luckyName = g.getName()
                    SensorLogReporter.logLuckyGiftClick(
                        OpenKeys.open1,
                        UserSession.getCurrentPageName(),
                        luckyName ?: "",
                        UserSession.getCurrentPageName()
                    )
                }, {
                    ToastUtils.showToast("Send gift failed")
                    it.printStackTrace()
                }, {
                }, {
                })
        } else {
            ApiProvider.sendMessage(
                giftMsg.content?:"",
                giftMsg.msgType!!,
                authorId,
                giftMsg.replyMsgId,
                giftMsg.replyMsgStr ).subscribe({
                if (it.code == 0) {
                    // For newLuckyType a code 0 response without data shows the failure toast, and
                    // nothing else happens.
                    if (it.data == null && g.giftType == GiftTypeKeys.newLuckyType) {
                        ToastUtils.showToast(AppManager.appContext.getString(R.string.send_lucky_gift_fail))
                    }
                    if (it.data != null){
                        updateGiftResult(giftMsg,it.data,g)
                    }
                    // When the gift's coin price reaches the call limit, the author is added to
                    // callLimitAuthors once and the view's limit info is cleared. For example, a
                    // limit of 50 with a gift of 60 coins adds the author, while a 40-coin gift
                    // does not.
                    if (callLimitAmount != null && callLimitAmount > 0) {
                        if (g.coins >= callLimitAmount) {
                            if (!CommonConfig.getInstance().callLimitAuthors.contains(authorId)) {
                                CommonConfig.getInstance().callLimitAuthors.add(authorId)
                            }
                            view?.upDateCallLimitInfo(null)
                        }
                    }
                }

            }, {
                ToastUtils.showToast("Send gift failed")
                it.printStackTrace()
            })
        }

    }

    /**
     * Gives the local gift row the backend's content and shows it. The backend content is parsed
     * back into a GiftModel to get realLuckyGiftIds and any love info. Coin gifts deduct coins ×
     * giftNum, so 20 coins × 3 deducts 60, and the same amount is reported. The backend row is
     * then stored, becomes the latest message and moves chatId and lastTimelineTime to its values.
     */
    private fun updateGiftResult(msg: ChatItem, backendMsg: ChatItem, g: GiftModel) {
        msg.content = backendMsg.content
        view?.insertMsg(msg, true)
        val respGift = CommonConfig.getInstance().gson!!.fromJson(backendMsg.content, GiftModel::class.java)
        g.realLuckyGiftIds = respGift.realLuckyGiftIds
        respGift.loveInfo?.let { RxBus.get().post("UPDATE_LOVE_INFO", it) }
        if (g.costType == CoinKeys.coins) {
            CommonConfig.getInstance().deductCoins(g.coins * g.giftNum)
            val consumeLogModel = view.consumeLogModel
            consumeLogModel.num = g.coins * g.giftNum
            consumeLogModel.source_channel = EventKeys.gift
            // For chat-source gifts the channel just set is replaced with the new-lucky-gift
            // channel.
            if (g.giftSource == GiftSource.chatSource) {
                consumeLogModel.source_channel = EventKeys.newLuckyGift
            }
            if (g.giftSource == GiftSource.entranceSource) {
                consumeLogModel.giftSendEntranceType = GiftKeys.getSkillGift()
            }
            consumeLogModel.gift_name = g.name ?: ""
            SensorLogReporter.reportConsume(consumeLogModel)
        }
        // The local row takes the backend id so that cancelGift and handleCommand can match it
        // later.
        msg.id = backendMsg.id
        RxBus.get().post("UPDATE_TASK", CommonConfig.getInstance().coins.toString())
        backendMsg.dbAuthorId = authorId
        ThreadUtil.runOnSerialThread {
            chatItemDao.insertOrReplace(backendMsg)
        }
        val sp_index = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_INDEX)
        // The !! means a backend row without an index throws here, before the view is told the
        // gift succeeded.
        sp_index.putLong(authorId, backendMsg.index!!)
        updateStrategyMsg(backendMsg,false)
        chatId = backendMsg.chatId
        CommonConfig.getInstance().chatId = chatId
        lastTimelineTime = backendMsg.sendTime

        view.updateCoin()
        view.showSendGiftSuccess(g)
        if (g.giftType == GiftTypeKeys.newLuckyType) {
            if (backendMsg.awardCoins > 0) {
                view.showLuckyGiftResult(g, backendMsg.awardCoins)
            }
        }
    }

    /**
     * Sends the message together with its feedback node id, or "" when there is none. Any returned
     * data refreshes the last row in the view, even for a non-zero code, and blank returned
     * content is replaced with the local text. Only code 0 continues to storing, charging and
     * updating the latest message.
     */
    fun sendChatMsg(msg: ChatItem, sync2Network: Boolean) {
        ApiProvider.sendMessage(
            msg.content?:"",
            msg.msgType!!,
            authorId,
            msg.replyMsgId,
            msg.replyMsgStr,
            msg.feedbackNode?.id?.toString() ?: "")
            .subscribe({
                val data = it.data
                if (data != null) {
                    if (data.content == null ||
                        data.content.isBlank()
                    ) {
                        data.setContent(msg.content)
                    }
                    view?.notifyLastItemChange(data)
                }
                if (it.code == 0) {
                    it.data.dbAuthorId = authorId
                    AppLogger.error(tag, "send msg id:" + it.data.id)
                    msg.id = it.data.id
                    // msg.id is set both now and again after the serial-thread write, so it
                    // matches the backend id right away.
                    ThreadUtil.runOnSerialThread {
                        chatItemDao.insertOrReplace(it.data)
                        msg.id = it.data.id
                    }
                    // The charge check runs before the decrement. With remainingMsgNum at 1, this
                    // send is free and the count drops to 0, and the next non-CUSTOM send from a
                    // non-VIP user is charged.
                    if (!CommonConfig.getInstance().isVip && remainingMsgNum == 0 && msg.msgType != MsgType.CUSTOM) {
                        chargeMessage()
                    }
                    if (remainingMsgNum > 0) {
                        remainingMsgNum--

                        RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
                    }
                    var sp_index = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_INDEX)
                    sp_index.putLong(authorId, it.data.index ?: 0L)
                    updateStrategyMsg(it.data,false)
                    chatId = it.data.chatId
                    CommonConfig.getInstance().chatId = chatId
                    // The backend asks for the author's active-hours row through
                    // showActiveTimeTips.
                    if (it.data.showActiveTimeTips == true) {
                        showActiveTime()
                    }

                    // When sync2Network is true, history is fetched again after the send.
                    if (sync2Network) {
                        fetchHistory()
                    }
                }

            }, {
                it.printStackTrace()
            })
    }

    /**
     * Splits activePeriod on "-" and needs two non-empty parts. For example, "9:00-18:00" gives
     * start "9:00" and end "18:00", while "9:00" alone or a missing profile inserts nothing. The
     * row it inserts has type "activeTime" and id 0.
     */
    fun showActiveTime() {
        if (girl != null) {
            var activePeriod = girl?.activePeriod
            var split = activePeriod?.split("-")
            var start = ""
            var end = ""
            if (split != null && split.isNotEmpty() && split.size > 1) {
                start = split[0]
                end = if (split.size > 1) {
                    split[1]
                } else {
                    ""
                }
            }
            if (start.isNullOrEmpty() || end.isNullOrEmpty()) {
                return
            }
            var activeTimeItem = ChatItem()
            activeTimeItem.msgType = "activeTime"
            activeTimeItem.content = AppManager.appContext
                ?.getString(R.string.fragment_author_active_time, start, end)
            activeTimeItem.id = 0L
            view.insertMsg(activeTimeItem, true)
        }

    }

    /**
     * Works like sendMsgWithFlag(msg, false): it adds a separator if needed, shows the row and
     * sends it without refetching history afterwards.
     */
    override fun addPendingMsg(msg: ChatItem) {
        msg.dbAuthorId = authorId
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTimelineTime >= minute) {
            val timeLineItem = ChatItem()
            timeLineItem.msgType = "timeline"
            timeLineItem.content = currentTime.toString()
            view.insertMsg(timeLineItem, true)
            lastTimelineTime = currentTime
        }
        pendingMsgs.add(msg)
        view.insertMsg(msg, true)
        AppLogger.debug(tag, "sendMsg: ${msg.content}")
        sendChatMsg(msg, false)
    }

    /**
     * An id that is neither this author nor the current user opens a different chat through
     * CommonConfig and stops here. Otherwise this chat's history is fetched again.
     */
    override fun openAuthorChat(girlid: String?, chatId: Int?, sayHello: Boolean?) {

        if (!girlid.equals(this.authorId) && !girlid.equals(
                ChannelInfo.userId
            )
        ) {
            CommonConfig.getInstance().openChatWith(girlid, chatId, true, sayHello)
            return
        }
        fetchHistory()

    }

    /**
     * When the first item's peer is this author, the page updates chatId, lastMsgId, the refresh
     * flag and the latest message, and is shown. Pages for another peer are only stored under that
     * peer's id. Either way the first item's id and index are saved under the peer's key. An empty
     * page shows the greeting or latest-message state instead. The free count comes from
     * list.remainingMsgNum.
     */
    override fun onHistoryResult(gridId: String?, remainingMsgNum: Int, list: HistoryListModel) {
        if (list.itemList.size > 0) {
            var peerId = getPeerId(list.itemList[0])
            var prevLastMsgId = lastMsgId
            if (peerId == authorId) {
                chatId = list.itemList[0].chatId
                CommonConfig.getInstance().chatId = chatId
                lastMsgId = list.itemList[0].id!!
                // A newest id below the previous one means the backend is behind the local state.
                // For example, 118 after 120 sets pendingRefresh true, subject to the retry limit.
                setPendingRefresh(lastMsgId < prevLastMsgId)
                updateStrategyMsg(list.itemList[0], list.sayHello)
                showMessages(ArrayList<ChatItem>(list.itemList))
            } else {
                for (item in ArrayList<ChatItem>(list.itemList)) {
                    item.dbAuthorId = peerId
                    chatItemDao.insertOrReplace(item)
                }
            }
            var sp = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_LAST_MSG_ID)
            sp.putLong(peerId, list.itemList[0].id!!)
            val sp_index = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_INDEX)
            sp_index.putLong(peerId, if (list.itemList[0].index == null) 0L else list.itemList[0]!!.index!!)
            view.updateInputing(false)
        } else {
            val itemCopy = lastStrategyItem
            if (itemCopy == null) {
                view.updateSayHelloMsgShow(list.sayHello)
            } else {
                view.updateStrategyMsgShow(itemCopy, list.sayHello)
            }
            if (list.girlInputing) {
                view.updateInputing(true)
            }
        }
        this.remainingMsgNum = list.remainingMsgNum
        RxBus.get().post("REMAIN_MSG_TIME", this.remainingMsgNum.toString())
    }

    override fun cancelLoad() {
        pendingLoad = true
    }

    /**
     * A null backendMsg returns true without doing anything. Missing id, author or gift name
     * refreshes the row and returns false. Otherwise the request starts and true is returned at
     * once, before any answer. Success sets the status to getCodeFour and stores the row, while
     * failure or a non-zero code only refreshes it (with the server message as a toast when there
     * is one).
     */
    override fun cancelGift(backendMsg: ChatItem?, g: GiftModel): Boolean {
        if (backendMsg != null) {
            if (backendMsg.id == null || backendMsg.dbAuthorId == null || g.name == null) {
                view.updateCancelGiftStauts(backendMsg)
                return false
            }
            ApiProvider.getApi().cancelGift(
                backendMsg.id.toString(),
                backendMsg.dbAuthorId!!,
                g.name!!,
                backendMsg.chatId.toString()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0) {
                        backendMsg.sendStatus = IntModeCodes.getCodeFour()
                        view.updateCancelGiftStauts(backendMsg)
                        ThreadUtil.runOnSerialThread {
                            chatItemDao.insertOrReplace(backendMsg)
                        }
                    } else {
                        view.updateCancelGiftStauts(backendMsg)
                        if (it.msg != null) {
                            ToastUtils.showToast(it.msg)
                        }
                    }
                }, {
                    view.updateCancelGiftStauts(backendMsg)
                })
        }
        return true
    }

    /**
     * Deletes on the calling thread before updating the view. Any exception is caught, so if the
     * delete throws the row stays in the view.
     */
    override fun deleteMsg(msg: ChatItem) {
        try {
            chatItemDao.delete(msg)
            view.deleteMsg(msg)
        } catch (e: Throwable) {

        }

    }

    /**
     * A null item clears lastStrategyItem without telling the view.
     */
    private fun updateStrategyMsg(item: ChatItem?,sayHello: Boolean?) {
        lastStrategyItem = item
        if (item != null) {
            view.updateStrategyMsgShow(item,sayHello)
        }
    }

    /**
     * Asks for 20 messages starting at loadedCount for this chat, sending lastMsgId. The first
     * item of a non-empty page is treated as the newest: it sets chatId, lastMsgId and the saved
     * id and becomes the latest message. An empty page shows the greeting or the current latest
     * message, plus the typing state. The page is then shown, translated first when translation is
     * on.
     */
    override fun fetchHistory() {

        ApiProvider.getChatHistory(loadedCount, 20, chatId, lastMsgId, authorId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.updateAssistInfo(it.assistGirlInfo)
                view?.showFansContent(it.fansContentShow ?: false)
                // The send mode is applied only when this chat's author id is the current user's
                // own id.
                if (authorId == CommonConfig.getInstance().userId){
                    CommonConfig.getInstance().setSendMode(it.sendServerMode)
                }
                var nextIndex = it.index
                MmkvPreferences.getOrCreate(PrefKeys.HISTORY_INDEX).putInt(authorId, nextIndex)
                if (it.itemList.size > 0) {
                    val prevLastMsgId = lastMsgId
                    chatId = it.itemList[0].chatId
                    CommonConfig.getInstance().chatId = chatId
                    lastMsgId = it.itemList[0].id!!
                    var sp = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_LAST_MSG_ID)
                    sp.putLong(authorId, it.itemList[0].id!!)
                    setPendingRefresh(lastMsgId < prevLastMsgId)
                    updateStrategyMsg(it.itemList[0],it.sayHello)
                    view.updateInputing(false)
                } else {
                    val itemCopy = lastStrategyItem
                    if (itemCopy == null) {
                        view.updateSayHelloMsgShow(it.sayHello)
                    } else {
                        view.updateStrategyMsgShow(itemCopy, it.sayHello)
                    }
                    if (it.girlInputing) {
                        view.updateInputing(true)
                    }
                }

                // Translation runs only when the switch is on and the page has items. An empty
                // page still goes to showMessages so the first-load state is settled.
                if (translateSwitchOn && it.itemList.size > 0) {
                    translateAndShow(ArrayList<ChatItem>(it.itemList))
                } else {
                    showMessages(ArrayList<ChatItem>(it.itemList))
                }

                this.remainingMsgNum = it.remainingMsgNum
                RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())

                // If the latest known message is text, its translation is filled from its stored
                // content JSON when missing and then copied onto latestContent. A parse error is
                // logged and the item is still posted.
                var item = it.latestContent
                if (item != null) {
                    val copy = lastStrategyItem
                    if (copy != null && copy.msgType == "text") {
                        if (copy.content != null && !copy.content.isEmpty()) {
                            try {
                                val model = CommonConfig.getInstance().gson!!.fromJson(
                                    copy.content,
                                    ChatContentModel::class.java
                                )
                                if (copy.translateStr.isNullOrEmpty()
                                    && !model.translateStr.isNullOrEmpty()
                                ) {
                                    copy.translateStr = model.translateStr
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                AppLogger.errorWithThrowable("msg_error", copy.content, e)
                            }
                        }
                        item.translateStr = copy.translateStr
                    }
                    // The message list takes the newest message as its row for this chat.
                    RxBus.get().post("UPDATE_MSG_LIST_ITEM_FROM_COMMON", item)
                }

            }, {
                it.printStackTrace()
            })
    }

    /**
     * Returns true for any non-zero count, negative ones included. Only a positive count appends
     * this author to fe_data, one entry per use, which loadLocalHistory later subtracts. The
     * method does not lower remainingMsgNum itself. The send paths do that on success.
     */
    override fun consumeFreeMsg(): Boolean {
        val hasFreeMsg = remainingMsgNum != 0
        if (hasFreeMsg) {
            if (remainingMsgNum > 0) {
                val userChatInfo = CommonConfig.getInstance().userChatInfo ?: CommonConfig.getInstance().defaultChatInfo
                if (userChatInfo != null) {
                    if (userChatInfo.fe_data == null){
                        userChatInfo.fe_data = ArrayList<String>()
                    }
                    userChatInfo.fe_data.add(authorId)
                    CommonConfig.getInstance().saveUserChatInfo()
                }
            }
        }
        return hasFreeMsg
    }

    override fun isFreeChat(): Boolean {
        // Counted as consumeFreeMsg counts it: any non-zero count is free.
        return remainingMsgNum != 0
    }

    override fun getLastId(): String {
        return lastMsgId.toString()
    }

    override fun blockUser(authorId: String, authorType: String, action: String) {
        ApiProvider.updateBlockState(authorId, authorType, action)
    }

    /**
     * A free message is used up first, so coins are checked only when none is left. The coin popup
     * appears only when there is neither a free message nor enough coins.
     */
    override fun fetchPhoto() {
        if (!consumeFreeMsg() && !hasEnoughCoins()) {
            view.showNoCoinPopu()
            return
        }
        view.fetchPhoto()
    }

    /**
     * A balance exactly equal to the threshold counts as enough.
     */
    override fun hasEnoughCoins(): Boolean {
        return CommonConfig.getInstance().coins >= CommonConfig.getInstance().coinThreshold
    }


    override fun setGirl(g: Girl?) {
        girl = g
    }

    /**
     * Only onNext acts on the response. Errors and completion are ignored.
     */
    override fun getWhatsapp(authorId: String) {
        ApiProvider.getWhatsapp(authorId, object : Observer<WhatsAppResponse> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }

            override fun onNext(t: WhatsAppResponse) {
                view.updateWhatsapp(t)
            }


        })
    }

    override fun getMessageType(): String {
        return messageType
    }

    /**
     * Builds a message-list row from the latest message and does nothing when there is none. Text
     * and unknown types show the parsed text, and media types show a fixed label. When the latest
     * text has a translation, the row takes the translateStr from the parsed content model. Author
     * fields come from author, and the frame id is -1 when unset.
     */
    override fun syncLatestMsgToList() {
        val item = lastStrategyItem?:return
        val contentModel = CommonConfig.getInstance().gson!!
            .fromJson(item.content, ChatContentModel::class.java)
        var itemList = MsgList.ItemList()
        itemList.setContent(
            when (item.msgType) {
                "text" -> {
                    contentModel?.text ?: ""
                }

                "image" -> "[image]"
                "video" -> "[video]"
                "videoCall" -> "[video call]"
                else -> {
                    contentModel?.text ?: ""
                }
            }
        )
        if (item.msgType == "text"
            && item.translateStr != null) {
            itemList.setTranslateStr(contentModel!!.translateStr)
        }

        itemList.setIndex(0)
        itemList.setMsgId(item.id)
        itemList.setChatId(item.chatId)
        itemList.setLastMsgFromUid(item.fromId)
        itemList.setSendTime(item.sendTime)
        itemList.setType(contentModel?.getType() ?: "")
        itemList.setUnread(0)
        itemList.setUser(MsgList.ItemList.User())
        itemList.user.setNickname(author?.nickname)
        itemList.user.setAvatarList(author?.avatarList)
        itemList.user.setId(author?.authorId)
        itemList.user.setType(author?.type)
        itemList.user.setAge(author?.age ?: 0)
        itemList.user.setLocale(author?.locale)
        itemList.user.setAvatarFrameOutfitId(getAvatarFrameOutfitId() ?: -1)

        RxBus.get().post("UPDATE_MSG_LIST_ITEM", itemList)
    }

    override fun isTranslateOn(): Boolean {
        return translateSwitchOn
    }

    override fun getCpNicknameBean(): CpNicknameBean?{
        return cpNicknameBean
    }

    /**
     * toInt throws NumberFormatException for text that is not a number, before chatId changes.
     */
    override fun setChatIdFromStr(chatIdStr: String) {
        chatId = chatIdStr.toInt()
        CommonConfig.getInstance().chatId = chatId
    }

    /**
     * Charges for a message in this chat through CommonConfig with the view's consume log model.
     */
    fun chargeMessage() {
        CommonConfig.getInstance().chargeMessage(chatId, authorId, EventKeys.guardGirl, view.consumeLogModel)
    }

    /**
     * Rewrites the content JSON with locked set to false and stores the row. If parsing or
     * serializing fails, the error is logged and the stored row stays as it was.
     */
    override fun unlockMsg(msg: ChatItem) {
        try {
            var model = CommonConfig.getInstance().gson!!.fromJson(msg.content, ChatContentModel::class.java)
            model.locked = false
            msg.content = CommonConfig.getInstance().gson!!.toJson(model)
            ThreadUtil.runOnSerialThread {
                chatItemDao.insertOrReplace(msg)
            }
        } catch (e: Exception) {
            AppLogger.errorWithThrowable("msg_error", msg.content, e)
        }

    }
    fun getAvatarFrameOutfitId(): Int? {
        return avatarFrameOutfitId
    }

    /**
     * Each call flips the switch, so a second call turns translation off again. The coroutine runs
     * on the main dispatcher.
     */
    override fun startAutoTranslate() {
        CoroutineScope(Dispatchers.Main).launch {
            toggleTranslate()
        }
    }

    override fun setAuthor(girl: Girl) {
        this.author = girl
    }

    fun getView2(): ChatDetailView {
        return view
    }

    @Synchronized
    private fun showMessages(localMsg: ArrayList<ChatItem>) {
        var msgCopy = localMsg
        val iterator = msgCopy.iterator()
        var originMsgCount = msgCopy.size
        // After the first page, or when local rows are already shown, the page is merged into what
        // is shown. Otherwise the page replaces the list and gets its own timeline markers.
        if (!firstLoad || displayList.isNotEmpty()) {// update
            // Rows sent by the current user are dropped except "icon", "tips" and SELF_VISIBLE
            // rows. Those own messages are already on screen through the send methods. The
            // remaining rows are stored under this author on the serial thread.
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.fromId == ChannelInfo.userId
                    && next.msgType != "icon"
                    && next.msgType != "tips"
                    && next.msgType != MsgType.SELF_VISIBLE) {
                    iterator.remove()
                } else {
                    next.dbAuthorId = authorId
                    ThreadUtil.runOnSerialThread {
                        chatItemDao.insertOrReplace(next)
                    }
                }
            }

            // Rows already shown are removed, and then the page, which arrives newest first, is
            // reversed. For example, [105, 104, 103] with 104 already shown becomes [103, 105].
            msgCopy.removeAll(displayList)
            msgCopy.reverse()
            loadedCount += msgCopy.size
            if (msgCopy.size > 0) {
                displayList.addAll(msgCopy)
            }
            // The first merge uses insertFirstLatestMsg and later ones use insertLatestMsg. Both
            // receive only the new rows.
            if (firstLoad) {
                firstLoad = false
                view.insertFirstLatestMsg(msgCopy, pendingRefresh)
            } else {
                view.insertLatestMsg(msgCopy, pendingRefresh)

            }
            AppLogger.info(tag, msgCopy.size.toString() + ",origin:" + originMsgCount)
            hasMoreMsg = msgCopy.size > 0
        } else {// first load local
            // Replace path: the page is reversed to oldest first and stored on the calling thread,
            // not on the serial thread.
            msgCopy.reverse()
            for (arr in msgCopy) {
                arr?.dbAuthorId = (authorId).toString()
                chatItemDao.insertOrReplace(arr)
            }
            loadedCount += msgCopy.size

            if (msgCopy.size > 0) {
                val outList = ArrayList<ChatItem>()
                var currentTime = System.currentTimeMillis()
                for (i in 0 until msgCopy.size) {
                    // The first branch uses ≥ one hour and the others use strict >. With
                    // lastTimelineTime still 0, the first row always gets a separator. Only
                    // message rows go into displayList, while outList also carries the separators
                    // for the view.
                    if (msgCopy[i].sendTime - lastTimelineTime >= hour) {
                        val tempItem = ChatItem()
                        tempItem.msgType = "timeline"
                        tempItem.content = msgCopy[i].sendTime.toString()
                        outList.add(tempItem)
                        lastTimelineTime = msgCopy[i].sendTime
                    } else if (msgCopy[i].sendTime - lastTimelineTime > fiveMinutes) {
                        val tempItem = ChatItem()
                        tempItem.msgType = "timeline"
                        tempItem.content = msgCopy[i].sendTime.toString()
                        outList.add(tempItem)
                        lastTimelineTime = msgCopy[i].sendTime
                    } else if (msgCopy[i].sendTime - lastTimelineTime > minute) {
                        val tempItem = ChatItem()
                        tempItem.msgType = "timeline"
                        tempItem.content = msgCopy[i].sendTime.toString()
                        outList.add(tempItem)
                        lastTimelineTime = msgCopy[i].sendTime
                    }
                    outList.add(msgCopy[i])
                    displayList.add(msgCopy[i])
                }
                AppLogger.warn(tag, lastTimelineTime.toString())
                // replaceMsg still receives firstLoad as true, and the flag is cleared only
                // afterwards.
                view.replaceMsg(outList, pendingRefresh, firstLoad)
            } else {
                view.replaceMsg(msgCopy, pendingRefresh, firstLoad)
            }

            if (firstLoad) {
                firstLoad = false
            }
            AppLogger.info(tag, msgCopy.size.toString() + ",origin:" + originMsgCount)
            hasMoreMsg = msgCopy.size > 0
        }
    }

    override fun onAttach() {

    }


    /**
     * The flag stops a second local load from starting while one is queued or running. It is
     * cleared when loadLocalHistory returns, even if the fetchHistory it posted has not run yet.
     */
    override fun loadHistoryLater(mockauthor: String) {
        pendingRefresh = false
        if (isHistoryLoadInProgress) {
            return
        }
        isHistoryLoadInProgress = true
        ThreadUtil.runOnSerialThread {
            loadLocalHistory(mockauthor)
            isHistoryLoadInProgress = false
        }

    }

    override fun sendLike() {
        ApiProvider.sendLikeTo(authorId)
    }

    /**
     * Shows the row with a separator if needed but does not send it to the backend.
     */
    override fun addPendingMsgTimeline(msg: ChatItem) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTimelineTime >= minute) {
            val timeLineItem = ChatItem()
            timeLineItem.msgType = "timeline"
            timeLineItem.content = currentTime.toString()
            view.insertMsg(timeLineItem, true)
            lastTimelineTime = currentTime
        }
        pendingMsgs.add(msg)
        msg.dbAuthorId = authorId
        view.insertMsg(msg, true)
    }

    override fun reportAction(authorId: String, authorType: String, action: String) {
        ApiProvider.logAction(authorId, authorType, action)
    }

    /**
     * false always applies. true raises retryCount and is ignored once the count passes 5, so from
     * the sixth true call on pendingRefresh keeps its value.
     */
    override fun setPendingRefresh(b: Boolean) {
        if (b) {
            retryCount++
            if (retryCount > 5) {
                return
            }
        }
        pendingRefresh = b
    }

    /**
     * Adds a separator if a minute or more has passed, shows the row and sends it. sync2Network
     * decides whether history is fetched again after a successful send.
     */
    override fun sendMsgWithFlag(msg: ChatItem, sync2Network: Boolean) {
        msg.dbAuthorId = authorId
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTimelineTime >= minute) {
            val timeLineItem = ChatItem()
            timeLineItem.msgType = "timeline"
            timeLineItem.content = currentTime.toString()
            view.insertMsg(timeLineItem, true)
            lastTimelineTime = currentTime
        }
        pendingMsgs.add(msg)
        view.insertMsg(msg, true)
        AppLogger.debug(tag, "sendMsg: ${msg.content}")
        sendChatMsg(msg, sync2Network)
    }


    override fun refreshItem(msg: ChatItem) {
        // A video goes out once both its play URL and its cover point at stored files rather
        // than at local content.
        val model = try {
            CommonConfig.getInstance().gson?.fromJson(msg.content, ChatContentModel::class.java)
        } catch (e: Exception) {
            AppLogger.errorWithThrowable("msg_error", msg.content, e)
            null
        } ?: return
        val stored = listOf(model.playUrl, model.cover).all {
            !it.isNullOrEmpty() && !it.startsWith(ContentResolver.SCHEME_CONTENT)
        }
        if (stored) {
            sendPendingMsg(msg)
        }
    }

    /**
     * Adds a hello "icon" row from "-1" and sends it through addPendingMsg. It then reports a chat
     * task with the author id, page URL and the profile's locale, or "" when there is no profile.
     */
    override fun reportPageView(pageUrl: String) {
        var item = ChatItem()
        item.msgType = "icon"
        item.fromId = "-1"
        val model = ChatContentModel()
        model.type = "text"
        model.text = GreetingKeys.hello
        model.name = GreetingKeys.hello
        val string = CommonConfig.getInstance().gson?.toJson(model)
        item.contentModel = model
        item.content = string
        addPendingMsg(item)
        val param = JSONObject()
        try {
            param.put("author_id_str", authorId)
            param.put("page_url", pageUrl)
            var locale = girl?.locale ?: ""
            param.put(LogKeys.AUTHOR_LOCALE, locale)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.CHAT, param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A command for this chat runs on the serial thread. It scans the stored rows and marks the
     * gift row whose id matches giftMsgId as codeThree, updating the view on the main thread and
     * storing the row. Commands for other authors, or a null command, go to CommonConfig.
     */
    override fun handleCommand(commandModel: CommandModel?) {
        if (authorId == commandModel?.data?.anotherId) {
            ThreadUtil.runOnSerialThread {
                val allMsgs = chatItemDao.queryBuilder()
                    .where(ChatItemDao.Properties.DbAuthorId.eq(authorId))
                    .orderAsc(ChatItemDao.Properties.Id).build().list()
                for (msg in allMsgs) {
                    if (msg.id == commandModel?.data?.giftMsgId) {
                        msg.sendStatus = IntModeCodes.codeThree
                        ThreadUtil.runOnMainThread {
                            view.updateCancelGiftStauts(msg)
                        }
                        chatItemDao.insertOrReplace(msg)
                    }
                }
            }
        } else {
            CommonConfig.getInstance().handleCommandModel(commandModel)
        }
    }

    /**
     * Sends a message once its media is uploaded. A true upload-state flag for the local path
     * means the upload was stopped, and the response is then ignored entirely. On success the
     * local paths and send time are copied onto the backend row before it is stored, so the stored
     * row still points at the local files. Charging follows sendChatMsg, but without the CUSTOM
     * exception.
     */
    override fun sendPendingMsg(msg: ChatItem) {
        ApiProvider.sendMessage(
            msg.content?:"",
            msg.msgType!!,
            authorId,
            msg.replyMsgId,
            msg.replyMsgStr ).subscribe({
            var flag = CommonConfig.getInstance().getUploadStates().get(msg.getLocalPath())
            var hasStopFlag = flag as? Boolean ?: false
            if (hasStopFlag) {
                return@subscribe
            }
            if (it.code == 0) {
                view?.hideProgress(msg)
                AppLogger.error(tag, "send msg id:" + it.data.id)
                msg.id = it.data.id
                it.data.dbAuthorId = authorId
                it.data.sendTime = msg.sendTime
                it.data.localPath = msg.localPath
                it.data.localCoverContentUri = msg.localCoverContentUri
                it.data.localCoverPath = msg.localCoverPath
                it.data.localContentUri = msg.localContentUri
                ThreadUtil.runOnSerialThread {
                    chatItemDao.insertOrReplace(it.data)
                }
                if (!CommonConfig.getInstance().isVip && remainingMsgNum == 0) {
                    chargeMessage()
                }
                if (remainingMsgNum > 0) {
                    remainingMsgNum--
                    RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
                }
                val sp_index = MmkvPreferences.getOrCreate(PrefKeys.HISTORY_INDEX)
                sp_index.putLong(authorId, it.data.index ?: 0L)
                updateStrategyMsg(it.data,false)
                chatId = it.data.chatId
                CommonConfig.getInstance().chatId = chatId
            } else {
                view?.showSendFailed(msg)
            }
        }, {
            view?.showSendFailed(msg)
            it.printStackTrace()
        })
    }

    /**
     * On success all stored rows for this author are deleted on the pool thread and allMsgs is
     * emptied before the view is told. A failure shows a toast.
     */
    override fun clearChatHistory() {
        ApiProvider
            .getApi().clearChatHistory(chatId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0) {
                    ThreadUtil.runOnPoolThread {
                        chatItemDao.queryBuilder().where(
                            ChatItemDao.Properties.DbAuthorId.eq(authorId)
                        ).buildDelete().executeDeleteWithoutDetachingEntities()
                    }
                    allMsgs.clear()
                    view?.updataChatHistory()
                }
            }, {
                ToastUtils.showToast("Clear history failed")
                it.printStackTrace()
            })
    }

    override fun loadVideo() {
        view.fetchVideo()
    }

    /**
     * Picks incoming text rows that have no translation yet. Each one is filled from the
     * translation already in its content JSON, or from the cache keyed by the MD5 of its text. The
     * rest go out in one translate request. The page is shown in every case: directly, after the
     * response, or after an error. Cache lookups here run on the calling thread.
     */
    @Synchronized
    private fun translateAndShow(localMsg: ArrayList<ChatItem>) {
        AppLogger.debug("translate", "begin:" + TranslateUtils.getTargetLanguage())
        var needTranslateMsg = ArrayList<ChatItem>()
        for (item in localMsg) {
            if (item.fromId != ChannelInfo.userId) {
                val content = if (item.content == null) "" else item.content
                if (item.msgType == "text" && content.isNotEmpty()) {
                    if (item.translateStr == null || item.translateStr.isEmpty())
                        needTranslateMsg.add(item)
                }
            }
        }
        if (needTranslateMsg.isEmpty()) {
            showMessages(localMsg)
        } else {
            var orignal = ArrayList<ChatItem>()
            var translateDatas = ArrayList<String>()
            for (item in needTranslateMsg) {
                val model = AppManager.gson
                    .fromJson(item.content, ChatContentModel::class.java)
                if (model == null) {
                    continue
                }
                if (model.translateStr != null && model.translateStr.isNotEmpty()) {
                    item.translateStr = model.translateStr
                    continue
                }
                val msg_md5 = Md5Hash.md5(model.text)

                val localMsgs = TranslateUtils.getTranslateCacheDao().queryBuilder()
                    .where(TranslateCacheModelDao.Properties.MsgMd5.eq(msg_md5))
                    .list()
                if (localMsgs != null && localMsgs.isNotEmpty()) {
                    item.translateStr = localMsgs.get(0).translateStr
                    continue
                }
                translateDatas.add(model.text)
                orignal.add(item)
            }
            if (translateDatas.isNotEmpty()) {
                ApiProvider.getApi().translate(
                    Api.secretKey(),
                    translateDatas,
                    Api.appId(),
                    TranslateUtils.getTargetLanguage()
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.data != null && it.data.translations != null && !it.data.translations.isEmpty()) {
                            var updateList = ArrayList<TranslateCacheModel>()
                            AppLogger.debug("translate", "locale:" + TranslateUtils.getTargetLanguage())
                            var translations = it.data.translations
                            // The translations are assigned by position, so the i-th result goes
                            // to the i-th text in translateDatas, which is the i-th item in
                            // orignal.
                            for (index in 0 until translations.size) {
                                // Html.fromHtml turns entities in the returned text, such as
                                // &amp;, back into plain characters before storing.
                                orignal[index].translateStr = Html.fromHtml(
                                    translations[index].translatedText
                                ).toString()
                                // This second parse is used only for the debug log.
                                val spanned = Html.fromHtml(translations[index].translatedText)
                                var detectedSourceLanguage =
                                    translations[index].detectedSourceLanguage
                                AppLogger.debug(
                                    "translate",
                                    "${spanned}," + detectedSourceLanguage
                                )
                                var model = AppManager.gson
                                    .fromJson(
                                        orignal[index].content,
                                        ChatContentModel::class.java
                                    )
                                val tcm = TranslateCacheModel().also {
                                    it.msg = model.text
                                    it.msgMd5 = Md5Hash.md5(model.text)
                                    it.translateStr = orignal[index].translateStr
                                }
                                updateList.add(tcm)
                            }
                            ThreadUtil.runOnSerialThread {
                                tdao?.insertOrReplaceInTx(updateList)
                            }
                        }
                        ThreadUtil.runOnMainThread {
                            showMessages(localMsg)
                        }
                        AppLogger.debug("translate", "success")
                    }, {
                        ThreadUtil.runOnMainThread {
                            showMessages(localMsg)
                        }
                        AppLogger.debug("translate", "" + it.localizedMessage)
                    })
            } else {
                showMessages(localMsg)
            }
        }
    }

    /**
     * Only the selection, the cache lookups and the start of the request are serialized. The API
     * response is handled after the lock has been released.
     */
    private val translateMutex = Mutex()
    /**
     * At most this many of the newest candidate messages are translated per call.
     */
    private val maxTranslateCount = 5

    /**
     * Works on the rows already shown. It keeps incoming text rows with a non-null id and limits
     * them to the newest five, so 8 candidates leave the ones at positions 3 to 7. Translations
     * from the API are stored on both the chat rows and the cache, and then the view is refreshed.
     * Unlike translateAndShow, it does not call showMessages. Translations taken from the content
     * JSON or the cache are set only in memory.
     */
    private suspend fun translateMessagesSuspend(messages: ArrayList<ChatItem>) {
        AppLogger.debug("translate", "begin")
        translateMutex.withLock {
            val needTranslateMsg = ArrayList<ChatItem>()

            // Filter and prepare list of messages that need translation
            for (item in messages) {
                if (item.fromId != ChannelInfo.userId) {
                    val content = item.content ?: ""
                    if (item.msgType == "text" && content.isNotEmpty() && item.id != null) {
                        needTranslateMsg.add(item)
                    }
                }
            }

            if (needTranslateMsg.isEmpty()) {
                return // No messages need translation
            }

            // Limit the translation to the last 5 messages
            val limitedMsgList = if (needTranslateMsg.size > maxTranslateCount) {
                val lastFiveMsgs = ArrayList<ChatItem>()
                for (i in needTranslateMsg.size - maxTranslateCount until needTranslateMsg.size) {
                    lastFiveMsgs.add(needTranslateMsg[i])
                }
                lastFiveMsgs
            } else {
                needTranslateMsg
            }

            // Check if messages already have translations
            val untranslatedMsgs = ArrayList<ChatItem>()
            for (item in limitedMsgList) {
                if (item.translateStr != null && item.translateStr.isNotEmpty()) {
                    continue
                }
                untranslatedMsgs.add(item)
            }

            if (untranslatedMsgs.isEmpty()) {
                return // All messages have been translated
            }

            // Prepare the list of messages that need translation and their content
            val original = ArrayList<ChatItem>()
            val translateData = ArrayList<String>()

            for (item in untranslatedMsgs) {
                val model = AppManager.gson
                    .fromJson(item.content, ChatContentModel::class.java)
                if (model == null) {
                    continue
                }
                // If the model already has a translateStr, skip translation
                if (model.translateStr != null && model.translateStr.isNotEmpty()) {
                    item.translateStr = model.translateStr
                    continue
                }

                // Check cached translation in the database
                val cachedTranslations = withContext(Dispatchers.IO) {
                    TranslateUtils.getTranslateCacheDao().queryBuilder()
                        .where(TranslateCacheModelDao.Properties.MsgMd5.eq(Md5Hash.md5(model.text)))
                        .list()
                }
                if (cachedTranslations != null && cachedTranslations.isNotEmpty()) {
                    item.translateStr = cachedTranslations[0].translateStr
                    continue
                }

                // If no cached translation exists, add to the list for API translation
                translateData.add(model.text)
                original.add(item)
            }

            if (translateData.isNotEmpty()) {
                // Perform translation via API
                ApiProvider.getApi().translate(
                    Api.secretKey(),
                    translateData,
                    Api.appId(),
                    TranslateUtils.getTargetLanguage()
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Process translation results
                        if (it.data != null && it.data.translations != null && !it.data.translations.isEmpty()) {
                            val cacheList = ArrayList<TranslateCacheModel>()
                            val translations = it.data.translations

                            for (index in 0 until translations.size) {
                                // Assign the translation result to the corresponding message
                                original[index].translateStr = Html.fromHtml(
                                    translations[index].translatedText
                                ).toString()
                                val model = AppManager.gson
                                    .fromJson(original[index].content, ChatContentModel::class.java)

                                // Create a cached translation model
                                val tcm = TranslateCacheModel().apply {
                                    msg = model.text
                                    msgMd5 = Md5Hash.md5(model.text)
                                    translateStr = original[index].translateStr
                                }
                                cacheList.add(tcm)
                            }

                            // Write translated messages to database
                            ThreadUtil.runOnSerialThread {
                                chatItemDao.insertOrReplaceInTx(original)
                                tdao?.insertOrReplaceInTx(cacheList)
                            }

                            // Update UI on the main thread
                            ThreadUtil.runOnMainThread {
                                view?.refreshTranslatedMsg()
                            }
                        }
                        AppLogger.debug("translate", "success")
                    }, {
                        AppLogger.debug("translate", "" + it.localizedMessage)
                    })
            }
        }
    }

    /**
     * Flips the switch. Turning it on refreshes the target language, and when that language is
     * "en" it turns the switch back off and returns before the chat info is saved. Otherwise it
     * records this author in translatedSwitch once and translates the shown rows. Turning it off
     * removes the author. Both paths then save the chat info.
     */
    private suspend fun toggleTranslate() {
        val userChatInfo = CommonConfig.getInstance().userChatInfo ?: CommonConfig.getInstance().defaultChatInfo
        translateSwitchOn = !translateSwitchOn  // Toggle the translate switch
        ToastUtils.showIfDebug("translate1 :" + translateSwitchOn)

        if (translateSwitchOn) {
            // Refresh the language before translation
            TranslateUtils.refreshLanguage()

            if (TranslateUtils.getTargetLanguage() == "en") {
                // No need to translate if the target language is English
                translateSwitchOn = false
                ToastUtils.showToast("No need to translate, as the message language and system language are the same")
                return
            }


            view.showSwitchOn()

            if (userChatInfo != null) {
                if (userChatInfo.translatedSwitch == null) {
                    userChatInfo.translatedSwitch = ArrayList<String>()
                        .apply { add(authorId) }
                } else if (!userChatInfo.translatedSwitch.contains(authorId)) {
                    userChatInfo.translatedSwitch.add(authorId)
                }
            }

            translateMessagesSuspend(displayList)

        } else {
            view.showSwitchOff()

            if (userChatInfo != null) {
                val translatedSwitch = userChatInfo.translatedSwitch
                if (translatedSwitch != null && translatedSwitch.contains(authorId)) {
                    // Remove translation switch flag for this chat
                    translatedSwitch.remove(authorId)
                }
            }
        }

        // Save updated chat info after toggling translation
        CommonConfig.getInstance().saveUserChatInfo()
    }




}
