/*
 * Runs a group chat screen. It loads the stored history for the current user and group owner,
 * polls the server every ten seconds for newer messages, and hands finished lists to the view.
 * Fetched batches go from fetchLatestMessages through an optional translation step
 * (translateAndAppend) into appendMessages, which stores them and inserts timeline separators.
 * Outgoing text and gifts are sent to the server and then persisted with the server index as their
 * id. displayList, lastTimeMarker, lastIndex and chatNum are shared by all these paths, and
 * markRefreshing starts loadLocalHistory, which sets lastIndex from history before it fetches and
 * starts polling.
 */
package com.example.other.groupChat

import app.analytics.GiftKeys
import app.analytics.UserSession
import android.os.CountDownTimer
import android.text.Html
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.Md5Hash
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.TranslateUtils
import com.example.config.ChannelInfo
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.gift.GiftModel
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateCacheModelDao
import com.example.config.model.translate.TranslateModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.net.api.Api
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import app.constants.ChatMsgTypes
import app.constants.CoinKeys
import app.constants.EventKeys
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.MsgType
import app.constants.PrefKeys
import app.constants.StatusLabels
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.network.ApiProvider

/**
 * Presenter bound to one group (groupUdid) and one owner (authorId). The key userId + authorId
 * serves as the DB owner tag, the chat-count preference key and the translate-switch entry.
 */
class GroupChatPresenter(
	private val view: GroupChatView,
	private var authorId: String,
	private var groupUdid: String,
	private var previousPage: String
) : GroupChatContract {

	/**
	 * Timestamp of the last timeline separator added. A later message more than a minute past it
	 * gets a new separator.
	 */
	private var lastTimeMarker: Long = 0
	/**
	 * Server index of the newest known message, used as the cursor for getGroupChatLatestMsg. It
	 * stays 0 until history or a fetch sets it.
	 */
	private var lastIndex: Long = 0
	/**
	 * Free unlocks left. It is replaced on every latest-messages response (0 when absent) and
	 * lowered locally by decrementFreeUnlockCount.
	 */
	private var remainFreeUnlockCount = 0
	/**
	 * Stops overlapping fetches. It is cleared on either success or error of the request.
	 */
	private var loading = false
	private var pollTimer: CountDownTimer? = null
	private var translateEnabled = false
	private var chatNum = 0
	/**
	 * Stops markRefreshing from starting a second history reload while one is running.
	 */
	private var refreshing = false
	/**
	 * Becomes true once a non-empty list has been shown. It switches appendMessages from full-list
	 * insertion to incremental insertion.
	 */
	private var historyShown = false
	private val chatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
	private val cachedItems = arrayListOf<ChatItem>()
	private val hourMillis = 60 * 60 * 1000L
	private val minuteMillis = 60_000L
	private val fiveMinuteMillis = 5 * 60 * 1000L
	/**
	 * Everything on screen, timeline separators included, in display order. appendMessages uses it
	 * to drop messages already shown.
	 */
	private var displayList = java.util.ArrayList<ChatItem>()
	private val translateCacheDao = GreenDaoManager.getInstance().getmDaoSession().translateCacheModelDao
	private val maxTranslateBatch = 5
	/**
	 * Serializes translatePending runs so concurrent toggles do not filter and look up the same
	 * messages at once.
	 */
	private val translateMutex = Mutex()

	/**
	 * Translates up to the last five received text messages that have no translation. Each one is
	 * resolved first from translateStr inside its JSON content, then from the MD5-keyed cache, and
	 * only the rest go to the translate API. msgOriginList keeps those messages in request order
	 * so results can be matched by position. The lock covers filtering and cache lookups only; the
	 * network result arrives later in handleTranslateResult.
	 */
	private suspend fun translatePending(msgs: java.util.ArrayList<ChatItem>) {
		DebugLogger.debug("translate", "begin")




			translateMutex.withLock {
				// 过滤仅文本、非自己发的消息
				var msgPendingTranslate = java.util.ArrayList<ChatItem>().apply {
					msgs.forEach { msg ->
						if (msg.fromId != ChannelInfo.userId && msg.msgType == "text" && msg.content.isNotEmpty() && msg.id != null) {
							add(msg)
						}
					}
				}
				// This returns from the whole function and releases the lock when no message
				// qualifies.
				if (msgPendingTranslate.isEmpty()) return

				// 批量截断：只取最后 N 条
				if (msgPendingTranslate.size > maxTranslateBatch) {
					// With 8 candidates, subList(3, 8) keeps positions 3 to 7, the last five in
					// list order.
					msgPendingTranslate = java.util.ArrayList(
						msgPendingTranslate.subList(
							msgPendingTranslate.size - maxTranslateBatch, msgPendingTranslate.size
						)
					)
				}

				// 再次过滤：跳过已有 translateStr 的
				msgPendingTranslate = java.util.ArrayList<ChatItem>().apply {
					msgPendingTranslate.forEach { msg ->
						if (msg.translateStr.isNullOrEmpty()) add(msg)
					}
				}

				if (msgPendingTranslate.isEmpty()) return

				// 构造 origin list 和 msg 列表
				val msgOriginList = java.util.ArrayList<ChatItem>()
				val msgTranslateList = java.util.ArrayList<String>()
				msgPendingTranslate.forEach { msg ->
					val chatContentModel =
						AppManager.gson.fromJson(msg.content, ChatContentModel::class.java)
							?: return@forEach

					if (!chatContentModel.translateStr.isNullOrEmpty()) {
						msg.translateStr = chatContentModel.translateStr
						return@forEach
					}

					// The cache lookup runs on Dispatchers.IO and resumes on the caller's
					// dispatcher. The first matching row is used.
					val cachedTranslations = withContext(Dispatchers.IO) {
						val md5 = Md5Hash.md5(chatContentModel.text)
						TranslateUtils.getTranslateCacheDao().queryBuilder()
							.where(TranslateCacheModelDao.Properties.MsgMd5.eq(md5)).list()
					}
					if (!cachedTranslations.isNullOrEmpty()) {
						msg.translateStr = cachedTranslations[0].translateStr
						return@forEach
					}

					msgTranslateList.add(chatContentModel.text)
					msgOriginList.add(msg)
				}

				if (msgTranslateList.isNotEmpty()) {
					// The request runs on the IO scheduler and the result is handled on the main
					// thread. Errors are only logged.
					ApiProvider.getApi().translate(
						Api.ApiSettings.getAppKey(),
						msgTranslateList,
						Api.ApiSettings.getAppId(),
						TranslateUtils.getTargetLanguage()
					).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
							handleTranslateResult(msgOriginList, it)
						}, {
							logTranslateError(it)
						})



				}
			}

	}

	/**
	 * Writes each translation back to msgOriginList by index, so the response is read as listing
	 * translations in request order. Html.fromHtml decodes entities in the translated text. The
	 * updated ChatItems are stored through the serial thread, and then the view redraws them.
	 */
	private fun handleTranslateResult(
		msgOriginList: ArrayList<ChatItem>, model: TranslateModel?
	) {
		if (model?.data?.translations != null) {

			if (model.data.translations.size > 0) {

				val tmp: ArrayList<TranslateCacheModel> = ArrayList<TranslateCacheModel>()
				val translations: List<TranslateModel.DataBean.TranslationsBean> = model.data.translations
				for (i in translations.indices) {
					msgOriginList[i].translateStr =
						Html.fromHtml(translations[i].translatedText).toString()
					// 缓存


					val contentModel = AppManager
						.gson.fromJson(msgOriginList[i].content, ChatContentModel::class.java)
					val tempModel: TranslateCacheModel = TranslateCacheModel()
					tempModel.msg = contentModel.text
					tempModel.msgMd5 = Md5Hash.md5(contentModel.text)
					tempModel.translateStr = msgOriginList[i].translateStr
					tmp.add(tempModel)

				}
				ThreadUtil.runOnSerialThread {
					//存入数据库
					chatItemDao.insertOrReplaceInTx(msgOriginList)
				}

				ThreadUtil.runOnMainThread {
					view.refreshTranslatedMsg()
				}
			}
		}

		DebugLogger.debug("translate", "success")

	}

	private fun logTranslateError(e: Throwable) {
		DebugLogger.debug("translate", "" + e.localizedMessage)
	}

	/**
	 * Flips translateEnabled and mirrors it in the account's translatedSwitch list under userId +
	 * authorId, then persists the account state. When switching on, the target language is
	 * refreshed first. If it is "en", the switch goes back off with a toast and nothing is saved.
	 * Otherwise the messages already in displayList are translated.
	 */
	private suspend fun toggleTranslate() {
		// Falls back to defaultChatInfo when no chat info is stored. If both are null, only the
		// in-memory flag changes.
		var chatRecordInfo = CommonConfig.AccountManager.getInstance().chatInfo
		if (chatRecordInfo == null) {
			chatRecordInfo = CommonConfig.AccountManager.getInstance().defaultChatInfo
		}
		translateEnabled = !translateEnabled
		ToastUtils.showIfDebug("translate1 :" + translateEnabled)


		if (translateEnabled) {
			TranslateUtils.refreshLanguage()
			if (TranslateUtils.getTargetLanguage() == "en") {
				translateEnabled = false
				ToastUtils.showToast("No need to translate, as the message language and system language are the same")
				return
			}
			view.setTranslateSwitchStatus(translateEnabled)
			chatRecordInfo?.let { info ->
				if (info.translatedSwitch == null) {
					info.translatedSwitch = ArrayList()
					info.translatedSwitch.add(CommonConfig.AccountManager.getInstance().userId + authorId)
				} else {
					if (info.translatedSwitch.contains(CommonConfig.AccountManager.getInstance().userId + authorId) != true) {
						info.translatedSwitch.add(CommonConfig.AccountManager.getInstance().userId + authorId)
					}
				}
			}

			translatePending(displayList)
		} else {
			view.setTranslateSwitchStatus(translateEnabled)
			chatRecordInfo?.let { info ->
				if (info.translatedSwitch != null && info.translatedSwitch.contains(CommonConfig.AccountManager.getInstance().userId + authorId)) {
					info.translatedSwitch.remove(CommonConfig.AccountManager.getInstance().userId + authorId)
				}
			}
		}

		// Reached only when the switch actually changed, so the "en" early return skips
		// persisting.
		CommonConfig.AccountManager.getInstance().saveState()
	}

	private fun appendMessages(list: ArrayList<ChatItem>) {
		// historyShown means history is already on screen. Own messages are dropped here
		// because addMessage already showed them, and removeAll depends on ChatItem equality to
		// skip items displayList already holds.
		if (historyShown) {
			val iterator = list.iterator()
			while (iterator.hasNext()) {
				val msg = iterator.next()
				if (msg.fromId != ChannelInfo.userId) {
					// The server index doubles as the DAO primary key, so a message fetched again
					// replaces its stored row instead of adding a second one.
					msg.id = msg.index
					msg.dbAuthorId = CommonConfig.AccountManager.getInstance().userId + authorId
					chatItemDao.insertOrReplace(msg)
				} else {
					iterator.remove()
				}
			}
			list.removeAll(displayList)
			// Reversal puts the batch into display order, since fetchLatestMessages treats
			// itemList[0] as the newest (its index becomes lastIndex).
			list.reverse()
			if (list.size > 0) {
				displayList.addAll(list)
			}
			// Called even when nothing is left after filtering, with an empty list.
			view.insertLatestMsg(list)
		} else {
			// First batch with nothing shown yet: it is stored in full and appended to displayList
			// with separators.
			list.reverse()
			for (msg in list) {
				msg.dbAuthorId = CommonConfig.AccountManager.getInstance().userId + authorId
				msg.id = msg.index
				chatItemDao.insertOrReplace(msg)
			}
			if (list.size > 0) {
				for (i in list.indices) {
					// All three branches add the same separator, so in effect any gap over one
					// minute starts a new one. Example: marker 0 and a message at 1,000,000 ms
					// adds a separator and moves the marker there. A message 30,000 ms later gets
					// none.
					if (list[i].sendTime - lastTimeMarker >= hourMillis) {
						val msg = ChatItem()
						msg.msgType = MsgType.TIMELINE
						// A separator carries only the send time as a decimal string in its
						// content.
						msg.content = list[i].sendTime.toString()
						displayList.add(msg)
						lastTimeMarker = list[i].sendTime
					} else if (list[i].sendTime - lastTimeMarker > fiveMinuteMillis) {
						val msg = ChatItem()
						msg.msgType = MsgType.TIMELINE
						msg.content = list[i].sendTime.toString()
						displayList.add(msg)
						lastTimeMarker = list[i].sendTime
					} else if (list[i].sendTime - lastTimeMarker > minuteMillis) {
						val msg = ChatItem()
						msg.msgType = MsgType.TIMELINE
						msg.content = list[i].sendTime.toString()
						displayList.add(msg)
						lastTimeMarker = list[i].sendTime
					}

					displayList.add(list[i])
				}
				// Only a non-empty batch marks history as shown. insertList receives the whole
				// displayList, not just the batch.
				historyShown = true
				view.insertList(displayList)
			}
		}
	}

	/**
	 * Uses the same chain as translatePending for a freshly fetched batch, but with no
	 * five-message cap and no mutex: content translateStr first, then the MD5 cache, then the API.
	 * Here the sender check reads userInfo.userId. The batch is appended after the request either
	 * succeeds or fails, so translation never holds messages back.
	 */
	private fun translateAndAppend(msgList: java.util.ArrayList<ChatItem>) {

		var msgPendingTranslate = java.util.ArrayList<ChatItem>()
		msgList.forEach {
			if (it.userInfo.userId != ChannelInfo.userId && it.msgType == "text" && it.content.isNotEmpty()) {
				if (it.translateStr.isNullOrEmpty()) {
					msgPendingTranslate.add(it)
				}

			}
		}
		if (msgPendingTranslate.isEmpty()) {
			//直接append
			appendMessages(msgList)
			return
		}
		val msgOriginList = java.util.ArrayList<ChatItem>()
		val msgTranslateList: ArrayList<String> = ArrayList<String>()
		msgPendingTranslate.forEach {

			val chatContentModel =
				AppManager.gson.fromJson(it.content, ChatContentModel::class.java)
					?: return@forEach
			if (!chatContentModel.translateStr.isNullOrEmpty()) {
				it.translateStr = chatContentModel.translateStr
				return@forEach
			}
			//按文本 md5 查找翻译缓存，有则直接使用，不再调用接口翻译
			val md5 = Md5Hash.md5(chatContentModel.text)

			// This query runs synchronously on the calling thread, which is the main thread when
			// called from the fetch subscriber.
			val cachedTranslations = TranslateUtils.getTranslateCacheDao().queryBuilder()
				.where(TranslateCacheModelDao.Properties.MsgMd5.eq(md5)).list()
			if (!cachedTranslations.isNullOrEmpty()) {
				it.translateStr = cachedTranslations[0].translateStr
				return@forEach
			}
			//加入翻译
			msgTranslateList.add(chatContentModel.text)
			//加入保持顺序的列表 翻译缓存列表
			msgOriginList.add(it)
		}
		// If content or cache resolved every candidate, no request is made and the batch is
		// appended at once.
		if (msgTranslateList.isNotEmpty()) {
			ApiProvider.getApi().translate(
					Api.ApiSettings.getAppKey(),
					msgTranslateList,
					Api.ApiSettings.getAppId(),
					TranslateUtils.getTargetLanguage()
				).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe({ response ->
					response.data?.let {
						if (it.translations?.isNotEmpty() == true) {
							val tmp: ArrayList<TranslateCacheModel> =
								ArrayList<TranslateCacheModel>()
							DebugLogger.debug(
								"translate",
								"locale:${TranslateUtils.getTargetLanguage()}"
							)
							val translations: List<TranslateModel.DataBean.TranslationsBean> = response.data.translations
							for (i in translations.indices) {
								// Matched by position against msgOriginList, which was filled in
								// the same order as msgTranslateList.
								msgOriginList[i].translateStr =
									Html.fromHtml(translations[i].translatedText).toString()
								// 缓存

								DebugLogger.debug(
									"translate",
									"${Html.fromHtml(translations[i].translatedText)}," +
											"${translations[i].detectedSourceLanguage}"
								)
								val contentModel = AppManager.gson.fromJson(
									msgOriginList[i].content, ChatContentModel::class.java
								)
								val tempModel = TranslateCacheModel()
								tempModel.msg = contentModel.text
								tempModel.msgMd5 = Md5Hash.md5(contentModel.text)
								tempModel.translateStr = msgOriginList[i].translateStr
								tmp.add(tempModel)


							}
							// Only this path writes new rows to the translation cache, which later
							// lookups by text MD5 will find.
							ThreadUtil.runOnSerialThread {
								translateCacheDao?.insertOrReplaceInTx(tmp)
							}

						}
					}

					ThreadUtil.runOnMainThread {
						appendMessages(msgList)
					}
					DebugLogger.debug("translate", "success")
				}, {
					ThreadUtil.runOnMainThread {
						appendMessages(msgList)
					}
					DebugLogger.debug("translate", "" + it.localizedMessage)
				})
		} else {
			appendMessages(msgList)
		}
	}

	/**
	 * Shows an outgoing message at once, preceded by a separator when at least a minute has passed
	 * since lastTimeMarker (marker 10:00:00, now 10:01:00 gives one). Then it sends the message.
	 * The server index is filled in later by sendMessageToServer.
	 */
	override fun addMessage(msg: ChatItem) {
		msg.dbAuthorId = CommonConfig.AccountManager.getInstance().userId + authorId
		val now = System.currentTimeMillis()
		if (now - lastTimeMarker >= minuteMillis) {
			val temp = ChatItem().apply {
				msgType = MsgType.TIMELINE
				content = now.toString()
			}
			view.insertMsg(temp, true)
			// 更新时间标记
			lastTimeMarker = now
		}
		view.insertMsg(msg, true)
		sendMessageToServer(msg)
	}

	override fun fetchLatestMessages() {
		if (loading) return
		loading = true
		// Requests messages after lastIndex. A poll tick that arrives during a slow request is
		// dropped by the loading check. The disposable is added to the view's CompositeDisposable,
		// and an error only clears loading.
		ApiProvider.getApi().getGroupChatLatestMsg(groupUdid, lastIndex)
			.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
				loading = false
				val itemList = data.itemList
				if (null != itemList && itemList.size > 0) {
					// itemList[0] is taken as the newest, so its index becomes the next cursor.
					lastIndex = itemList[0].index
					if (translateEnabled && itemList.size > 0) {
						translateAndAppend(itemList)
					} else {
						appendMessages(itemList)
					}
				}
				// The chat count is saved and broadcast only when it changes, so repeated polls
				// with the same index post nothing.
				data.index?.let {
					val num = it.toInt()
					if (chatNum != num) {
						chatNum = num
						MmkvPreferences.getOrCreate(PrefKeys.CHAT_NUM)
							.putInt(CommonConfig.AccountManager.getInstance().userId + authorId, num)
						RxBus.get().post("UPDATE_GROUP_CHAT_NUM", groupUdid)
					}

				}
				data.fansContentList?.let {
					// The view receives at most six fans-content entries.
					if (it.size > 6) {
						view.updateFansContentList(ArrayList(it.take(6)))
					} else {
						view.updateFansContentList(it)
					}
				}

				remainFreeUnlockCount =
					data.remainFreeUnlockCount?.toInt() ?: 0

				view.updateData(
					data.guardStatus ?: StatusLabels.getNone(),
					data.topNotice ?: "",
					data.loveInfo,
					data.liveWindowInfo,
					data.canSendMsg ?: false,
					myUserInfo = data.myUserInfo,
					groupOwnerInfo = data.groupOwnerInfo,
					showUploadMoreBtn = data.showUploadMoreBtn

				)
			}, { loading = false }, {}, { d -> view.getmCompositeDisposable()?.add(d) })
	}

	/**
	 * Reads every stored message for the user/owner key, ordered by id (the server index), on the
	 * calling thread. On the main thread it then rebuilds displayList with separators, skipping
	 * messages older than 15 days. It also restores lastIndex and chatNum from the last stored
	 * row, fetches newer messages and starts polling.
	 */
	private fun loadLocalHistory() {
		val cachedList = ArrayList<ChatItem>(
			chatItemDao.queryBuilder()
				.where(ChatItemDao.Properties.DbAuthorId.eq(CommonConfig.AccountManager.getInstance().userId + authorId))
				.orderAsc(ChatItemDao.Properties.Id).build().list()
		)

		// 计算 15 天前的时间戳（毫秒）
		val fifteenDaysAgo = System.currentTimeMillis() - (15L * 24 * 60 * 60 * 1000)

		// All view and list state is touched on the main thread. The query above runs on the
		// serial thread when called from markRefreshing.
		ThreadUtil.runOnMainThread {
		// 清空并添加消息
		cachedItems.clear()
		displayList.clear()
		cachedItems.addAll(cachedList)

		for (i in cachedItems.indices) {

			// 只处理 15 天内的消息，超过 15 天的直接跳过
			if (cachedItems[i].sendTime < fifteenDaysAgo) {
				continue
			}


			// A separator is forced for position 0 and the marker starts there. The gap test below
			// then sees zero, so no second separator is added.
			if (i == 0) {
				val msg = ChatItem()
				msg.msgType = MsgType.TIMELINE
				msg.content = cachedItems[i].sendTime.toString()
				displayList.add(msg)
				lastTimeMarker = cachedItems[i].sendTime
			}
			if (cachedItems[i].sendTime - lastTimeMarker > hourMillis) {
				val msg = ChatItem()
				msg.msgType = MsgType.TIMELINE
				msg.content = cachedItems[i].sendTime.toString()
				displayList.add(msg)
				lastTimeMarker = cachedItems[i].sendTime
			} else if (cachedItems[i].sendTime - lastTimeMarker > fiveMinuteMillis) {
				val msg = ChatItem()
				msg.msgType = MsgType.TIMELINE
				msg.content = cachedItems[i].sendTime.toString()
				displayList.add(msg)
				lastTimeMarker = cachedItems[i].sendTime
			} else if (cachedItems[i].sendTime - lastTimeMarker > minuteMillis) {
				val msg = ChatItem()
				msg.msgType = MsgType.TIMELINE
				msg.content = cachedItems[i].sendTime.toString()
				displayList.add(msg)
				lastTimeMarker = cachedItems[i].sendTime
			}
			//荐片当解锁时 处理本地缓存
			if (cachedItems[i].msgType == ChatMsgTypes.getLockedMsg()) {
				// A parse failure keeps the default model and is reported through CrashReport, so
				// the row is still displayed.
				var tempChatContentModel = ChatContentModel()
				if (cachedItems[i].content.isNotEmpty()) {
					try {
						tempChatContentModel = CommonConfig.AccountManager.getInstance().gson!!.fromJson(
							cachedItems[i].content, ChatContentModel::class.java
						)
					} catch (e: Exception) {
						//上报错误 处理之后的聊天 该消息不正确
						CrashReport.postCatchedException(Throwable("chat msg:" + cachedItems[i].content))

					}

				}
				// A paid message not yet unlocked is switched to unlocked when the FANS_UNLOCK
				// preference holds true for its fansContentId. The rewritten content is then saved
				// back.
				if (tempChatContentModel.free == false && tempChatContentModel.unlocked != true &&
					MmkvPreferences.getOrCreate(PrefKeys.FANS_UNLOCK)
						.getBoolean("${tempChatContentModel.fansContentId}", false)
				) {
					tempChatContentModel.unlocked = true
					cachedItems[i].content =
						CommonConfig.AccountManager.getInstance().gson?.toJson(tempChatContentModel)
					saveMessage(cachedItems[i])
				}
			}
			displayList.add(cachedItems[i])
		}
		// lastIndex and chatNum come from the last row by id, even when that row was older than 15
		// days and not displayed.
		if (cachedList.size > 0) {
			val lastMsg = cachedList[cachedList.size - 1]
			lastIndex = lastMsg.index
			chatNum = lastMsg.index.toInt()
			historyShown = true
		}
		view.insertList(displayList)
		// 拉取最新
		fetchLatestMessages()
		// 启动轮询
		ThreadUtil.runOnMainThread {
			startPolling()
		}
		// 恢复翻译开关
		view.setTranslateSwitchStatus(translateEnabled)
		}
	}

	/**
	 * Adds a separator as addMessage does and builds a local gift item whose content is the gift
	 * as JSON. The item is posted unless the gift is the LuckyType. The item is shown only after
	 * the server replies, in onGiftSent.
	 */
	override fun sendGift(gift: GiftModel) {
		val now = System.currentTimeMillis()
		if (now - lastTimeMarker >= minuteMillis) {
			val temp = ChatItem()
			temp.apply {
				msgType = "timeline"
				content = now.toString()
			}
			view.insertMsg(temp, true)
			lastTimeMarker = now
		}
		val chatItemGift = ChatItem()
		chatItemGift.fromId = ChannelInfo.userId
		chatItemGift.msgType = "gift"
		chatItemGift.sendTime = System.currentTimeMillis()
		chatItemGift.dbAuthorId = CommonConfig.AccountManager.getInstance().userId + authorId
		// 幸运礼物保留原有数量，其他礼物数量为 1
		if (gift.giftType == GiftTypeKeys.getNewLuckyType()) {
			//NoOp
		} else {
			gift.giftNum = 1
		}
		// 生成消息内容
		chatItemGift.content = CommonConfig.AccountManager.getInstance().gson?.toJson(gift)

		// 不是 LuckyType 才发送
		if (gift.giftType != GiftTypeKeys.getLuckyType()) {
			ApiProvider.getApi().sendGroupChatMsg(
					groupUdid,
					chatItemGift.msgType,
					chatItemGift.content ?: "",
					chatItemGift.replyMsgId,
					chatItemGift.replyMsgStr
				).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe({ response ->
					if (response.code == 0) {

						// A success code with no data shows a failure toast only for the new lucky
						// type. Other types stay silent.
						if (response.data == null && gift.giftType == GiftTypeKeys.getNewLuckyType()) {

							ToastUtils.showToast(
								AppManager
									.appContext.getString(R.string.send_lucky_gift_fail)
							)

						}
						//更新消息
						response.data?.let { newItem ->
							newItem.id = newItem.index
							onGiftSent(chatItemGift, newItem, gift)
						}
					} else {
						response.msg?.let {
							ToastUtils.showToast(
								it
							)
						}
					}
				}, {
					ToastUtils.showToast("Send gift failed")
					it.printStackTrace()
				})
		}
	}


	/**
	 * Replaces the local item's content, sender info and id with the server copy, then shows it.
	 * For coin gifts it deducts coins times giftNum locally (10 coins × 5 = 50) and reports a
	 * consume event whose channel and entrance depend on giftSource. It then stores the server
	 * index as the chat count and persists the server item. The lucky result appears only for the
	 * new lucky type with awardCoins above 0.
	 */
	private fun onGiftSent(
		chatItemGift: ChatItem, newItemFromServer: ChatItem, giftLocal: GiftModel
	) {
		// 更新本地消息
		chatItemGift.content = newItemFromServer.content
		chatItemGift.userInfo = newItemFromServer.userInfo
		chatItemGift.id = newItemFromServer.index

		// 在界面上展示礼物消息
		view.insertMsg(chatItemGift, true)

		// 同步服务端返回的幸运礼物 id
		val realLuckyGiftIds = CommonConfig.AccountManager.getInstance().gson!!.fromJson(
				newItemFromServer.content, GiftModel::class.java
			).realLuckyGiftIds

		giftLocal.realLuckyGiftIds = realLuckyGiftIds
		if (giftLocal.costType == CoinKeys.getCoins()) {
			CommonConfig.AccountManager.getInstance().deductCoins(giftLocal.coins * giftLocal.giftNum)
			val logModel = view.consumeLogModel
			logModel.num =
				giftLocal.coins * giftLocal.giftNum
			logModel.source_channel = EventKeys.getGift()
			if (giftLocal.giftSource == GiftSource.roomSource) {
				logModel.source_channel = EventKeys.getNewLuckyGift()
			}
			if (giftLocal.giftSource == GiftSource.chatSource) {
				logModel.giftSendEntranceType = GiftKeys.getSkillGift()
			}

			logModel.gift_name = giftLocal.name ?: ""
			logModel.trigger_page = UserSession.getTriggerPage()
			logModel.previous_page = previousPage
			SensorLogReporter.reportConsume(logModel)
		}


		// 更新本地 DB 与索引
		chatItemGift.index = newItemFromServer.index
		newItemFromServer.index?.let { idx ->
			val newNum = idx.toInt()
			chatNum = newNum
			MmkvPreferences.getOrCreate(PrefKeys.CHAT_NUM)
				.putLong(CommonConfig.AccountManager.getInstance().userId + authorId, idx)
			// 发通知
			RxBus.get().post("UPDATE_GROUP_CHAT_NUM", groupUdid)
		}
		RxBus.get()
			.post("UPDATE_TASK", CommonConfig.AccountManager.getInstance().taskCount.toString())
		newItemFromServer.dbAuthorId = CommonConfig.AccountManager.getInstance().userId + authorId
		ThreadUtil.runOnSerialThread {
			chatItemDao.insertOrReplace(newItemFromServer)
		}

		// 更新最后一次消息时间标记
		lastTimeMarker = newItemFromServer.sendTime

		// 通知视图：送礼成功
		view.showSendGiftSuccess(giftLocal)
		// 幸运礼物中奖结果
		if (giftLocal.giftType == GiftTypeKeys.getNewLuckyType()) {
			val awardCoins = newItemFromServer.awardCoins
			if (awardCoins > 0) {

				view.showLuckyGiftResult(giftLocal, awardCoins)
			}
		}
	}

	/**
	 * On code 0, the server index becomes both id and index of the local item and of the returned
	 * copy, which is stored under the user/owner key. Any other code, or a network error, sets
	 * showAlert on the local item and asks the view to redraw the last item.
	 */
	private fun sendMessageToServer(msg: ChatItem) {
		ApiProvider.getApi().sendGroupChatMsg(
				groupUdid, msg.msgType, msg.content ?: "", msg.replyMsgId, msg.replyMsgStr
			).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			.subscribe({ response ->
				if (response.code == 0) {

					response.data.dbAuthorId = CommonConfig.AccountManager.getInstance().userId + authorId
					msg.index = response.data.index
					response.data.index?.let {
						val num = it.toInt()
						chatNum = num
						MmkvPreferences.getOrCreate(PrefKeys.CHAT_NUM)
							.putLong(CommonConfig.AccountManager.getInstance().userId + authorId, it)
						// 发通知
						RxBus.get().post("UPDATE_GROUP_CHAT_NUM", groupUdid)
					}
					msg.id = response.data.index
					response.data.id = response.data.index

					ThreadUtil.runOnSerialThread {
						chatItemDao.insertOrReplace(response.data)
					}


				} else {
					msg.showAlert = true
					view.notifyLastItemChange(msg)
					response.msg?.let { message ->
						ToastUtils.showToast(
							message
						)
					}
				}
			}, {
				it.printStackTrace()
				msg.showAlert = true
				view.notifyLastItemChange(msg)
			})
	}

	override fun isTranslateEnabled(): Boolean {


		return translateEnabled
	}


	override fun cancelPolling() {
		pollTimer?.cancel()
	}

	/**
	 * Uses a timer of Long.MAX_VALUE length that ticks every 10,000 ms, so in practice it never
	 * finishes. Each tick fetches only while logged in. Any earlier timer is cancelled first so
	 * repeated calls do not stack.
	 */
	override fun startPolling() {

		pollTimer?.cancel()
		pollTimer = object : CountDownTimer(Long.MAX_VALUE, 10_000) {
			override fun onTick(millisUntilFinished: Long) {
				if (CommonConfig.AccountManager.getInstance().isLoggedIn) {
					fetchLatestMessages()
				}
			}

			override fun onFinish() { /* 不会结束 */
			}
		}
		pollTimer?.start()
	}


	/**
	 * The write is queued on the serial thread, like the other background DAO writes here, which
	 * keeps them in order.
	 */
	override fun saveMessage(item: ChatItem) {
		try {
			ThreadUtil.runOnSerialThread {
				chatItemDao.insertOrReplace(item)
			}
		} catch (e: Exception) {
			DebugLogger.errorWithThrowable("msg_error", item.content, e)
		}
	}

	/**
	 * Runs toggleTranslate in a new main-dispatcher scope, because it suspends on the mutex and on
	 * the IO cache lookup.
	 */
	override fun launchToggleTranslate() {
		CoroutineScope(Dispatchers.Main).launch {
			toggleTranslate()
		}
	}

	override fun getRemainFreeUnlockCount(): Int {
		return remainFreeUnlockCount
	}


	/**
	 * The reload runs on the serial thread. refreshing clears once loadLocalHistory has posted its
	 * main-thread work, not when that work finishes.
	 */
	override fun markRefreshing() {
		if (refreshing) return
		refreshing = true
		ThreadUtil.runOnSerialThread {
			loadLocalHistory()
			refreshing = false
		}
	}


	/**
	 * A local decrement only. The next fetch replaces it with the server value.
	 */
	override fun decrementFreeUnlockCount() {
		remainFreeUnlockCount -= 1
	}

}
