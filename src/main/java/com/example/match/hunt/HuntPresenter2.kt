/*
 * Drives the hunt screen by loading the match list from MatchRepository into HuntView and sending
 * likes and WhatsApp requests through ApiProvider. Construction registers the presenter on the
 * view. A like does two independent things: it calls the like API, whose result only shows a
 * message, and it may also send a greeting chat message, capped per day by counters in the default
 * MMKV store. A sent greeting is saved to the local chat table, its index is stored per author,
 * and an RxBus event asks the message list to update.
 */
package com.example.match.hunt

import app.constants.GreetingKeys
import app.constants.PrefKeys
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.CommonResponse
import com.example.config.model.GirlList
import com.example.config.model.SendModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.util.GreenDaoManager
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class HuntPresenter2(private val repository: MatchRepository, val view: HuntView) : HuntPresenter {
    private val chatItemDao: ChatItemDao? = GreenDaoManager.getInstance().getmDaoSession().getChatItemDao()
    private var likeCount = 0
    private var loading = false
    private var lastFetchTime: Long = 0

    init {
        // Restored from the default MMKV store; 0 when nothing is stored.
        this.likeCount = MmkvPreferences.getDefault().getInt(PrefKeys.SettingsStore.getLikeNumKey(), 0)
        view.presenter = this
        firstLoad = false
    }

    /**
     * Builds an icon-type chat item from the local side (fromId -1) whose content is the Gson JSON
     * of a like greeting. If no Gson instance is returned, an empty string is sent.
     */
    private fun sendLikeMessage(userName: String, authorId: String) {
        val chatItem = ChatItem()
        chatItem.fromId = "-1"

        val chatContentModel = ChatContentModel()
        chatItem.msgType = "icon"
        chatContentModel.setType("like")
        chatContentModel.setText("Hi," + userName + "! I liked you! Could u be my girl?")
        chatContentModel.name = GreetingKeys.like

        val json: String? = CommonConfig.getInstance().getGson()?.toJson(chatContentModel)
        chatItem.setContentModel(chatContentModel)
        chatItem.content = json

        ApiProvider.sendMessage(json ?: "", chatItem.msgType, authorId, "", "")
            .subscribe(
                Consumer { obj: SendModel? -> onSendSuccess(authorId, obj!!) },
                Consumer { obj: Throwable? -> onSendError(obj!!) }
            )
    }

    private fun onSendSuccess(authorId: String, data: SendModel) {
        // Any non-zero code is treated as failure, and nothing is stored or posted.
        if (data.getCode() != 0) return

        data.getData().dbAuthorId = authorId
        // The database write runs on the serial thread while the index and the event happen at
        // once, so listeners may receive the event before the row is written.
        ThreadUtil.runOnSerialThread(Runnable {
            chatItemDao?.insertOrReplace(data.getData())
        })
        MmkvPreferences.getOrCreate(PrefKeys.SettingsStore.getMsgIndexStoreName())
            .putLong("" + authorId, data.getData().index.toLong())
        RxBus.get().post("UPDATE_MSG_LIST_DATA", "")
    }

    private fun onSendError(throwable: Throwable?) {
        throwable!!.printStackTrace()
    }

    /**
     * Caps greetings per day. Once the last like is more than a day old, the message is sent and
     * the count restarts at 1; otherwise a message goes out only while the count is below the
     * configured limit. With a limit of 3 and a count of 2, the message is sent and the count
     * becomes 3, and the next like that day sends nothing.
     */
    private fun tryLike(userName: String, authorId: String) {
        val mmkv = MmkvPreferences.getDefault()
        val likesToday = mmkv.getInt(PrefKeys.AdKeysHolder.getLikeMsgCountKey(), 0)
        val lastLikeTime = mmkv.getLong(PrefKeys.AdKeysHolder.getLastLikeMsgTimeKey(), 0)

        if (TimeUtils.isOlderThanDay(lastLikeTime)) {
            sendLikeMessage(userName, authorId)
            mmkv.putInt(PrefKeys.AdKeysHolder.getLikeMsgCountKey(), 1)
            mmkv.putLong(PrefKeys.AdKeysHolder.getLastLikeMsgTimeKey(), System.currentTimeMillis())
            return
        }

        if (likesToday < CommonConfig.getInstance().getLikeMsgLimit()) {
            sendLikeMessage(userName, authorId)
            mmkv.putInt(PrefKeys.AdKeysHolder.getLikeMsgCountKey(), likesToday + 1)
            mmkv.putLong(PrefKeys.AdKeysHolder.getLastLikeMsgTimeKey(), System.currentTimeMillis())
        }
    }

    override fun likeAuthor(authorId: String, authorName: String) {
        val observer: Observer<CommonResponse> = object : Observer<CommonResponse> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onComplete() {}
            override fun onNext(response: CommonResponse) {
                view.showLikeResult("Like her success")
            }
            override fun onError(throwable: Throwable) {
                view.showLikeResult("Like her failed")
            }
        }

        // The greeting is attempted whatever the like call returns.
        ApiProvider.likeAuthor(authorId, observer)
        tryLike(authorName, authorId)
    }

    override fun loadList() {
        // Calls are ignored while a load is in flight; the flag is cleared on success, error or
        // completion.
        if (loading) return
        setLoading(true)
        lastFetchTime = System.currentTimeMillis()

        repository.loadGirlList(object : MatchRepository.RepositoryCallback {
            override fun onSuccess(data: GirlList?) {
                setLoading(false)
                val list = data?.itemList
                // A missing item list is passed on as an empty list rather than skipped.
                if (list == null) {
                    view.setData(arrayListOf(), false)
                    return
                }

                ToastUtils.showIfDebug("fetch list data")
                view.setData(ArrayList(list), false)
            }

            override fun onError2() {
                setLoading(false)
            }

            override fun onComplete() {
                setLoading(false)
            }
        })
    }

    override fun getWhatsapp(authorId: String) {
        ApiProvider.getWhatsapp(authorId, object : Observer<WhatsAppResponse> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onComplete() {}
            // Errors are dropped, so the view only changes when a response arrives.
            override fun onError(throwable: Throwable) {}
            override fun onNext(response: WhatsAppResponse) {
                view.updateWhatsapp(response)
            }
        })
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    companion object {
        private var firstLoad = false
    }

    override fun onDestroy() {
    }
}
