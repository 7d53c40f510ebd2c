/*
 * Lets a page like or dislike an author. Each action first reports a click log, then calls the
 * matching endpoint, shows a toast and posts a "FOLLOW_EVENT" on RxBus with the outcome. follow()
 * picks the action by FollowType and keeps the subscription in a shared CompositeDisposable, which
 * release() ends. A successful like also sends a greeting chat message. When the server accepts
 * it, the returned ChatItem is stored through the GreenDao DAO and its index is recorded in MMKV.
 * The pageUrl and pageSource given here are copied into every click log.
 */
package com.example.config.follow

import app.analytics.LogKeys
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.util.GreenDaoManager
import com.hwangjr.rxbus.RxBus
import app.constants.GreetingKeys
import app.constants.PrefKeys
import event.FollowEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import network.ApiLocator
import org.json.JSONObject

/**
 * 关注/不关注
 *
 */
class FollowModule(pageUrl: String?, pageSource: String?) {
    companion object

    /**
     * Holds subscriptions added by follow(). After release() has disposed it, RxJava disposes
     * anything later added at once.
     */
    private var disposables: CompositeDisposable? = CompositeDisposable()
    /**
     * Taken from the shared GreenDao session in init and used only to store the reply to the like
     * greeting.
     */
    private val chatItemDao: ChatItemDao?

    private var pageSource: String? = null
    private var pageUrl: String? = null

    init {
        this.pageUrl = pageUrl
        this.pageSource = pageSource
        val daoSession = GreenDaoManager.getInstance().getmDaoSession()
        chatItemDao = daoSession.chatItemDao
    }

    /**
     * The isDisposed check makes a second call do nothing. clear() disposes every tracked
     * subscription before the container itself is disposed.
     */
    fun release() {
        disposables?.run {
            if (!isDisposed) {
                clear()
                dispose()
            }
        }
    }

    /**
     * Affects only click logs reported after this call.
     */
    fun updatePageSource(pageSource: String?) {
        this.pageSource = pageSource
    }

    fun dislike(authorId: String, authorCountry: String): Disposable {
        // A failure while building or reporting the log is printed and swallowed, so the dislike
        // request is still sent.
        try {
            val params = JSONObject()
            params.put(LogKeys.actionKey(), "dislike")
            params.put(LogKeys.typeKey(), "BUTTON")
            params.put(LogKeys.nameKey(), "DISLIKE")
            params.put("author_id_str", authorId)
            params.put("page_url", pageUrl)
            // For example, authorId "123" gives "author_id=123".
            params.put("page_url_parameter", "author_id=$authorId")
            params.put(LogKeys.countryKey(), authorCountry)
            params.put(LogKeys.getPageSourceKey(), pageSource)
            UiLogHandler.getInstance().reportClick(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The first FollowEvent argument is false on success and true on failure, the reverse of
        // like(). The returned Disposable is tracked only when called through follow().
        return ApiLocator.dislike(authorId).subscribe({
            ToastUtils.showToast("Dislike Success!")
            RxBus.get().post("FOLLOW_EVENT", FollowEvent(
                false,
                "Dislike Success!",
                authorId
            ))
        }, {
            ToastUtils.showToast("Dislike Failed!")
            RxBus.get().post("FOLLOW_EVENT", FollowEvent(
                true,
                "Dislike Failed!",
                authorId
            ))
        })
    }

    fun follow(
        followType: FollowType,
        authorId: String,
        authorCountry: String,
        authorNickName: String,
    ) {
        // Subscriptions from a direct like() or dislike() call are not added here, so release()
        // does not end them.
        when (followType) {
            FollowType.FOLLOW -> disposables?.add(like(authorId, authorCountry, authorNickName))
            FollowType.UNFOLLOW -> disposables?.add(dislike(authorId, authorCountry))
        }
    }

    fun like(
        authorId: String,
        authorCountry: String,
        authorNickName: String
    ): Disposable {
        // Logging errors are caught here, so the like request always goes out.
        try {
            val params = JSONObject()
            params.put(LogKeys.actionKey(), "like")
            params.put(LogKeys.typeKey(), "BUTTON")
            params.put(LogKeys.nameKey(), "LIKE")
            params.put("author_id_str", authorId)
            params.put("page_url", pageUrl)
            params.put("page_url_parameter", "author_id=$authorId")
            params.put(LogKeys.countryKey(), authorCountry)
            params.put(LogKeys.getPageSourceKey(), pageSource)
            UiLogHandler.getInstance().reportClick(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ApiLocator.like(authorId).subscribe({
            // The greeting is sent only after the like request succeeds.
            sendLikeMessage(authorNickName, authorId)
            ToastUtils.showToast("Like Success!")
            RxBus.get().post("FOLLOW_EVENT", FollowEvent(
                true,
                "Like Success!",
                authorId
            ))
        }, {
            ToastUtils.showToast("Like Failed!")
            RxBus.get().post("FOLLOW_EVENT", FollowEvent(
                false,
                "Like Failed!",
                authorId
            ))
        })
    }

    private fun sendLikeMessage(nickName: String, authorId: String) {
        val item = ChatItem()
        item.fromId = "-1"
        val chatContentModel = ChatContentModel()
        item.msgType = "icon"
        chatContentModel.setType("like")
        chatContentModel.setText("Hi,$nickName! I liked you! Could u be my girl?")
        chatContentModel.name = GreetingKeys.getLike()
        // If no Gson is available, contentJson is null; the item has no content and an empty
        // string is sent.
        val contentJson = CommonConfig.getInstance().getGson()?.toJson(chatContentModel)
        item.setContentModel(chatContentModel)
        item.content = contentJson

        ApiLocator.sendMessage(
            contentJson ?: "",
            item.msgType,
            authorId,
            "",
            ""
        ).subscribe({
            // Only a reply with code 0 is stored. Any other code is ignored without a toast or
            // log.
            if (it.code == 0) {
                val dbData = it.data
                // Ties the stored message to this author's conversation.
                dbData.dbAuthorId = authorId.toString()
                // The insert is queued on a serial thread, so the MMKV write and bus post below
                // can run before the row exists.
                ThreadUtil.runOnSerialThread {
                    chatItemDao?.insertOrReplace(it.data)
                }

                // 记录该会话最后一条消息的 index
                MmkvPreferences.getOrCreate(PrefKeys.getChatKey())
                    .putLong(authorId + "", it.data.index.toLong())

                // Asks listeners to reload message lists; the empty string payload carries no
                // data.
                RxBus.get().post("UPDATE_MSG_LIST_DATA", "")
            }
        }, {
            it.printStackTrace()
        })
    }

    enum class FollowType {
        FOLLOW, UNFOLLOW
    }
}
