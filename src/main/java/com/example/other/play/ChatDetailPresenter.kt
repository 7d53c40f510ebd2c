/*
 * Runs one chat conversation between the signed-in user and one author, held in authorId. It reads
 * stored messages from the local ChatItemDao, shows the recent ones, and then polls the server for
 * history on a repeating timer. It also sends text, custom and gift messages, adding each to the
 * view and saving the server's copy. authorId, chatId, lastMsgId, strategyItem, loadedCount and
 * remainingMsgNum are shared by the load, poll and send paths. The expected order is setAuthorId,
 * then refreshHistory, which leads to loadLocalMessages, then scheduleRetry and loadHistory, whose
 * responses go through appendMessages into the view; database reads run on the serial thread and
 * view updates run on the main thread.
 */
package com.example.other.play

import app.network.ApiProvider
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.MsgList
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import app.analytics.GiftKeys
import app.constants.PageNames
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.constants.CoinKeys
import app.constants.EventKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.GreetingKeys
import app.constants.IntModeCodes
import app.constants.MsgType
import app.constants.OpenKeys
import app.constants.PrefKeys

/**
 * Links itself to the view in init by assigning view.presenter, so the view can call back into it
 * as soon as it is built.
 */
class ChatDetailPresenter(
    private val repository: Singleton,
    private val view: ChatView
) : ChatPresenter {

    /**
     * Counts polling fetches that are scheduled or in flight; scheduleRetry adds one only while
     * this is at most 1, and each loadHistory result subtracts one, which keeps the polling loop
     * to a single chain.
     */
    private var pendingRequests = 0
    private var girl: Girl? = null
    /**
     * The newest known message of the current conversation, set only through setCurrentChat;
     * reportLastMsgToList and the latestContent handling in loadHistory read it.
     */
    private var strategyItem: ChatItem? = null
    /**
     * Offset passed to the history request; it grows by the number of items each page adds in
     * appendMessages.
     */
    private var loadedCount = 0
    private var chatId = 0
    /**
     * Id of the newest message taken from the last history page. It is sent with the next request
     * and stored per author under the last-message-id preference.
     */
    private var lastMsgId = 0L
    private var timerDisposable: Disposable? = null
    /**
     * Free messages left for this author. It is recomputed from the user chat info, replaced by
     * every history response and lowered after each successful send while it is positive.
     */
    private var remainingMsgNum = 0
    /**
     * Send time of the last timeline marker inserted; appendMessages measures gaps from it, and
     * handleGiftSuccess moves it to a sent gift's time.
     */
    private var lastTimelineTime = 0L
    /**
     * Read and written from both the calling thread and the serial thread in refreshHistory, so it
     * is volatile.
     */
    @Volatile
    private var isLoading = false
    /**
     * True when the first item of the latest page has a smaller id than the previous lastMsgId,
     * for example 480 after 500; passed to the view so it can tell older pages from newer ones.
     */
    private var isOlderPage = false
    private var hasMore: Boolean = false
    private var isCancelled = false
    private var savedPosition = 0

    /**
     * Starts empty; setAuthorId must run before refreshHistory, otherwise the database query and
     * history request use the empty id.
     */
    private var authorId = ""
    private val logTag = "chatDetail"
    private val chatItemDao: ChatItemDao
    /**
     * Every stored message for this author, reloaded by loadLocalMessages; displayedMessages is
     * filtered from it by send time.
     */
    private val allMessages = ArrayList<ChatItem>()

    private var cachedUrl = ""

    companion object {
        private var isReady = false
    }

    init {
        view.presenter = this
        isReady = false
        // Read once at construction from the default preference store.
        savedPosition = MmkvPreferences.getDefault().getInt(PrefKeys.savedPositionKey(), 0)
        //本地作者id
        authorId = ""
        chatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
        // Makes sure a user chat info object exists, because loadLocalMessages and tryUseFreeMsg
        // read its fe_data list.
        if (CommonConfig.AccountManager.getInstance().getUserChatInfo() == null) {
            CommonConfig.AccountManager.getInstance().createUserChatInfo()
        }
    }

    /**
     * Messages already handed to the view; appendMessages adds to it and removes these from each
     * newer page so the same message is not inserted twice.
     */
    private var displayedMessages = ArrayList<ChatItem>()

    /**
     * TimeLine condition
     */
    private val hourGapMs = 60 * 60 * 1000L
    /**
     * Gaps in milliseconds: hour 3,600,000, minute 60,000, five minutes 300,000, compared with the
     * time since the last timeline marker.
     */
    private val minuteGapMs = 1 * 60 * 1000L
    private val fiveMinuteGapMs = 5 * 60 * 1000L
    /**
     * Returns the id of the other party in a message: toId when the current user sent it, fromId
     * otherwise. For example, user u1 sending to a9 gives a9, and a9 replying gives a9 as well. A
     * null item gives an empty string, and a null id on the chosen side throws.
     */
    private fun getDbAuthorId(item: ChatItem?): String {
        return if (item != null) {
            if (item.fromId == ChannelInfo.getUserId()) {
                item.toId!!
            } else {
                item.fromId!!
            }
        } else {
            ""
        }
    }

    /**
     * Synchronized because it changes loadedCount, displayedMessages and lastTimelineTime, and it
     * writes every kept item to the database on the calling thread before updating the view.
     */
    @Synchronized
    private fun appendMessages(list: ArrayList<ChatItem>) {
        val iterator = list.iterator()
        // Both callers set lastMsgId from the page's first item just before this runs, so the
        // branch taken depends on that item's id.
        if (lastMsgId == 0.toLong()) {
            list.reverse()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                item.dbAuthorId = authorId.toString()
                chatItemDao.insertOrReplace(item)
            }
            // loadedCount grows by the page size, so the next request starts after the items
            // already loaded.
            loadedCount += list.size
            if (list.size > 0) {

                // Builds the list for the view with a "timeline" item, whose content is the send
                // time, placed before any message sent more than one minute after the previous
                // marker. All three branches build the same marker, so only the one-minute
                // threshold decides. Example: lastTimelineTime starts at 0, so the first message
                // always gets a marker. With messages at 10:00:00, 10:00:30 and 10:02:00, markers
                // go before the first and the third, because gaps are measured from the last
                // marker, not from the previous message.
                val insertList = ArrayList<ChatItem>()
                val currentTime = System.currentTimeMillis()
                for (i in 0 until list.size) {
                    if (list[i].sendTime - lastTimelineTime >= hourGapMs) {
                        val chatItem = ChatItem()
                        chatItem.msgType = "timeline"
                        chatItem.content = list[i].sendTime.toString()
                        insertList.add(chatItem)
                        lastTimelineTime = list[i].sendTime
                    } else if (list[i].sendTime - lastTimelineTime > fiveMinuteGapMs) {
                        val chatItem = ChatItem()
                        chatItem.msgType = "timeline"
                        chatItem.content = list[i].sendTime.toString()
                        insertList.add(chatItem)
                        lastTimelineTime = list[i].sendTime
                    } else if (list[i].sendTime - lastTimelineTime > minuteGapMs) {
                        val chatItem = ChatItem()
                        chatItem.msgType = "timeline"
                        chatItem.content = list[i].sendTime.toString()
                        insertList.add(chatItem)
                        lastTimelineTime = list[i].sendTime
                    }
                    // Only real messages are added to displayedMessages; markers go to the view
                    // list alone.
                    insertList.add(list[i])
                    displayedMessages.add(list[i])
                }
                // The view's current list is replaced by this page, markers included.
                view.replaceMsg(insertList, isOlderPage)
            }
            // A page with any items sets hasMore; an empty page clears it.
            hasMore = if (list.size > 0) true else false
        } else {
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Messages sent by the current user, except tips and timeline items, are dropped
                // before saving, because the send methods already put them in the view and store
                // the server's copy.
                if (item.fromId == ChannelInfo.getUserId() && item.msgType != "tips" && item.msgType != MsgType.TIMELINE) {
                    iterator.remove()
                    continue
                }
                item.dbAuthorId = authorId
                chatItemDao.insertOrReplace(item)
            }
            // Removes items equal, by ChatItem's equals, to ones already shown.
            list.removeAll(displayedMessages)
            // The page's first item is treated as the newest, because its id becomes lastMsgId, so
            // reversing gives oldest-first order for insertion.
            list.reverse()
            loadedCount += list.size
            if (list.size > 0) {
                displayedMessages.addAll(list)
                // Both branches make the same view call; the only difference is that the first
                // call clears isFirstLoad.
                if (isFirstLoad) {
                    isFirstLoad = false
                    view.insertLatestMsg(list, isOlderPage)
                } else {
                    view.insertLatestMsg(list, isOlderPage)
                }
            }
            hasMore = if (list.size > 0) true else false
        }

    }

    /**
     * Schedules a single loadHistory call after the configured delay, and loadHistory's result
     * handlers call this again, so together they form a polling loop. Example: with no request
     * pending, pendingRequests goes from 0 to 1, a timer starts, and when the fetch returns the
     * count drops to 0 and the next timer is scheduled.
     */
    private fun scheduleRetry() {
        // While more than one fetch is pending no new timer is made, which stops the loop from
        // forking.
        if (pendingRequests <= 1) {
            if (isCancelled) {
                return
            }
            var delayTime = CommonConfig.AccountManager.getInstance().getRetryDelay()
            // A delay of zero or less falls back to 5 seconds.
            if (delayTime <= 0) {
                delayTime = 5
            }
            // Counted before the timer fires, so a second call during the wait finds 1 and
            // replaces the timer instead of stacking another one.
            pendingRequests++
            timerDisposable?.dispose()
            // intervalRange with count 1 emits once after delayTime seconds, so the 100 second
            // period never applies; loadHistory runs inside map on the timer's thread, and the
            // empty subscriber only keeps the chain alive.
            timerDisposable = Observable.intervalRange(0, 1, delayTime.toLong(), 100, TimeUnit.SECONDS)
                .map { aLong ->
                    loadHistory()
                }.take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {

                }
        }
    }
    /**
     * 读取本地消息
     */
    private fun loadLocalMessages(tagId: String,shouldClearData: Boolean) {
        // Runs on the serial thread, called from refreshHistory. The database query runs here and
        // every change to fields or the view is posted to the main thread.
        var userChatInfo = CommonConfig.AccountManager.getInstance().getUserChatInfo()
        if (userChatInfo == null) {
            userChatInfo = CommonConfig.AccountManager.getInstance().createUserChatInfo()
        }
        // Resets the paging keys so the next history request starts without a chat id or last
        // message id.
        if(shouldClearData) {
            ThreadUtil.runOnMainThread {
                chatId = 0
                lastMsgId = 0
                strategyItem = null
            }
        }
        val currentTime = System.currentTimeMillis()
        // Start of the display window. Example: with a window of 30 minutes, only messages sent in
        // the last 1,800,000 ms are shown, while all stored messages stay in allMessages.
        val lastDate = currentTime - CommonConfig.AccountManager.getInstance().getHistoryWindowMinutes() * 60 * 1000L
        // Loads this author's messages whose sendStatus is not codeTwo, oldest id first, so the
        // list's last element is the newest stored message.
        val query = chatItemDao.queryBuilder()
            .where(ChatItemDao.Properties.DbAuthorId.eq(authorId), ChatItemDao.Properties.SendStatus.notEq(IntModeCodes.codeTwo))
            .orderAsc(ChatItemDao.Properties.Id)
            .build()
        AppLogger.debug("test_time_", "current" + currentTime + ",lastHour:" + lastDate)
        //全部旧消息
        val listData = ArrayList(query.list())
        // The list is copied on the serial thread before this block is posted, so the main thread
        // reads a fixed snapshot.
        ThreadUtil.runOnMainThread {
            //删除所有
            allMessages.clear()
            allMessages.addAll(listData)
            if (listData.size > 0) {
                // The newest stored message provides chatId, becomes strategyItem and records its
                // index for this author.
                var chatItem = listData[listData.size - 1]
                chatId = chatItem.chatId
                CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
                val lastMsgIdStore = MmkvPreferences.getOrCreate(PrefKeys.getLastMsgIdKey())
                // Prefers the last message id saved for this author from an earlier history
                // response, and falls back to the newest stored message's id when none was saved.
                lastMsgId = lastMsgIdStore.getLong(authorId, 0L)
                if (lastMsgId == 0.toLong()) {
                    lastMsgId = chatItem.id
                }
                setCurrentChat(chatItem, false)
                // The index is saved per author in the same store that the send paths write.
                val savedIndex = MmkvPreferences.getOrCreate(PrefKeys.indexKey())
                savedIndex.putLong(authorId, chatItem.index ?: 0L)
            }
            //取指定时间范围的消息
            displayedMessages = ArrayList<ChatItem>()
            // Only messages inside the time window are shown; the view is not called when none
            // qualify.
            for (i in allMessages.indices) {
                if (allMessages[i].sendTime >= lastDate) {
                    displayedMessages.add(allMessages[i])
                }
            }
            if (displayedMessages != null && !displayedMessages.isEmpty()) {
                view.insertList(displayedMessages)
            }
        }
        // Free messages left = free count minus the number of times authorId appears in fe_data,
        // where tryUseFreeMsg adds one entry per use. Example: a free count of 3 with authorId
        // listed twice gives 1. A missing list, or one without this author, gives the full free
        // count.
        ThreadUtil.runOnMainThread {
            if(userChatInfo!=null){
                AppLogger.error("---","authorId="+authorId)
                if (userChatInfo.fe_data == null) {
                    remainingMsgNum = CommonConfig.AccountManager.getInstance().getFreeMsgCount()
                } else {
                    val fileContent = userChatInfo.fe_data
                    if (!fileContent.contains(authorId)) {
                        remainingMsgNum = CommonConfig.AccountManager.getInstance().getFreeMsgCount()
                    } else {
                        val freeCount = CommonConfig.AccountManager.getInstance().getFreeMsgCount()
                        val usedCount = fileContent.count { it == authorId }
                        remainingMsgNum = freeCount - usedCount
                    }
                }
            }
            // Starts the polling timer and also fetches once right away, so the first server page
            // does not wait for the delay.
            scheduleRetry()
            loadHistory()
        }
    }
    /**
     * Stores the item as the newest known message and lets the view refresh its strategy display;
     * a null item is stored but the view is not told.
     */
    private fun setCurrentChat(item: ChatItem?, updateChat: Boolean?) {
        this.strategyItem = item
        if (item != null) {
            view.updateStrategyMsgShow(item, updateChat)
        }
    }

    /**
     * Sends a charge record for this chat and author, using the view's consume log model.
     */
    fun submitConsumeLog() {
        CommonConfig.AccountManager.getInstance().chargeMessage(chatId, authorId, EventKeys.getMessage(), view.getConsumeLogModel())
    }


    /**
     * Cleared by the first non-empty page in appendMessages's newer-messages branch.
     */
    private var isFirstLoad = true

    fun getView(): ChatView {
        return view
    }

    private val sentMessages = ArrayList<ChatItem>()

    /**
     * 发送文本信息服务相应
     */
    override fun sendMessage(msg: ChatItem) {
        // The message is tagged with this author, kept, and put in the view before the request, so
        // it appears at once whatever the result. Only a response with code 0 changes any further
        // state; other codes and errors change nothing here.
        msg.dbAuthorId = authorId
        sentMessages.add(msg)
        view.insertMsg(msg, true)
        ApiProvider.sendMessage(msg.content ?: "", msg.msgType, authorId, true)
            .subscribe(
                { model ->
                    if (model.code == 0) {
                        // The conversation key comes from the server's copy, so a reply stored
                        // under another author is filed there.
                        val dbAuthorId = getDbAuthorId(model.data)
                        model.data.dbAuthorId = dbAuthorId
                        AppLogger.info(logTag, "send msg id:" + model.data.id)
                        //服务器messageId
                        msg.id = model.data.id
                        // The local item takes the server id, while the server's copy is what gets
                        // saved, on the serial thread.
                        ThreadUtil.runOnSerialThread {
                            chatItemDao.insertOrReplace(model.data)
                        }
                        // Once no free messages remain and the account's chat info is not valid,
                        // each send is reported as a charge.
                        if (!CommonConfig.AccountManager.getInstance().isUserInfoChatValid() && remainingMsgNum == 0) {
                            submitConsumeLog()
                        }
                        // Free messages are counted down only while positive, and the new count is
                        // broadcast on the bus.
                        if (remainingMsgNum > 0) {
                            remainingMsgNum--
                            RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
                        }
                        MmkvPreferences.getOrCreate(PrefKeys.indexKey()).putLong(dbAuthorId, model.data.index ?: 0L)
                        // Only a reply for the open conversation moves strategyItem and chatId.
                        if (dbAuthorId == authorId) {
                            setCurrentChat(model.data, false)
                            this.chatId = model.data.chatId
                            CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
                        }

                    }
                }, { e ->
                    e.printStackTrace()
                })
    }

    /**
     * A different author, other than the user, is handed to the account manager to switch to, with
     * no history load here; the same author or the user's own id reloads history.
     */
    override fun switchChatUser(authorId: String?, authorType: Int?, facebook: Boolean?) {
        if (authorId != this.authorId && authorId != ChannelInfo.getUserId()) {
            CommonConfig.AccountManager.getInstance().switchUser(authorId, authorType, false, facebook)
            return
        }
        loadHistory()
    }



    /**
     * Applies a pushed history page with the same steps as loadHistory's success handler, except
     * that the other-author branch saves every item, including the user's own, and this one also
     * stores the index.
     */
    override fun onHistoryData(
        authorId: String?,
        authorType: Int,
        data: HistoryListModel
    ) {
        if (data.itemList.size > 0) {
            val dbAuthorId = getDbAuthorId(data.itemList[0])
            val oldId = lastMsgId
            if (dbAuthorId == this.authorId) {
                chatId = data.itemList[0].chatId
                CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
                // Checked against the previous lastMsgId before it is overwritten on the next
                // line.
                isOlderPage = data.itemList[0].id < oldId
                lastMsgId = data.itemList[0].id
                setCurrentChat(data.itemList[0], data.sayHello)
                appendMessages(ArrayList(data.itemList))
            } else {
                // A page for another author is only saved to the database on the calling thread;
                // the view and paging state are left alone.
                val copyData = ArrayList(data.itemList)
                for (item in copyData) {
                    item.dbAuthorId = dbAuthorId
                    chatItemDao.insertOrReplace(item)
                }
            }
            // The last message id and index are saved under the page's author whichever branch
            // ran, so loadLocalMessages can resume from them for that author.
            MmkvPreferences.getOrCreate(PrefKeys.getLastMsgIdKey())
                .putLong(dbAuthorId, data.itemList[0].id)
            MmkvPreferences.getOrCreate(PrefKeys.indexKey())
                .putLong(dbAuthorId, data.itemList[0].index ?: 0L)
        } else {
            // An empty page only refreshes the greeting, or the strategy display when a newest
            // message is known.
            if (strategyItem == null) {
                view.updateSayHelloMsgShow(data.sayHello)
            } else {
                view.updateStrategyMsgShow(strategyItem!!, data.sayHello)
            }
        }
        // The server's free message count replaces the local one and is broadcast, whether or not
        // the page had items.
        remainingMsgNum = data.remainingMsgNum
        RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
    }


    /**
     * Nothing in this class sets the flag back, so after this no new poll is scheduled; a timer
     * already waiting still fires once.
     */
    override fun cancelLoad() {
        isCancelled = true
    }

    /**
     * 撤销礼物服务器相应
     */
    override fun cancelGift(item: ChatItem?, gift: GiftModel): Boolean {
        if (item != null) {
            // Returns false without a request when the id, author or gift name is missing; a null
            // item returns true and does nothing.
            if (item.id == null || item.dbAuthorId == null || gift.name == null) {
                view.updateCancelGiftStauts(item)
                return false
            }
            // On code 0 the item's status is set and saved on the serial thread; any other code or
            // an error only refreshes the item's display, with the server message shown as a toast
            // when there is one.
            ApiProvider.getApi()
                .cancelGift(
                    item.id.toString(),
                    item.dbAuthorId,
                    gift.name,
                    item.chatId.toString()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commonResponse ->
                    if (commonResponse.code == 0) {
                        //撤销成功
                        item.sendStatus = IntModeCodes.getCodeFour()
                        view.updateCancelGiftStauts(item)
                        ThreadUtil.runOnSerialThread {
                            chatItemDao.insertOrReplace(item)
                        }
                    } else {
                        view.updateCancelGiftStauts(item)
                        commonResponse.msg?.let { ToastUtils.showToast(it) }
                    }
                }, {
                    view.updateCancelGiftStauts(item)
                })
        }
        return true
    }

    /**
     * 更新撤销状态本地db
     */
    private fun markGiftCancelled(presenter: ChatDetailPresenter, id: Long) {
        // Finds the message by a linear scan over all of this author's messages that do not have
        // status codeTwo, since the query does not filter by id.
        val chatItems = chatItemDao.queryBuilder()
            .where(
                ChatItemDao.Properties.DbAuthorId.eq(presenter.authorId),
                ChatItemDao.Properties.SendStatus.notEq(IntModeCodes.codeTwo)
            )
            .build().list()
        for (item in chatItems) {
            if (item.id == id) {
                item.sendStatus = IntModeCodes.codeThree
                // The view update is posted to the main thread, while the database write stays on
                // the calling serial thread.
                ThreadUtil.runOnMainThread { presenter.view.updateCancelGiftStauts(item!!) }
                chatItemDao.insertOrReplace(item)
            }
        }
    }

    /**
     * This fetches 20 items from offset loadedCount, starting at lastMsgId. An error is
     * printed, and like a success it lowers pendingRequests and schedules the next fetch.
     */
    override fun loadHistory() {
        // Requests a page of 20 with the current offset, chat id and last message id; the results
        // are handled on the main thread.
        ApiProvider.getChatHistory(
            loadedCount,
            20,
            chatId,
            lastMsgId,
            authorId
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                view.updateAssistInfo(response.assistGirlInfo)
                // The counter is lowered and the next poll scheduled before the page is handled,
                // so an exception later in this handler does not stop polling.
                pendingRequests--
                scheduleRetry()
                val newIndex = response.index
                // Saves the response index for this author, in the same store that the send paths
                // use.
                val savedPos = MmkvPreferences.getOrCreate(PrefKeys.indexKey())
                savedPos.putInt(authorId, newIndex)
                if (response.itemList.size > 0) {
                    val dbAuthorId = getDbAuthorId(response.itemList[0])
                    val oldId = lastMsgId
                    // The page is shown only when its first item belongs to the open conversation.
                    if (dbAuthorId == authorId) {
                        chatId = response.itemList[0].chatId
                        CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
                        isOlderPage = response.itemList[0].id < oldId
                        lastMsgId = response.itemList[0].id
                        setCurrentChat(response.itemList[0], response.sayHello)
                        appendMessages(ArrayList(response.itemList))
                    } else {
                        // Pages for another author are saved without the user's own messages,
                        // except tips and timeline items, just as appendMessages filters newer
                        // pages.
                        val copyData = ArrayList(response.itemList)
                        for (item in copyData) {
                            item.dbAuthorId = dbAuthorId
                            if(item.fromId==ChannelInfo.getUserId() && item.msgType != "tips" && item.msgType != MsgType.TIMELINE){
                                continue
                            }
                            chatItemDao.insertOrReplace(item)

                        }
                    }
                    MmkvPreferences.getOrCreate(PrefKeys.getLastMsgIdKey())
                        .putLong(dbAuthorId, response.itemList[0].id)
                } else {
                    // With no items, the greeting or strategy display is refreshed with the
                    // response's sayHello value.
                    if (strategyItem == null) {
                        view.updateSayHelloMsgShow(response.sayHello)
                    } else {
                        view.updateStrategyMsgShow(strategyItem!!, response.sayHello)
                    }
                }
                remainingMsgNum = response.remainingMsgNum
                RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())

                // latestContent feeds the account manager's summary of the newest message, taking
                // a translation from strategyItem when that item is text.
                val chatContentModel = response.latestContent
                if (chatContentModel != null) {
                    val item = strategyItem
                    // The item's content is parsed as JSON only to fill a missing translation; a
                    // parse failure is logged and the existing value is kept.
                    if (item != null && item.msgType == "text") {
                        if (item.content?.isNotEmpty() == true) {
                            try {
                                val gson: Gson = CommonConfig.AccountManager.getInstance().getGson()!!
                                val model = gson.fromJson<ChatContentModel>(
                                    item.content,
                                    ChatContentModel::class.java
                                )
                                // An existing translation on the item wins over the one parsed
                                // from its content.
                                if (item.translateStr == null || item.translateStr.isEmpty()) {
                                    if (model.translateStr != null && model.translateStr.isNotEmpty()) {
                                        item.translateStr = model.translateStr
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                AppLogger.errorWithThrowable(
                                    "msg_error",
                                    item.content,
                                    e
                                )
                            }
                        }
                        // For a text strategyItem the item's translation, even null, overwrites
                        // the one in the response before it is copied.
                        chatContentModel.translateStr = item.translateStr
                    }
                    // The content field of the response becomes the summary's text.
                    val latest = ChatContentModel()
                    latest.type = chatContentModel.type
                    latest.text = chatContentModel.content
                    latest.translateStr = chatContentModel.translateStr
                    CommonConfig.AccountManager.getInstance().updateLatestContent(latest, false)
                }


            }, { e ->
                e.printStackTrace()
                pendingRequests--
                scheduleRetry()
            })
    }

    /**
     * Returns true for any nonzero count but records a use only when it is positive, by appending
     * authorId to fe_data and saving it; loadLocalMessages later counts these entries.
     */
    override fun tryUseFreeMsg(): Boolean {
        val useFreeCount = remainingMsgNum
        val isFreeCountAvaliable = useFreeCount != 0
        if (isFreeCountAvaliable && useFreeCount > 0) {
            var userChatInfo = CommonConfig.AccountManager.getInstance().getUserChatInfo()
            if (userChatInfo == null) {
                userChatInfo = CommonConfig.AccountManager.getInstance().createUserChatInfo()
            }
            if (userChatInfo != null) {
                if (userChatInfo.fe_data == null) {
                    userChatInfo.fe_data = ArrayList()
                }
                userChatInfo.fe_data.add(authorId)
                CommonConfig.AccountManager.getInstance().saveUserChatInfo()
            }
        }

        return isFreeCountAvaliable
    }

    /**
     * Compares the balance with the threshold inclusively: 100 against 100 is enough.
     */
    override fun hasEnoughCoins(): Boolean {
        val userBalance = CommonConfig.AccountManager.getInstance().getCoins()
        val userThreshold = CommonConfig.AccountManager.getInstance().getCoinThreshold()
        return userBalance >= userThreshold
    }

    /**
     * Only a received response reaches the view.
     */
    override fun getWhatsapp(authorId: String) {
        ApiProvider.getWhatsapp(authorId, object : Observer<WhatsAppResponse> {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onNext(t: WhatsAppResponse) {
                getView().updateWhatsapp(t)
            }
            // Errors are ignored, so the view gets no update on failure.
            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
            }

        })
    }

    override fun getCachedUrl(): String {
        return cachedUrl
    }

    /**
     * Builds a message-list entry from strategyItem and posts it on the bus; it does nothing when
     * no newest message is known.
     */
    override fun reportLastMsgToList() {
        val item = strategyItem
        if (item != null) {
            // Content that is not valid JSON yields a null model rather than an exception, which
            // leads to empty text and type below.
            val chatContentModel = try {
                CommonConfig.AccountManager.getInstance().getGson()!!.fromJson(item.content, ChatContentModel::class.java)
            } catch (e: Exception) {
                null
            }
            val listItem = MsgList.ItemList()
            // Text items show their parsed text, and image, video and video call items show a
            // fixed label; any other type falls back to parsed text or an empty string.
            listItem.content = if (item.msgType == "text" && chatContentModel != null && chatContentModel.text != null) {
                chatContentModel.text ?: ""
            } else if (item.msgType == "image") {
                "[image]"
            } else if (item.msgType == "video") {
                "[video]"
            } else if (item.msgType == "videoCall") {
                "[video call]"
            } else {
                if (chatContentModel != null && chatContentModel.text != null) {
                    chatContentModel.text ?: ""
                } else {
                    ""
                }
            }
            // A translation is copied from the parsed content only for text items that already
            // have a local translation.
            if (item.msgType == "text") {
                if (item.translateStr != null && chatContentModel != null) {
                    listItem.translateStr = chatContentModel.translateStr
                }
            }
            listItem.index = 0
            listItem.msgId = item.id
            listItem.chatId = item.chatId
            listItem.lastMsgFromUid = item.fromId
            listItem.sendTime = item.sendTime
            listItem.type = chatContentModel?.type ?: ""
            listItem.unread = 0
            // User fields come from the girl passed to setGirl; before that they are null and age
            // is 0.
            listItem.user = MsgList.ItemList.User()
            listItem.user.nickname = girl?.nickname
            listItem.user.avatarList = girl?.avatarList
            listItem.user.id = girl?.authorId
            listItem.user.type = girl?.type
            listItem.user.age = girl?.age ?: 0
            listItem.user.locale = girl?.locale
            RxBus.get().post("UPDATE_MSG_LIST_ITEM", listItem)
        }
    }

    override fun setAuthorId(auId: String) {
        authorId = auId
    }

    /**
     * A call made while a load is running returns at once and is not queued; the flag is cleared
     * on the serial thread after loadLocalMessages has queued its main-thread work.
     */
    override fun refreshHistory(tagId: String, shouldClearData: Boolean) {
        if (isLoading)
            return
        isLoading = true
        ThreadUtil.runOnSerialThread {
            loadLocalMessages(tagId,shouldClearData)
            isLoading = false
        }
    }

    /**
     * Throws NumberFormatException when the string is not an integer.
     */
    override fun setChatId(idStr: String) {
        chatId = idStr.toInt()
        CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
    }

    override fun updateRoomId(room_id: String) {
        CommonConfig.AccountManager.getInstance().setRoomId(room_id)
    }

    /**
     * Sends the choice with a fixed "accept" value. The callback gets true for any response that
     * arrives, whatever its content, and false with a toast on error; the subscription goes into
     * the view's composite disposable.
     */
    override fun respondLotteryChoice(time: Long, callId: String, callBack: ((Boolean) -> Unit)?, lotteryId: String, responseDecision: String) {
        ApiProvider.getApi()
            .lotteryChooseResult(authorId, time, "accept", callId, lotteryId, responseDecision)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ commonResponse ->
                callBack?.invoke(true)
            }, { throwable ->
                callBack?.invoke(false)
                throwable.printStackTrace()
                ToastUtils.showToast("The request failed")
            }, {}) { disposable -> view.getmCompositeDisposable()?.add(disposable) }
    }


    override fun setGirl(girl: Girl) {
        this.girl=girl
    }


    /**
     * The same as sendMessage, but it can also fetch history right after a successful send.
     */
    override fun sendMessageWithReply(msg: ChatItem, floatGirlSendMsg: Boolean) {
        msg.dbAuthorId = authorId
        sentMessages.add(msg)
        view.insertMsg(msg, true)
        ApiProvider.sendMessage(msg.content ?: "", msg.msgType, authorId, true)
            .subscribe(
                { model ->
                    if (model.code == 0) {
                        val dbAuthorId = getDbAuthorId(model.data)
                        model.data.dbAuthorId = dbAuthorId
                        AppLogger.info(logTag, "send msg id:" + model.data.id)
                        msg.id = model.data.id
                        ThreadUtil.runOnSerialThread {
                            chatItemDao.insertOrReplace(model.data)
                        }
                        if (!CommonConfig.AccountManager.getInstance().isUserInfoChatValid() && remainingMsgNum == 0) {
                            submitConsumeLog()
                        }
                        if (remainingMsgNum > 0) {
                            remainingMsgNum--
                            RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
                        }

                        MmkvPreferences.getOrCreate(PrefKeys.indexKey())
                            .putLong(dbAuthorId, model.data.index ?: 0L)
                        if (dbAuthorId == authorId) {
                            setCurrentChat(model.data, false)
                            this.chatId = model.data.chatId
                            CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
                        }
                        // Fetches at once instead of waiting for the next poll, so a reply to this
                        // message can show up sooner.
                        if (floatGirlSendMsg) {
                            loadHistory()
                        }
                    }
                }, { e ->
                    e.printStackTrace()
                })
    }


    /**
     * Builds an icon message whose content is a text model holding the greeting as both text and
     * name, serialized as JSON, and sends it through sendMessage.
     */
    override fun sendIconMessage(showPageUrl: String) {
        val item = ChatItem()
        item.msgType = "icon"
        item.fromId= "-1"
        val chatContentModel = ChatContentModel()
        chatContentModel.type = "text"
        chatContentModel.text = GreetingKeys.getHello()
        chatContentModel.name = GreetingKeys.getHello()
        val json = CommonConfig.AccountManager.getInstance().getGson()?.toJson(chatContentModel)
        item.setContentModel(chatContentModel)
        item.content = json
        sendMessage(item)
    }



    /**
     * The same as sendMessage except that no charge record is sent, and the free count is lowered
     * only after the conversation state is updated.
     */
    override fun sendCustomMessage(msg: ChatItem) {
        msg.dbAuthorId = authorId
        sentMessages.add(msg)
        view.insertMsg(msg, true)
        ApiProvider.sendMessage(msg.content ?: "", msg.msgType, authorId, true)
            .subscribe(
                { model ->
                    if (model.code == 0) {
                        val dbAuthorId = getDbAuthorId(model.data)
                        model.data.dbAuthorId = dbAuthorId
                        AppLogger.info(logTag, "send msg id:" + model.data.id)
                        msg.id = model.data.id
                        ThreadUtil.runOnSerialThread {
                            chatItemDao.insertOrReplace(model.data)
                        }

                        MmkvPreferences.getOrCreate(PrefKeys.indexKey())
                            .putLong(dbAuthorId, model.data.index ?: 0L)
                        if (dbAuthorId == authorId) {
                            setCurrentChat(model.data, false)
                            this.chatId = model.data.chatId
                            CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
                        }

                        if (remainingMsgNum > 0) {
                            remainingMsgNum--
                            RxBus.get().post("REMAIN_MSG_TIME", remainingMsgNum.toString())
                        }
                    }
                }, { e ->
                    e.printStackTrace()
                })
    }


    /**
     * Sends a count of giftNum for new-lucky gifts with a positive giftNum, and 1 otherwise.
     */
    override fun sendGift(authorId: String, authorType: String, gift: GiftModel) {
        sendGiftWithCallback(
            authorId,
            authorType,
            gift,
            if (gift.giftType == GiftTypeKeys.newLuckyType && gift.giftNum > 0)
                gift.giftNum
            else
                1
        )
    }

    private var callId = ""

    override fun getAuthorName(): String = girl?.nickname ?: ""

    /**
     * True only for a positive count; tryUseFreeMsg instead accepts any nonzero count.
     */
    override fun canChatFree(): Boolean = remainingMsgNum > 0

    override fun setCallId(callId: String) {
        this.callId = callId
    }

    /**
     * Calling is inferred from a non-empty callId set through setCallId.
     */
    override fun isCalling(): Boolean = callId.isNotEmpty()

    /**
     * Blank text is dropped; the message goes to this presenter's authorId through sendMessage,
     * with the send time set locally.
     */
    override fun sendTextMessage(authorId: String, type: Int, text: String) {
        if (text.isBlank()) return
        val item = ChatItem()
        item.fromId = "-1"
        item.msgType = "text"
        item.content = text
        item.sendTime = System.currentTimeMillis()
        sendMessage(item)
    }

    /**
     * The view is updated only when the list has items; the subscription goes into the view's
     * composite disposable.
     */
    override fun loadRecommendGirls(authorType: String?, refresh: Boolean) {
        ApiProvider.getApi().getRecommendGirlForBusy(authorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                if (!list.itemList.isNullOrEmpty()) view.showBusyGirls(list.itemList, refresh)
            }, { throwable -> throwable.printStackTrace() }, {}) { disposable -> view.getmCompositeDisposable().add(disposable) }
    }

    /**
     * Clears the assist info in the view.
     */
    override fun onCountdownFinish() {
        view.updateAssistInfo(null)
    }

    override fun getAuthorId(): String {
        return authorId
    }
    /**
     * Does nothing unless both values are present; the database scan runs on the serial thread.
     */
    override fun onGiftCancelled(id: Long?, chatId: Int?) {
        if(id!=null  &&  chatId!=null){
            ThreadUtil.runOnSerialThread {
                markGiftCancelled(this@ChatDetailPresenter,id)
            }
        }
    }


    /**
     * Checks coins, builds the local gift item, and sends it either as a lucky-gift request or as
     * a chat message; both paths end in handleGiftSuccess when the server returns a message.
     */
    override fun sendGiftWithCallback(
        authorId: String,
        authorType: String,
        gift: GiftModel,
        i: Int,
        callSource: Long,
        isNewCallFlow: Boolean,
        callId: String,
        cancelCallBack: ((Boolean) -> Unit)?,
        coinAlgorithmVer: String?
    ) {
        // Total cost = unit coins times count. Example: 10 coins times 5 gives 50, so a balance of
        // 40 with cost type coins shows the toast and the buy popup and returns.
        val paySum = gift.coins * i
        if (CommonConfig.AccountManager.getInstance().getCoins() < paySum && gift.costType == CoinKeys.coins) {
            ToastUtils.showToast("No coins")
            view.showBuyPop("coinsBuyGift", 1, true, false, false, true)
            return
        }

        // The local item is added to the view only after the server accepts the gift, unlike text
        // messages.
        var newChatItem = ChatItem()
        newChatItem.fromId ="-1"
        newChatItem.msgType = "gift"
        newChatItem.sendTime = System.currentTimeMillis()
        newChatItem.dbAuthorId = authorId
        newChatItem.chatId = this.chatId
        // The caller's gift model is changed to carry the count before it is serialized into the
        // item.
        gift.giftNum = i
        var gson = CommonConfig.AccountManager.getInstance().getGson()
        val json = gson?.toJson(gift)
        newChatItem.content = json
        // Lucky gifts use fetchLuckyGift with a count of 1; the report is sent after every
        // response, even one without a message.
        if (gift.giftType == GiftTypeKeys.luckyType) {
            // lucky gifts are sent through their own request instead of a chat message
            ApiProvider.getApi().fetchLuckyGift(gift.id.toInt(), 1, authorId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ luckyGiftPlay ->
                    if (luckyGiftPlay.messageBean != null) {
                        handleGiftSuccess(newChatItem,luckyGiftPlay.messageBean!!, gift,paySum,  callSource, isNewCallFlow, callId, cancelCallBack, coinAlgorithmVer)
                    }
                    SensorLogReporter.reportLuckyGift(OpenKeys.open1, gift.name, luckyGiftPlay.luckyOrderCount?:0,gift.coins,PageNames.getPageName())
                }, { e ->
                    ToastUtils.showToast("Send gift failed")
                    e.printStackTrace()
                    // On failure only the new call flow gets a false callback; the toast is shown
                    // in both cases.
                    if (isNewCallFlow) {
                        cancelCallBack?.invoke(false)
                    }
                }, {

                }, {

                })
        } else {
            // Other gifts are sent as a "gift" chat message with the gift model's JSON as content.
            ApiProvider.sendMessage(newChatItem.content ?: "", newChatItem.msgType, authorId, true)
                .subscribe(
                    { sendlModel ->
                        if (sendlModel.data == null && gift.giftType == GiftTypeKeys.newLuckyType) {
                            // A new-lucky gift whose response has no data shows a failure toast,
                            // whatever the code.
                            ToastUtils.showToast(
                                AppManager.appContext.getString(R.string.send_lucky_gift_fail)
                            )
                        }
                        // Success needs code 0 and data; other codes end here without a callback.
                        if (sendlModel.code == 0) {
                            if (sendlModel.data != null) {
                                handleGiftSuccess(newChatItem,sendlModel.data, gift,paySum,  callSource, isNewCallFlow, callId, cancelCallBack, coinAlgorithmVer)
                            }
                        }
                    }, { e ->
                        ToastUtils.showToast("Send gift failed")
                        e.printStackTrace()
                        if (isNewCallFlow) {
                            cancelCallBack?.invoke(false)
                        }
                    })

        }


    }

    /**
     * Finishes a gift the server accepted: it charges coins, updates the view and storage, moves
     * the conversation state and, in the new call flow, answers the lottery.
     */
    private fun handleGiftSuccess( newItem:ChatItem,chatItem:ChatItem,model:GiftModel,paySum:Int, callSource: Long, isNewCallFlow: Boolean, callId: String, cancelCallBack: ((Boolean) -> Unit)?, coinAlgorithmVer: String?) {
        val gson: Gson = CommonConfig.AccountManager.getInstance().getGson()!!
        // The server's content is parsed as a GiftModel only to copy realLuckyGiftIds back to the
        // sent model.
        val messageData: GiftModel = gson.fromJson(chatItem.content, GiftModel::class.java)
        model.realLuckyGiftIds = messageData.realLuckyGiftIds
        // Coins are deducted locally only for coin-cost gifts, and the new balance is posted on
        // the bus as UPDATE_TASK.
        if (model.costType == CoinKeys.coins) {
            CommonConfig.AccountManager.getInstance().deductCoins(paySum)
            RxBus.get().post(
                "UPDATE_TASK",
                CommonConfig.AccountManager.getInstance().getCoins().toString()
            )
            val consumeLogModel = view.getConsumeLogModel()
            consumeLogModel.num = paySum
            consumeLogModel.source_channel = EventKeys.gift
            // The source channel starts as gift and switches to the new-lucky channel for
            // lucky-source gifts; skill gifts also set the entrance type.
            if (model.giftSource == GiftSource.luckySource) {
                consumeLogModel.source_channel = EventKeys.newLuckyGift
            }
            if (model.giftSource == GiftSource.skill) {
                consumeLogModel.giftSendEntranceType = GiftKeys.getSkillGift()
            }
            consumeLogModel.gift_name = model.name ?: ""
            SensorLogReporter.reportConsume(consumeLogModel)
        }
        // The local item takes the server's id and content before it is shown; the server's copy
        // is the one saved to the database.
        newItem.id = chatItem.id
        chatItem.dbAuthorId = authorId
        newItem.content = chatItem.content
        // Shown with the same insertMsg call that sendMessage uses, after the server has accepted
        // the gift.
        view.insertMsg(newItem, true)
        ThreadUtil.runOnSerialThread { chatItemDao.insertOrReplace(chatItem) }
        MmkvPreferences.getOrCreate(PrefKeys.indexKey()).putLong(
            authorId,
            chatItem.index
        )
        setCurrentChat(chatItem, false)
        this.chatId = chatItem.chatId
        CommonConfig.AccountManager.getInstance().setLastChatId(chatId)
        // The next timeline marker is measured from this gift's send time.
        lastTimelineTime = chatItem.sendTime
        view.showGiftAnimation(model, null)
        if (isNewCallFlow) {
            // In the call's game, callSource is the prize's option id, sent first as the live
            // room's game sends it, with the gift id as the lottery id and the prize title.
            respondLotteryChoice(callSource, callId, cancelCallBack, model.id.toString(), coinAlgorithmVer?:"")
        }
        // New-lucky gifts also pass the award coins from the server's message to the view.
        if (model.giftType == GiftTypeKeys.newLuckyType) {
            view.sendNewLuckyGiftSuccess(model, chatItem.awardCoins)
        }
    }


}
