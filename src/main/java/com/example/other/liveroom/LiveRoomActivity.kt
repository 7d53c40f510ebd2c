package com.example.other.liveroom

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.UserSession
import app.constants.CallPathConfig
import app.constants.BoxTypeConstants
import app.constants.CoinKeys
import app.constants.ContextProvider
import app.constants.ConnectStateKeys
import app.constants.LiveMessageKeys
import app.constants.LiveRoomMessageKeys
import app.constants.LiveRoomModes
import app.constants.RankTypes
import app.constants.RoomActions
import app.constants.SwitchStateKeys
import app.network.ApiProvider
import com.example.config.BusAction
import com.example.config.CacheKeyGlideUrl
import com.example.config.ChannelInfo
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ImageLoader2
import com.example.config.LinkClickUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.dialog.treasurebox.LuckyBoxDialog
import com.example.config.dialog.treasurebox.LuckyBoxResultDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.IMCommonModel
import com.example.config.model.LuckyBoxModel
import com.example.config.model.liveroom.EnterLive
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.GiftMessage
import com.example.config.model.liveroom.JoinUserInfo
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.LuckyBox
import com.example.config.model.liveroom.TextMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.audience.AudienceListBottomSheetDialog
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chat.detail.ChatFragment
import com.example.other.chat.list.StrangerChatListActivity
import com.example.other.databinding.ActivityLiveRoomBinding
import com.example.other.dialog.LiveRoomMoreFeaturesBottomSheetDialog
import com.example.other.dialog.LiveRoomProfileBottomSheetDialog
import com.example.other.dialog.PKWinsRewardsDialog
import com.example.other.dialog.PKWinsTopLotteryDialog
import com.example.other.dialog.PartyRoomSettingBottomSheetDialog
import com.example.other.liveroom.adapter.HeadAudienceAdapter
import com.example.other.liveroom.adapter.LiveRoomChatAdapter
import com.example.other.liveroom.giftrank.LiveGiftRankBottomDialogFragment
import com.example.other.liveroom.luckybox.LuckyBoxAdapter
import com.example.other.liveroom.pkgiftrank.PKGiftRankBottomSheetDialog
import com.example.other.liveroom.pkwinrank.PKWinsRankBottomSheetDialog
import com.example.other.play.PlayVideoNewActivity
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoCanvas
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * A live room (a streamer's live or a multi-host party): it plays the room's stream, lists the
 * room's messages, and hosts the room's sheets and fragments (audience, gift rank, more features,
 * party seat settings, the gift panel). Opened with the room's LiveRecommendItem under
 * [liveRecommendItem] and the entrance under [liveRecommendInputChannel].
 */
class LiveRoomActivity : BasePayActivity() {

    val TAG = "LiveRoomActivity"

    var binding: ActivityLiveRoomBinding? = null

    /** The room as entered: streamer, room, hosts and audience. */
    var enterLive: EnterLive? = null

    /** A LiveRoomModes value. */
    var roomType: String = LiveRoomModes.liveRoom

    /** The user's own mic seat: a ConnectStateKeys value. */
    var connectMikeStatus: String = ConnectStateKeys.none

    /** The page that was shown when a recharge was offered here. */
    var rechargeTriggerPage: String = ""

    /** Plays the game-centre animation again; scheduled after each play. */
    var gameCenterRunnable: Runnable? = null

    private var inputChannel: String = ""
    private var chatAdapter: LiveRoomChatAdapter? = null
    private var specialOfferTimer: SpecialOfferCountDownTimer? = null

    /** The member a card's "@" named: the next room message mentions them. */
    private var mentioned: UserInfo? = null

    /** A room member's card: chat opens her chat, gift opens the gift panel. */
    private val profileListener = object : LiveRoomChatAdapter.OnLiveRoomChatItemClickListener {
        override fun onProfileAvatarClick(girl: Girl) {}
        override fun onProfileChatClick(girl: Girl) = toMessage(girl)
        override fun onProfileGiftClick(girl: Girl, familyId: Int?) = initGiftPan()
        override fun onLuckyBoxClick(luckyBoxId: Int?) = showLuckyBox(luckyBoxId)
    }

    /** The audience strip: a viewer's avatar opens the viewer's card. */
    private val audienceAdapter = HeadAudienceAdapter(object : HeadAudienceAdapter.AudienceClickListener {
        override fun onAudienceClick(userInfo: UserInfo) {
            LiveRoomProfileBottomSheetDialog.newInstance(userInfo, hostData = enterLive?.streamerInfo).apply {
                onLiveProfileClick = object : LiveRoomProfileBottomSheetDialog.LiveRoomProfileClickListener {
                    override fun onAvatarClick(girl: Girl) {}
                    override fun onFollow(girl: Girl) = profileListener.onProfileAvatarClick(girl)
                    override fun onMessage(girl: Girl) = profileListener.onProfileChatClick(girl)
                    override fun onVideoCall(girl: Girl, familyId: Int?) = profileListener.onProfileGiftClick(girl, familyId)
                }
            }.show(supportFragmentManager, "LiveRoomProfileBottomSheetDialog")
        }
    })
    /** The room's open treasure boxes, each counting down to its draw: a row's tap opens the box's card. */
    private val luckyBoxAdapter = LuckyBoxAdapter(com.example.other.R.layout.item_lucky_box, emptyList()).apply {
        setOnItemChildClickListener { _, _, position -> showLuckyBox(data[position].id) }
    }
    private var playingStreamId: String? = null
    private var publishStreamId: String? = null
    private var screenshotTimer: ScreenshotCountDownTimer? = null
    private var lastScreenshot: String? = null

    /** The room's IM messages, relayed by ZegoEngineHolder.logger: each one's data is the room's IM state and joins the chat. */
    private val roomEvents = object : IZegoEventHandler() {
        override fun onIMRecvBroadcastMessage(roomID: String?, messageList: ArrayList<ZegoBroadcastMessageInfo>?) {
            if (roomID == null || roomID != enterLive?.roomInfo?.roomId) return
            messageList?.forEach { info ->
                val model = try {
                    CommonConfig.getInstance().getGson()?.fromJson<IMCommonModel<IMLiveRoomData>>(info.message,
                        object : TypeToken<IMCommonModel<IMLiveRoomData>>() {}.type)
                } catch (e: RuntimeException) {
                    null
                }
                val data = model?.data ?: return@forEach
                CommonConfig.getInstance().setLiveRoomData(data)
                if (handlePk(model.type, data)) return@forEach
                if (model.type == LiveRoomMessageKeys.instance.liveLuckyBoxOpenedNotice) {
                    showLuckyBoxResult(data.luckyBoxId)
                    return@forEach
                }
                if (model.type == LiveMessageKeys.sendLuckyBox) loadLuckyBoxes()
                addMessage(LiveMessage(model.type, data.senderInfo, data.receiverInfo, data.atUserInfo, data.textMessage,
                    data.giftMessage, data.followUdid, data.followNickname, data.actionUdid, data.actionNickname, data.luckyBoxId))
            }
        }
    }

    companion object {
        const val liveRecommendItem = "liveRecommendItem"
        const val liveRecommendInputChannel = "liveRecommendInputChannel"

        /** Between two screenshots of the user's own stream while on a seat. */
        private const val SCREENSHOT_INTERVAL_MS = 60_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveRoomBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        val item = intent?.getSerializableExtra(liveRecommendItem) as? LiveRecommendItem
        inputChannel = intent?.getStringExtra(liveRecommendInputChannel) ?: ""
        if (item == null || item.roomInfo == null && item.streamerInfo?.udid.isNullOrEmpty()) {
            ToastUtils.showToast("This room has closed")
            finish()
            return
        }
        enterLive = EnterLive().apply {
            streamerInfo = item.streamerInfo
            roomInfo = item.roomInfo
            liveTitle = item.liveTitle
            liveUserNum = item.liveUserNum ?: 0
            liveStatus = item.liveStatus
        }
        roomType = item.roomInfo?.roomType ?: LiveRoomModes.liveRoom
        rechargeTriggerPage = UserSession.currentPage()
        initView(item)
        enterRoom(item)
    }

    /** Enters the room on the server: the room as entered replaces the one it was opened with, then its stream plays. */
    private fun enterRoom(item: LiveRecommendItem) {
        val disposable = ApiProvider.getApi().enterLive(item.streamerInfo?.udid, item.roomInfo?.roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ live ->
                if (live.roomInfo == null) {
                    ToastUtils.showToast("This room has closed")
                    finish()
                    return@subscribe
                }
                enterLive = live
                roomType = live.roomInfo?.roomType ?: roomType
                initGameCenter()
                binding?.hostName?.text = live.streamerInfo?.nickname ?: ""
                binding?.userNum?.text = live.liveUserNum.toString()
                if (item.liveTitle.isNullOrEmpty() && !live.liveTitle.isNullOrEmpty()) {
                    addMessage(LiveMessage(messageType = LiveMessageKeys.liveTitle, senderInfo = live.streamerInfo,
                        textMessage = TextMessage().apply { liveTitle = live.liveTitle }))
                }
                luckyBoxAdapter.addAll(live.luckyBoxList)
                playStream()
                loadAudience()
            }, { e ->
                DebugLogger.info(TAG, "room not entered: ${e.message}")
                ToastUtils.showToast("This room has closed")
                finish()
            })
        compositeDisposable?.add(disposable)
    }

    private fun initView(item: LiveRecommendItem) {
        val binding = binding ?: return
        binding.clearScreen.target = binding.uiLayer
        binding.hostName.text = item.streamerInfo?.nickname ?: ""
        binding.userNum.text = (item.liveUserNum ?: 0).toString()
        ImageLoader2.with(this).load(CacheKeyGlideUrl(item.liveCover ?: item.streamerInfo?.avatar ?: ""))
            .into(binding.coverIv)
        ImageLoader2.with(this).load(CacheKeyGlideUrl(item.streamerInfo?.avatar ?: ""))
            .transform(CircleCropTransform(this))
            .into(binding.avatarIv)

        LiveRoomPkView.instance.bindViews(binding.root, null, null, null, null, null, null, null)
        binding.root.findViewById<View>(com.example.other.R.id.pk_wins_rank).singleClick { showPkWinsRank() }
        chatAdapter = LiveRoomChatAdapter(mutableListOf()).apply {
            roomType = this@LiveRoomActivity.roomType
            manager = supportFragmentManager
            addGirlData(item.streamerInfo)
            setOnLiveRoomChatItemClickListener(profileListener)
        }
        binding.audienceList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.audienceList.adapter = audienceAdapter
        binding.luckyBoxList.layoutManager = LinearLayoutManager(this)
        binding.luckyBoxList.adapter = luckyBoxAdapter
        binding.sendTv.singleClick { sendText() }
        binding.giftHistoryIv.singleClick {
            val roomId = enterLive?.roomInfo?.roomId ?: return@singleClick
            GiftHistoryBottomSheetDialogFragment.newInstance(roomId).show(supportFragmentManager, "GiftHistoryBottomSheetDialogFragment")
        }
        initSpecialOffer()
        binding.chatList.layoutManager = LinearLayoutManager(this)
        binding.chatList.adapter = chatAdapter
        if (!item.liveTitle.isNullOrEmpty()) {
            addMessage(LiveMessage(messageType = LiveMessageKeys.liveTitle, senderInfo = item.streamerInfo,
                textMessage = TextMessage().apply { liveTitle = item.liveTitle }))
        }

        binding.closeIv.singleClick { finish() }
        binding.giftIv.singleClick { initGiftPan() }
        binding.messageIv.singleClick { showPrivateMsgList() }
        binding.mikeIv.singleClick {
            if (connectMikeStatus == ConnectStateKeys.none) {
                connectMikeStatus = ConnectStateKeys.connecting
                mikeClick()
            } else {
                findMySeat()?.let { partySetting(it) }
            }
        }
        binding.moreIv.singleClick {
            LiveRoomMoreFeaturesBottomSheetDialog.create(enterLive).apply {
                myListener = MoreFeaturesListener(this@LiveRoomActivity)
            }.show(supportFragmentManager, "LiveRoomMoreFeaturesBottomSheetDialog")
        }
        binding.userNum.singleClick {
            val live = enterLive ?: return@singleClick
            AudienceListBottomSheetDialog.newInstance(live, roomType, RankTypes.audience)
                .show(supportFragmentManager, "AudienceListBottomSheetDialog")
        }
        binding.avatarIv.singleClick {
            val udid = enterLive?.streamerInfo?.udid ?: return@singleClick
            LiveGiftRankBottomDialogFragment.newInstance(udid)
                .show(supportFragmentManager, "LiveGiftRankBottomDialogFragment")
        }
        initGameCenter()
    }

    /** The room's game-centre entrance (the first of enterLive's entranceIconList), shown while the room has one. */
    private fun initGameCenter() {
        val binding = binding ?: return
        val entrance = enterLive?.entranceIconList?.firstOrNull()
        if (entrance == null) {
            binding.gameCenterIv.visibility = View.GONE
        } else {
            binding.gameCenterIv.visibility = View.VISIBLE
            gameCenterRunnable = Runnable {
                val iconUrl = entrance.iconUrl ?: return@Runnable
                val target = this.binding?.gameCenterIv ?: return@Runnable
                ImageLoader2.with(this).asGif().load(iconUrl).listener(GameCenterGifListener(this)).into(target)
            }
            gameCenterRunnable?.run()
            binding.gameCenterIv.singleClick { LinkClickUtils.handleLink(entrance.type, entrance.uri, from = CallPathConfig.liveRoomPath) }
        }
    }

    private fun playStream() {
        val room = enterLive?.roomInfo ?: return
        val texture = binding?.liveTexture ?: return
        val engine = ZegoExpressEngine.getEngine() ?: ZegoExpressEngine.createEngine(CommonConfig.getInstance().getZegoAppId(),
            CommonConfig.getInstance().getZegoAppSign(), false, ZegoScenario.GENERAL, application, null)
        engine.setEventHandler(ZegoEngineHolder.logger)
        ZegoEngineHolder.logger.listener = roomEvents
        ZegoEngineHolder.loginRoom(room.roomId, null)
        val canvas = ZegoCanvas(texture)
        canvas.viewMode = ZegoViewMode.ASPECT_FILL
        if (room.streamUrl.isNotEmpty()) {
            ZegoEngineHolder.startPlayingFromCdn(room.streamId, canvas, room.streamUrl, room.roomId)
        } else {
            ZegoEngineHolder.startPlaying(room.streamId, canvas, room.roomId)
        }
        playingStreamId = room.streamId
    }

    /** Fetches who is in the room; the count shown follows it. */
    private fun loadAudience() {
        val room = enterLive?.roomInfo ?: return
        val disposable = ApiProvider.getApi().liveUserList(room.roomId, 0, 20, RankTypes.audience)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val users = list.liveUserList ?: return@subscribe
                enterLive?.liveUserList = ArrayList(users)
                enterLive?.liveUserNum = maxOf(enterLive?.liveUserNum ?: 0, users.size)
                audienceAdapter.update(ArrayList(users))
                binding?.userNum?.text = (enterLive?.liveUserNum ?: users.size).toString()
            }, { e -> DebugLogger.info(TAG, "audience not loaded: ${e.message}") })
        compositeDisposable?.add(disposable)
    }

    /** Sends the input as a room message; once the room has it, it joins the chat. */
    private fun sendText() {
        val text = binding?.inputEt?.text?.toString()?.trim().orEmpty()
        val roomId = enterLive?.roomInfo?.roomId ?: return
        if (text.isEmpty()) return
        val textMessage = TextMessage().apply { this.text = text }
        val data = IMLiveRoomData().apply {
            messageType = LiveMessageKeys.text
            senderInfo = selfInfo()
            atUserInfo = mentioned
            this.textMessage = textMessage
        }
        val json = CommonConfig.getInstance().getGson()?.toJson(IMCommonModel(data, LiveMessageKeys.text)) ?: return
        ZegoExpressEngine.getEngine()?.sendBroadcastMessage(roomId, json) { errorCode, _ ->
            if (errorCode != 0) {
                ToastUtils.showToast("Message not sent")
                return@sendBroadcastMessage
            }
            binding?.inputEt?.setText("")
            mentioned = null
            addMessage(LiveMessage(messageType = LiveMessageKeys.text, senderInfo = data.senderInfo, atUserInfo = data.atUserInfo, textMessage = textMessage))
        }
    }

    /** The account's special coin offer, while it lasts: its countdown, and a tap opens it. */
    private fun initSpecialOffer() {
        val sku = CommonConfig.AccountManager.getInstance().getSkuModel() ?: return
        val left = sku.expireTime - System.currentTimeMillis()
        if (left <= 0) return
        binding?.specialOfferNew?.visibility = View.VISIBLE
        specialOfferTimer = SpecialOfferCountDownTimer(left, this).apply { start() }
        binding?.specialOfferNew?.singleClick {
            ViewUtils.createBuyCountDownPopNewTwo(this, sku, "live_room", "-1", object : ViewUtils.PayResultListener {})
                ?.showAtLocation(binding?.specialOfferNew, Gravity.CENTER, 0, 0)
        }
    }

    private fun addMessage(message: LiveMessage) {
        val adapter = chatAdapter ?: return
        adapter.addData(message)
        binding?.chatList?.scrollToPosition(adapter.itemCount - 1)
    }

    /** The current user as a room member. */
    private fun selfInfo(): UserInfo {
        return enterLive?.selfInfo ?: UserInfo().apply {
            udid = ChannelInfo.userId
            nickname = CommonConfig.getInstance().getGirl()?.nickname ?: ""
        }
    }

    /** Opens the gift panel on [tabIndex]; a chosen gift goes to the streamer. */
    fun initGiftPan(tabIndex: Int = 0) {
        val dialog = GiftPanDialog2.newInstance(if (roomType == LiveRoomModes.multiHosts) ContextProvider.getParty() else ContextProvider.getDefault())
        dialog.setDefaultIndex(tabIndex)
        dialog.setHostList(enterLive?.hostList?.let { ArrayList(it) }) // a copy: the panel empties its list when dismissed
        dialog.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
            override fun onGiftSelected(gift: GiftModel) {
                checkAvailableNumSendGift(gift)
            }
        })
        dialog.show(supportFragmentManager, "GiftPanDialog2")
        updateLiveGiftBoxShowDot(false)
    }

    /**
     * The host's PK against another girl, as the room's messages tell it: its start (the other girl and the seconds
     * left), the two sides' gift totals, the result and its end, drawn by the room's PK panel; a side's tap opens the
     * PK's gift rank. True when the message was a PK one.
     */
    private fun handlePk(type: String?, data: IMLiveRoomData): Boolean {
        val keys = LiveRoomMessageKeys.instance
        val pk = LiveRoomPkView.instance
        when (type) {
            keys.acceptCgPk -> {
                val ourId = enterLive?.streamerInfo?.udid ?: ""
                val showRank = { PKGiftRankBottomSheetDialog.newInstance(ourId, data.girlId ?: "").show(supportFragmentManager, "PKGiftRankBottomSheetDialog") }
                pk.bindPlayers(enterLive?.streamerInfo, data, showRank, showRank)
                pk.setPkStartTime(System.currentTimeMillis())
                pk.startCountDown((data.curPkLeftSec ?: 0) * 1000L)
            }
            keys.pkLiveGift -> pk.handleUpdateType("updateProgress")
            keys.cgPkResult -> {
                pk.handleUpdateType("updateDate")
                data.luckyBoxId?.takeIf { it > 0 }?.let { showPkLottery(it, data.textMessage?.text ?: "") }
            }
            keys.stopCgPk -> pk.clearPk()
            else -> return false
        }
        return true
    }

    /** The lottery a won PK offers (a box by its id): a prize it gives shows as the PK's reward (PKWinsRewardsListener). */
    private fun showPkLottery(id: Int, desc: String) {
        val live = enterLive ?: return
        PKWinsTopLotteryDialog.newInstance(live, id, desc).apply {
            myListener = object : PKWinsTopLotteryDialog.OnLuckyBoxListener {
                override fun onLuckyBoxReceived(luckyBox: LuckyBoxModel) {
                    dismissAllowingStateLoss()
                    PKWinsRewardsDialog.newInstance(luckyBox).apply { myListener = PKWinsRewardsListener(this@LiveRoomActivity) }
                        .show(supportFragmentManager, "PKWinsRewardsDialog")
                }
            }
        }.show(supportFragmentManager, "PKWinsTopLotteryDialog")
    }

    /** The PK wins rank, from the PK panel; its "support her" opens the gift panel. */
    private fun showPkWinsRank() {
        PKWinsRankBottomSheetDialog.newInstance().apply {
            clickListener = object : PKWinsRankBottomSheetDialog.OnSupportClickListener {
                override fun onSupportClick() {
                    dismissAllowingStateLoss()
                    initGiftPan()
                }
            }
        }.show(supportFragmentManager, "PKWinsRankBottomSheetDialog")
    }

    /** A treasure box the user sent from the gift panel's bag (SendTreasureBoxDialog): a room message announces it,
     * and once sent it joins the chat with its Join (and the room's boxes). */
    @Subscribe(tags = [Tag(LiveMessageKeys.sendLuckyBox)], thread = EventThread.MAIN_THREAD)
    fun announceLuckyBox(box: LuckyBox) {
        val roomId = enterLive?.roomInfo?.roomId ?: return
        val id = box.id ?: return
        enterLive?.luckyBoxList = enterLive?.luckyBoxList.orEmpty() + box
        luckyBoxAdapter.addItem(box)
        val data = IMLiveRoomData().apply {
            messageType = LiveMessageKeys.sendLuckyBox
            senderInfo = selfInfo()
            luckyBoxId = id
        }
        val json = CommonConfig.getInstance().getGson()?.toJson(IMCommonModel(data, LiveMessageKeys.sendLuckyBox)) ?: return
        ZegoExpressEngine.getEngine()?.sendBroadcastMessage(roomId, json) { errorCode, _ ->
            if (errorCode == 0) addMessage(LiveMessage(messageType = LiveMessageKeys.sendLuckyBox, senderInfo = data.senderInfo, luckyBoxId = data.luckyBoxId))
        }
    }

    /** The room's open boxes as the server holds them now (enterLive's luckyBoxList): a box announced by another user
     * was sent after the user came in. */
    private fun loadLuckyBoxes() {
        val disposable = ApiProvider.getApi().enterLive(enterLive?.streamerInfo?.udid, enterLive?.roomInfo?.roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ live ->
                enterLive?.luckyBoxList = live.luckyBoxList
                live.luckyBoxList?.forEach { luckyBoxAdapter.addItem(it) }
            }, { e -> DebugLogger.info(TAG, "boxes not loaded: ${e.message}") })
        compositeDisposable?.add(disposable)
    }

    /** A box the user joined on its card (LuckyBoxDialog): its row is marked joined. */
    @Subscribe(tags = [Tag(BusAction.UPDATE_LUCKY_BOX_STATUS)], thread = EventThread.MAIN_THREAD)
    fun updateLuckyBox(box: LuckyBox) {
        luckyBoxAdapter.updateJoined(box.id)
    }

    /** A treasure box announced in the chat or tapped in the room's box list: its card (the room's own, else one by its
     * id), where the user joins it; the card counts down the time left to its draw, as a box row's tap sets it. */
    private fun showLuckyBox(luckyBoxId: Int?) {
        val id = luckyBoxId ?: return
        val box = enterLive?.luckyBoxList?.firstOrNull { it.id == id } ?: LuckyBox(id = id)
        CommonConfig.getInstance().setLuckyBoxLeftTime(maxOf(0L, (box.drawTime ?: 0L) - System.currentTimeMillis()))
        LuckyBoxDialog.newInstance(box, enterLive?.streamerInfo?.udid, enterLive?.streamerInfo?.country)
            .show(supportFragmentManager, "LuckyBoxDialog")
    }

    /** A box the room says has opened: it leaves the box list, and the user's share of it (claimLuckyBox) shows in
     * LuckyBoxResultDialog, whose free gift is sent to the streamer (LuckyBoxResultListener); a share of coins raises the
     * balance, which the gift panel shows (UPDATE_TASK). */
    private fun showLuckyBoxResult(luckyBoxId: Int?) {
        val id = luckyBoxId ?: return
        val type = when (enterLive?.luckyBoxList?.firstOrNull { it.id == id }?.type) { // the box's type as the result card names it
            BoxTypeConstants.COINS -> BoxTypeConstants.coinsType()
            BoxTypeConstants.FREE_GIFT -> BoxTypeConstants.freeGiftType()
            else -> BoxTypeConstants.defaultType()
        }
        luckyBoxAdapter.removeItem(id)
        val disposable = ApiProvider.getApi().claimLuckyBox(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (isFinishing || supportFragmentManager.isStateSaved) return@subscribe
                response.data?.coins?.takeIf { it > 0 }?.let { share ->
                    CommonConfig.getInstance().coins += share
                    RxBus.get().post("UPDATE_TASK", "" + CommonConfig.getInstance().getCoins())
                }
                val dialog = LuckyBoxResultDialog.newInstance(response.data, type, id)
                dialog.clickListener = LuckyBoxResultListener(response, this, dialog)
                dialog.show(supportFragmentManager, "LuckyBoxResultDialog")
            }, { e -> DebugLogger.info(TAG, "box result not loaded: ${e.message}") })
        compositeDisposable?.add(disposable)
    }

    /** "Gift to her" on a member's card: the panel, whose gifts go to the streamer. */
    @Subscribe(tags = [Tag("LIVE_ROOM_SPECIFIES_SEND_GIRL_GIFT")], thread = EventThread.MAIN_THREAD)
    fun showSpecifyGiftPan(girl: Girl?) {
        if (girl != null) showGiftPan(null)
    }

    /** The gift rank's "help her" and a web page's giftPan action (CustomJavaScriptInterface) open the panel here. */
    @Subscribe(tags = [Tag("SHOW_GIFT_PAN")], thread = EventThread.MAIN_THREAD)
    fun showGiftPan(type: String?) {
        if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) initGiftPan()
    }

    /** A member card's "@" (LiveRoomProfileBottomSheetDialog): the input names the member, and the message sent mentions them. */
    @Subscribe(tags = [Tag("LIVE_ROOM_AT_USER")], thread = EventThread.MAIN_THREAD)
    fun atUser(user: UserInfo?) {
        val input = binding?.inputEt ?: return
        mentioned = user ?: return
        input.setText("@${user.nickname ?: ""} ")
        input.setSelection(input.length())
        input.requestFocus()
    }

    /** Shows (or clears) the red dot on the gift button when something new is in the bag. */
    fun updateLiveGiftBoxShowDot(show: Boolean) {
        binding?.giftDot?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Sends [model] to each party seat chosen in the panel (its partySendToList), else to the streamer. A coin gift
     * needs the balance to cover it for each of them (otherwise coins are offered); a free gift needs one left in the bag.
     */
    fun checkAvailableNumSendGift(model: GiftModel) {
        val streamer = enterLive?.streamerInfo
        val toUdid = streamer?.udid
        if (toUdid.isNullOrEmpty()) return
        // The panel fills the seats only in a party the user sits in (GiftPanDialog2.setToIds); the model may keep older ones.
        val seats = if (roomType == LiveRoomModes.multiHosts && CommonConfig.getInstance().isHostLive()) model.partySendToList.orEmpty() else emptyList()
        val receivers = seats.map { seat -> UserInfo().apply { udid = seat.udid; nickname = seat.nickname; avatar = seat.avatar } }
            .ifEmpty { listOf(streamer) }
        val isCoinGift = model.costType == CoinKeys.coins
        if (isCoinGift && CommonConfig.getInstance().getCoins() < model.coins * receivers.size) {
            val offered = Ref.BooleanRef().apply { element = true }
            showBuyVipAndCoins(
                1, 0, getString(com.example.config.R.string.Buy_Vip_And_Coins_tv21),
                getString(com.example.config.R.string.Buy_Vip_And_Coins_tv23),
                getString(com.example.config.R.string.Buy_Vip_And_Coins_tv25), "buy_live_gift",
                toUdid, streamer.avatar ?: "", "", getString(com.example.config.R.string.Buy_Vip_And_Coins_tv27),
                0, RechargeDismissListener(offered, this), streamer.country ?: ""
            )
            return
        }
        if (!isCoinGift && model.storeNum <= 0) {
            ToastUtils.showToast("No gift left")
            return
        }
        model.giftNum = 1
        val json = CommonConfig.getInstance().getGson()?.toJson(model) ?: return
        for (receiver in receivers) {
            val disposable = ApiProvider.sendMessage(json, "gift", receiver.udid ?: continue, true)
                .subscribe({ result ->
                    if (result.code != 0) {
                        ToastUtils.showToast(result.msg ?: "Send gift failed")
                        return@subscribe
                    }
                    if (isCoinGift) {
                        CommonConfig.getInstance().deductCoins(model.coins)
                    } else {
                        model.storeNum = model.storeNum - 1
                    }
                    RxBus.get().post("UPDATE_TASK", "" + CommonConfig.getInstance().getCoins())
                    addMessage(LiveMessage(messageType = LiveMessageKeys.gift, senderInfo = selfInfo(), receiverInfo = receiver,
                        giftMessage = GiftMessage().apply {
                            giftId = model.id.toInt()
                            giftName = model.name
                            giftNum = 1
                            coins = model.coins
                            totalCoins = model.coins
                            costType = model.costType ?: CoinKeys.coins
                        }))
                }, { e ->
                    ToastUtils.showToast("Send gift failed")
                    DebugLogger.info(TAG, "gift not sent: ${e.message}")
                })
            compositeDisposable?.add(disposable)
        }
    }

    /** The user's private chats, over the room. */
    fun showPrivateMsgList() {
        startActivity(Intent(this, StrangerChatListActivity::class.java))
    }

    /** Opens the chat with [girl] (from the busy-girl popup). */
    fun toMessage(girl: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.currentPage())
        val intent = Intent(this, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatFragment.getAuthorIdKey(), if (girl.authorId.isBlank() || girl.authorId == "0") girl.udid else girl.authorId)
        bundle.putSerializable(ChatDetailActivity.getDataKey(), girl)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /** Starts a video call with [girl] (from the busy-girl popup); the room is left. */
    fun callGirl(girl: Girl) {
        val intent = Intent(this, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_MUST_THIS_GIRL, true)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, if (girl.authorId.isBlank()) girl.udid else girl.authorId)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, if (girl.udid.isBlank()) girl.authorId else girl.udid)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, girl.type)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_FROM, TAG)
        startActivity(intent)
        finish()
    }

    /**
     * Takes a seat on the mic: the user's audio is published into the room and the user joins the
     * hosts. A failure puts the seat back to none.
     */
    fun mikeClick() {
        val room = enterLive?.roomInfo
        val userId = ChannelInfo.userId
        if (room == null || userId.isEmpty()) {
            connectMikeStatus = ConnectStateKeys.none
            return
        }
        val streamId = room.roomId + "_" + userId
        try {
            ZegoEngineHolder.startPublishing(streamId)
            ZegoEngineHolder.enableCamera(false)
        } catch (e: Exception) {
            DebugLogger.info(TAG, "mic not connected: ${e.message}")
            connectMikeStatus = ConnectStateKeys.none
            return
        }
        publishStreamId = streamId
        connectMikeStatus = ConnectStateKeys.INSTANCE.connectSuccess
        CommonConfig.getInstance().setHostLive(true) // on a seat the user is a host: the party gift panel sends to the seats
        val seat = JoinUserInfo().apply {
            udid = userId
            nickname = selfInfo().nickname
            avatar = selfInfo().avatar
            this.streamId = streamId
            hasHost = true
            microphoneStatus = SwitchStateKeys.enabled
            cameraStatus = SwitchStateKeys.INSTANCE.closed
        }
        val hosts = enterLive?.hostList ?: ArrayList<JoinUserInfo>().also { enterLive?.hostList = it }
        hosts.add(seat)
        screenshotTimer?.cancel()
        screenshotTimer = ScreenshotCountDownTimer(Ref.LongRef().apply { element = SCREENSHOT_INTERVAL_MS }, this, Ref.IntRef())
        screenshotTimer?.start()
    }

    private fun findMySeat(): JoinUserInfo? =
        enterLive?.hostList?.lastOrNull { it.udid == ChannelInfo.userId && it.hasHost == true }

    /** The settings of the user's own seat: mic, camera, leaving the seat. */
    fun partySetting(joinUserInfo: JoinUserInfo) {
        val dialog = PartyRoomSettingBottomSheetDialog.newInstance(enterLive)
        dialog.myListener = object : PartyRoomSettingBottomSheetDialog.OnFeatureSelectedListener {
            override fun onFeatureSelected(feature: String) {
                when (feature) {
                    RoomActions.mic -> {
                        val open = joinUserInfo.microphoneStatus != SwitchStateKeys.enabled
                        ZegoEngineHolder.mutePublishAudio(!open)
                        joinUserInfo.microphoneStatus = if (open) SwitchStateKeys.enabled else SwitchStateKeys.INSTANCE.closed
                    }
                    RoomActions.openCamera -> {
                        val open = joinUserInfo.cameraStatus != SwitchStateKeys.enabled
                        ZegoEngineHolder.enableCamera(open)
                        joinUserInfo.cameraStatus = if (open) SwitchStateKeys.enabled else SwitchStateKeys.INSTANCE.closed
                    }
                    RoomActions.leaveSeat -> leaveSeat(joinUserInfo)
                }
            }
        }
        dialog.show(supportFragmentManager, "PartyRoomSettingBottomSheetDialog")
    }

    private fun leaveSeat(joinUserInfo: JoinUserInfo) {
        if (publishStreamId != null) {
            ZegoEngineHolder.stopPublishing()
            publishStreamId = null
        }
        screenshotTimer?.cancel()
        screenshotTimer = null
        enterLive?.hostList?.remove(joinUserInfo)
        connectMikeStatus = ConnectStateKeys.none
        CommonConfig.getInstance().setHostLive(false)
    }

    /** Keeps a picture of what the user publishes from the seat (the room's moderation). */
    fun saveScreenshotFromPushStream() {
        if (publishStreamId == null) return
        ZegoEngineHolder.takeSnapshot(object : ZegoEngineHolder.ScreenshotCallback() {
            override fun onResultSuccess(result: String) {
                lastScreenshot = result
                DebugLogger.info(TAG, "seat screenshot $result")
            }
        })
    }

    override fun onDestroy() {
        screenshotTimer?.cancel()
        specialOfferTimer?.cancel()
        luckyBoxAdapter.releaseTimer()
        LiveRoomPkView.instance.clearPk()
        gameCenterRunnable = null
        playingStreamId?.let { ZegoEngineHolder.stopPulling(it) }
        if (publishStreamId != null) {
            ZegoEngineHolder.stopPublishing()
            CommonConfig.getInstance().setHostLive(false)
        }
        enterLive?.roomInfo?.roomId?.let { ZegoEngineHolder.getOrCreateEngine()?.logoutRoom(it) }
        if (ZegoEngineHolder.logger.listener === roomEvents) ZegoEngineHolder.logger.listener = null
        binding = null
        super.onDestroy()
    }
}
