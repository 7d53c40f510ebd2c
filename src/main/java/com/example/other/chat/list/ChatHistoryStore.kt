package com.example.other.chat.list

import app.constants.PrefKeys
import app.network.ApiProvider
import com.example.config.AppManager
import com.example.config.ChannelInfo
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.MsgList
import com.example.config.model.util.GreenDaoManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.schedulers.Schedulers

/**
 * The conversations of the message list, one row per peer, kept in the app's preferences so the
 * list survives a restart. A chat screen's UPDATE_MSG_LIST_ITEM (its latest message) updates the
 * peer's row; requestHistory fetches a peer's messages from the server into the message table and
 * updates the row from the newest one.
 */
class ChatHistoryStore private constructor() {
    private val rows = LinkedHashMap<String, MsgList.ItemList>()
    private val prefs = MmkvPreferences.getOrCreate(STORE_NAME)

    init {
        prefs.getList(ROWS_KEY, MsgList.ItemList::class.java).forEach { row ->
            keyOf(row)?.let { rows[it] = row }
        }
        RxBus.get().register(this)
    }

    /** Pinned rows first, then the newest message first. */
    @Synchronized
    fun getRows(): List<MsgList.ItemList> =
        rows.values.sortedWith(compareByDescending<MsgList.ItemList> { it.needTop }.thenByDescending { it.sendTime })

    /** Adds the row or replaces the peer's row; a pinned conversation stays pinned. */
    @Synchronized
    fun put(item: MsgList.ItemList) {
        val key = keyOf(item) ?: return
        rows[key]?.let { old ->
            item.needTop = item.needTop || old.needTop
            // A row built from a message alone has no user details; the known ones are kept.
            if (item.user?.nickname.isNullOrEmpty()) item.user = old.user
        }
        rows[key] = item
        save()
    }

    @Synchronized
    fun setTop(item: MsgList.ItemList, top: Boolean) {
        val key = keyOf(item) ?: return
        (rows[key] ?: item).needTop = top
        rows[key]?.let { save() }
    }

    @Synchronized
    fun remove(item: MsgList.ItemList) {
        val key = keyOf(item) ?: return
        if (rows.remove(key) != null) save()
    }

    /** A chat screen reported its latest message. */
    @Subscribe(tags = [Tag("UPDATE_MSG_LIST_ITEM")], thread = EventThread.MAIN_THREAD)
    fun onLatestMessage(item: MsgList.ItemList) {
        put(item)
    }

    /**
     * Fetches up to [size] messages with the peer [toId] before the message [startId] (all the
     * newest when it is null or not a number), stores them under the peer and updates the peer's
     * row. The message list reloads once they are in.
     */
    fun requestHistory(size: Int, toId: Long, startId: String?) {
        val peerId = toId.toString()
        ApiProvider.getChatHistory(0, size, 0, startId?.toLongOrNull() ?: 0L, peerId)
            .subscribeOn(Schedulers.io())
            .subscribe({ history ->
                val items = ArrayList<ChatItem>(history.itemList)
                if (items.isEmpty()) return@subscribe
                val dao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
                items.forEach {
                    it.dbAuthorId = peerId
                    dao.insertOrReplace(it)
                }
                // The server sends the newest message first.
                val newest = items[0]
                newest.id?.let { MmkvPreferences.getOrCreate(PrefKeys.HISTORY_LAST_MSG_ID).putLong(peerId, it) }
                put(rowOf(peerId, newest, items.count { !it.read && it.fromId != ChannelInfo.userId }))
                ThreadUtil.runOnMainThread { RxBus.get().post("UPDATE_MSG_LIST_DATA", peerId) }
            }, { it.printStackTrace() })
    }

    private fun rowOf(peerId: String, item: ChatItem, unread: Int): MsgList.ItemList {
        val content = try {
            AppManager.gson.fromJson(item.content, ChatContentModel::class.java)
        } catch (e: Exception) {
            null
        }
        return MsgList.ItemList().apply {
            setContent(
                when (item.msgType) {
                    "image" -> "[image]"
                    "video" -> "[video]"
                    "videoCall" -> "[video call]"
                    else -> content?.text ?: ""
                }
            )
            setMsgId(item.id ?: 0L)
            setChatId(item.chatId)
            setLastMsgFromUid(item.fromId)
            setSendTime(item.sendTime)
            setType(content?.getType() ?: "")
            setUnread(unread)
            setUser(MsgList.ItemList.User().apply { setId(peerId) })
        }
    }

    private fun keyOf(item: MsgList.ItemList): String? =
        item.user?.id?.takeIf { it.isNotEmpty() } ?: item.user?.udid?.takeIf { it.isNotEmpty() }
        ?: item.type?.takeIf { it.isNotEmpty() }

    private fun save() {
        prefs.putList(ROWS_KEY, ArrayList(rows.values))
    }

    companion object {
        private const val STORE_NAME = "chat_history_store"
        private const val ROWS_KEY = "rows"

        private val shared: ChatHistoryStore by lazy { ChatHistoryStore() }

        @JvmStatic
        fun getInstance(): ChatHistoryStore = shared
    }
}
