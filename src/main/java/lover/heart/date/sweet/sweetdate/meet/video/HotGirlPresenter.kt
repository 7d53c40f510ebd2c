/*
 * Loads the "hot" list of girls page by page into a GirlListView and sends gifts to a chosen
 * author. loadGirls and reload share page, loading, endReached and generation. reload bumps
 * generation and resets the offset, so older responses are dropped. Each accepted response either
 * replaces the view's list (first page) or appends to it. sendGift checks the local coin balance
 * and sends the gift as a message; on success it updates the balance, the database and
 * preferences.
 */
package lover.heart.date.sweet.sweetdate.meet.video

import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.hwangjr.rxbus.RxBus
import app.constants.CoinKeys
import app.constants.SettingsStore
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.network.ApiProvider

class HotGirlPresenter(val view: GirlListView) : GirlListPresenter {

    // offset of the next request, advanced by the number of girls already loaded
    var page = 0
    /**
     * Set while a request is in flight, so repeated loadGirls calls start no second request; it is
     * cleared by the response, by an error or by reload.
     */
    var loading = false
    /**
     * Set once a non-null but empty page arrives; loadGirls then does nothing until reload clears
     * it.
     */
    var endReached = false
    // bumped on reload so responses to earlier requests are ignored
    private var generation = 0
    private val chatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao

    /**
     * The offset and end flag are reset; a response still in flight from before the reload is
     * ignored and the first page is requested again.
     */
    override fun reload() {
        generation++
        page = 0
        endReached = false
        loading = false
        loadGirls()
    }

    override fun loadGirls() {
        if(endReached) return
        if(loading) return
        loading = true
        // Captured so the callbacks can tell whether a reload happened after this request was
        // sent.
        val requestGeneration = generation
        // Requests 6 items of the "hot" list starting at offset page.
        ApiProvider.loadGirlList("hot", page, 6, "All", "", object: Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {
                view.getmCompositeDisposable()?.add(d)
            }
            override fun onNext(it: GirlList) {
                // A stale response must not touch loading, since reload has already reset it and
                // may have started a newer request.
                if(requestGeneration != generation) return
                loading = false
                val list = it.itemList
                // A null item list leaves page and endReached unchanged, so the next call requests
                // the same offset again.
                if(list != null) {
                    if(it.itemList.size > 0) {
                        CommonConfig.getInstance().setHotListEmpty(false)
                    }
                    // Offset 0 means the first page, including after reload, so the view's list is
                    // replaced rather than appended; an empty page leaves the view as it is.
                    if(page == 0) {
                        if(!list.isEmpty()) {
                            view.replaceList(list)
                            view.cache(list[0])
                        }
                    } else {
                        if(!list.isEmpty()) {
                            view.updateList(list)
                            view.cache(list[0])
                        }
                    }
                    // For example, with page 0 and 6 girls returned, page becomes 6 and the next
                    // request starts at 6; a later empty response sets endReached.
                    if(list.size > 0) {
                        page += list.size
                    } else {
                        endReached = true
                    }
                }
            }
            override fun onError(e: Throwable) {
                if(requestGeneration != generation) return
                loading = false
                // Clearing loading lets a later loadGirls retry at the same offset.
                view.checkError()
            }
            override fun onComplete() {
            }
        })
    }

    override fun sendGift(authorId: String, authorType: String, gift: GiftModel, coins: Int, girl: Girl) {
        val config = CommonConfig.getInstance()
        // The balance is checked before anything is sent; when it is too low, only a toast is
        // shown.
        if(config.getCoins() < gift.getCoins()) {
            ToastUtils.showToast("No coins")
            return
        }
        val chatItem = ChatItem()
        chatItem.fromId = "-1"
        chatItem.msgType = "gift"
        chatItem.sendTime = System.currentTimeMillis()
        // The gift is serialized with a count of 1, and its JSON becomes the message content; a
        // null Gson sends an empty content string.
        gift.setGiftNum(1)
        val content = config.getGson()?.toJson(gift)
        chatItem.content = content
        ApiProvider.sendMessage(content ?: "", chatItem.msgType, authorId, true)
            .subscribe({
                // Only code 0 counts as success; other codes do nothing and show no toast.
                if (it.code == 0) {
                    val msg = it.data
                    // Coins are deducted locally, and the spend is logged, only for gifts whose
                    // cost type matches the coin key.
                    if(gift.costType == CoinKeys.getCoins()) {
                        CommonConfig.getInstance().deductCoins(gift.getCoins())
                        SensorLogReporter.logGiftConsume(girl, gift)
                    }
                    // Posts the remaining balance as a string on the "UPDATE_TASK" event.
                    RxBus.get().post("UPDATE_TASK", CommonConfig.getInstance().getCoins().toString())
                    msg.dbAuthorId = authorId
                    // The returned message is tagged with the author and written on the serial
                    // thread, replacing any stored row with the same key.
                    ThreadUtil.runOnSerialThread { chatItemDao.insertOrReplace(msg) }
                    // Stores the returned message's index under the author's id.
                    MmkvPreferences.getOrCreate(SettingsStore.getPrefsName()).putLong(authorId, msg.index)
                }
            }, {
                // A failed request shows a toast and prints the stack trace; no coins are
                // deducted.
                ToastUtils.showToast("Send gift failed")
                it.printStackTrace()
            }, {

            }, {
                view.getmCompositeDisposable()?.add(it)
            })
    }
}
