/*
 * Pages through the "hot" girl list and sends gifts to a girl from that list. loadHotGirls asks
 * for 10 items at a time, starting at offset. The first page replaces the view's list and later
 * pages are appended to it. The loading and noMore flags stop overlapping or pointless requests.
 * sendGift checks the coin balance, turns the gift into JSON and sends it as a chat message. When
 * the server returns code 0, onGiftSent deducts coins, saves the returned chat item on a serial
 * thread and stores the message index for the author.
 */
package com.example.other.newplay.play.vertical

import app.constants.CoinKeys
import app.constants.PrefKeys
import app.network.ApiProvider
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.model.SendModel
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HotGirlListPresenter(var view: GirlListView) : GiftSendContract {

    /**
     * Number of items received so far and the start position of the next request; 0 means the next
     * result replaces the list, e.g. after pages of 10 and 7 it is 17.
     */
    var offset = 0
    /**
     * Set while a request is in flight so repeated scroll triggers do not fire parallel requests.
     */
    var loading = false
    /**
     * Set once an empty page arrives; nothing here resets it, so paging stops for this presenter's
     * lifetime.
     */
    var noMore = false
    private val chatItemDao: ChatItemDao =
        GreenDaoManager.getInstance().mDaoSession.chatItemDao

    override fun loadHotGirls() {
        if (noMore || loading) {
            return
        }

        loading = true

        ApiProvider.loadGirlList("hot", offset, 10, "All", "", object : Observer<GirlList> {
            override fun onError(e: Throwable) {
                // Clearing the flag lets a later call retry from the same offset.
                loading = false
                view.checkError()
            }

            override fun onSubscribe(d: Disposable) {
                // The subscription is handed to the view's container so the view can dispose it.
                view.getmCompositeDisposable()?.add(d)
            }

            override fun onNext(data: GirlList) {
                loading = false
                // A null itemList leaves offset and noMore unchanged, so the next call asks for
                // the same page again.
                val dataList = data.itemList ?: return

                if (offset == 0) {
                    if (!dataList.isEmpty()) {
                        view.replaceList(dataList)
                    }
                } else {
                    if (!dataList.isEmpty()) {
                        view.updateList(dataList)
                    }
                }

                // An empty page ends paging, e.g. offset 20 with 0 items returned sets noMore and
                // offset stays 20.
                if (dataList.size > 0) {
                    offset += dataList.size
                } else {
                    noMore = true
                }
            }

            override fun onComplete() {
            }
        })
    }

    override fun sendGift(
        authorId: String,
        authorType: String,
        gift: GiftModel,
        index: Int,
        girl: Girl
    ) {
        // 检查金币余额
        if (CommonConfig.AccountManager.getInstance().coins < gift.coins) {
            // The balance check compares gift.coins whatever the gift's costType is.
            ToastUtils.showToast("No coins")
            return
        }

        // 构建聊天消息
        val chatItem = ChatItem().apply {
            fromId = "-1"
            msgType = "gift"
            sendTime = System.currentTimeMillis()
        }
        // Set before serialization so the sent JSON always carries a count of 1.
        gift.giftNum = 1

        // 将礼物对象转换为JSON
        val content = CommonConfig.AccountManager.getInstance().gson?.toJson(gift)
        // If gson is null, content is null and an empty string is sent as the message body.
        chatItem.content = content

        // 发送礼物
        ApiProvider.sendMessage(content ?: "", chatItem.msgType, authorId, true)
            .subscribe({ sendResult ->
                onGiftSent(gift, girl, authorId, index, sendResult)
            }, { error ->
                onSendError(error)
            })
    }

    private fun onSendError(error: Throwable) {
        ToastUtils.showToast("Send gift failed")
        error.printStackTrace()
    }

    private fun onGiftSent(
        giftModel: GiftModel,
        currentGirl: Girl,
        authorId: String,
        index: Int,
        sendResult: SendModel
    ) {
        // Any non-zero code returns silently: no coins are deducted and nothing is stored.
        if (sendResult.code != 0) {
            return
        }

        val resultItem = sendResult.data

        // 更新金币余额
        if (giftModel.costType == CoinKeys.getCoins()) {
            // Coins are deducted locally only when the gift is paid in coins; after that the new
            // balance is broadcast as a string on "UPDATE_TASK".
            val account = CommonConfig.AccountManager.getInstance()
            account.deductCoins(giftModel.coins)

            RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().coins.toString())

            // 记录日志
            SensorLogReporter.logGiftConsume(currentGirl, giftModel)
        }

        // 保存聊天消息
        resultItem.dbAuthorId = authorId
        // The database write runs on the serial thread, off the subscriber's thread, in submission
        // order.
        ThreadUtil.runOnSerialThread {
            this@HotGirlListPresenter.insertChatItem(resultItem)
        }

        // 更新消息索引
        MmkvPreferences.getOrCreate(PrefKeys.SettingsStore.kv).putLong(authorId, resultItem.index.toLong())
        // The per-author index was saved to the settings store on the line above; this passes the
        // caller's index to the account.
        CommonConfig.AccountManager.getInstance().updateIndex(index)
    }

    private fun insertChatItem(chatItem: ChatItem) {
        chatItemDao.insertOrReplace(chatItem)
    }

}
