/*
 * Builds analytics payloads for user actions and sends them through UiLogHandler as events, tasks
 * or clicks. Each public log method creates a fresh JSONObject, puts values under LogKeys names (a
 * few use literal keys) and makes one report call. Spending flows through reportConsume: the
 * spending helpers fill a ConsumeLogModel and pass it there, where it becomes a consumption task.
 * Page-name fields set by callers are shared state; reportConsume reads them through
 * resolveTriggerPage and resolvePreviousPage when a model carries no pages of its own. Most
 * methods catch every Exception and print it, so a failed report is dropped rather than thrown.
 */
package com.example.config.log.umeng.log

import com.example.config.AnalyticsEventLogger
import com.example.config.DebugLogger
import com.example.config.TimeUtils
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.SensorsLogSender.Events
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel

import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.FragmentNameKeys
import app.constants.GiftSource
import app.constants.ResultStates
import app.constants.TaskResultCode

import app.analytics.ActionNames
import app.analytics.GiftKeys
import app.analytics.InputChannelValues
import app.analytics.LogKeys
import app.analytics.UserSession

import org.json.JSONException
import org.json.JSONObject

/**
 * A Kotlin object, so there is one instance per process, and every field below is shared by all
 * callers.
 */
object SensorLogReporter {

    /**
     * Used only as the tag of the debug line in logPlayerDuration.
     */
    private val logTag: String = "SensorLogCommon"

    /**
     * The page-name fields start as "" and their setters turn null into "", so readers such as
     * buildPageChain and the resolve methods never see null.
     */
    private var firstPageName = ""
    private var secondPageName = ""
    private var triggerPageDefault: String = ""
    private var previousPageDefault: String = ""
    private var previousPageAlt: String = ""
    private var triggerPageAlt = ""
    private var sourcePageName = ""
    private var gameSourceName: String = ""
    private var gameTriggerName: String = ""
    fun getFirstPageName(): String = firstPageName
    fun setFirstPageName(value: String?) { firstPageName = value ?: "" }
    fun getSecondPageName(): String = secondPageName
    fun setSecondPageName(value: String?) { secondPageName = value ?: "" }
    fun getTriggerPageDefault(): String = triggerPageDefault
    fun setTriggerPageDefault(value: String?) { triggerPageDefault = value ?: "" }
    fun getPreviousPageDefault(): String = previousPageDefault
    fun setPreviousPageDefault(value: String?) { previousPageDefault = value ?: "" }
    fun getPreviousPageAlt(): String = previousPageAlt
    fun setPreviousPageAlt(value: String?) { previousPageAlt = value ?: "" }
    fun getTriggerPageAlt(): String = triggerPageAlt
    fun setTriggerPageAlt(value: String?) { triggerPageAlt = value ?: "" }
    fun getSourcePageName(): String = sourcePageName
    fun setSourcePageName(value: String?) { sourcePageName = value ?: "" }
    fun getGameSourceName(): String = gameSourceName
    fun setGameSourceName(value: String?) { gameSourceName = value ?: "" }
    fun getGameTriggerName(): String = gameTriggerName
    fun setGameTriggerName(value: String?) { gameTriggerName = value ?: "" }

    /** The pages that led here, oldest first: "source>previous>second>first", empty ones left out. */
    fun buildPageChain(): String =
        listOf(sourcePageName, previousPageDefault, secondPageName, firstPageName).filter { it.isNotEmpty() }.joinToString(">")

    /** The VIP function the user reached the VIP page from. */
    private var vipFunction: String = ""
    /**
     * Stored the same way as the page names, with null kept as "".
     */
    fun setVipFunction(value: String?) { vipFunction = value ?: "" }

    /** Where the moment notice that was opened came from: the users and the moment. */
    var defaultUser: String = ""
    /**
     * Plain public properties with no null mapping in a setter; their String type already keeps
     * null out on the Kotlin side.
     */
    var firstUser: String = ""
    var secondUser: String = ""
    var previousUser: String = ""
    var moment_udid: String = ""

    @JvmField
    val instance: SensorLogReporter = this

    /** The last value stored for an event key, e.g. the day of the last live chat. */
    private val lastValues = HashMap<String, String>()
    /**
     * A missing key gives "" instead of null; setLastValue overwrites any earlier value for the
     * same key.
     */
    fun getLastValue(key: String): String = lastValues[key] ?: ""
    fun setLastValue(key: String, value: String) { lastValues[key] = value }

    /**
     * 礼物打赏成功上报
     *
     * @param girl
     * @param gift
     */
    fun logGiftConsume(girl: Girl, gift: GiftModel) {
        // Null author id, locale or gift name become "". The trigger and previous pages are left
        // as the model's defaults, so reportConsume fills them from the shared page fields when
        // they are null or empty.
        val consumeLogModel = ConsumeLogModel().apply {
            girlUdid = girl.authorId ?: ""
            girlCountry = girl.locale ?: ""
            source_channel = EventKeys.gift
            num = gift.coins
            function = EntryChannelKeys.other
            gift_name = gift.name ?: ""
            // Only gifts sent from the entrance source get the skill-gift entrance type; others
            // keep the model's default, which reportConsume still writes under the entrance-type
            // key because the channel is gift.
            if (gift.giftSource == GiftSource.entranceSource) {
                giftSendEntranceType = GiftKeys.getSkillGift()
            }
        }
        // With source channel gift, reportConsume also passes the coin count to
        // AnalyticsEventLogger.logGiftSpend.
        reportConsume(consumeLogModel)
    }

    /**
     * 技能礼物点击上报
     *
     * @param pageUrl
     * @param girlUdid
     * @param girlCountry
     */
    fun logSkillGiftClick(
        pageUrl: String,
        girlUdid: String,
        girlCountry: String
    ) {
        // The click element and action are fixed as BUTTON and REDIRECT; only the page and the
        // author fields vary between calls.
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            dataJson.put(
                LogKeys.entranceType(),
                GiftKeys.getSkillGift()
            )
            dataJson.put(
                LogKeys.clickElement(), "BUTTON"
            )
            dataJson.put(
                LogKeys.clickAction(), "REDIRECT"
            )
            dataJson.put(LogKeys.authorId(), girlUdid)
            dataJson.put(LogKeys.locale(), girlCountry)
            UiLogHandler.getInstance().reportEvent(
                Events.click_skill_gift,
                dataJson
            )
        } catch (e: Exception) {
            // The exception is printed and swallowed, so a failed report does not interrupt the
            // caller.
            e.printStackTrace()
        }
    }

    /**
     * 进入到礼物窗口上报
     *
     * @param pageUrl
     */
    fun logGiftWallShow(pageUrl: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            UiLogHandler.getInstance().reportEvent(
                Events.gift_wall_pageshow,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Epoch millis of the last goods_not_exist task that went out. It starts at 0, so the first
     * call passes any interval shorter than the current epoch time.
     */
    private var lastGoodsNotExistTime = 0L

    /**
     * 商品不存在提示上报，两次上报之间至少间隔配置的时长
     */
    fun logGoodsNotExist(goodsId: String) {
        val currentTimeMillis = System.currentTimeMillis()
        // Throttles the task. With a 60000 ms interval, a report at 1000000 sends, a call at
        // 1030000 is dropped (30000 < 60000), and one at 1060000 sends again. Dropped calls are
        // not queued.
        if (currentTimeMillis - lastGoodsNotExistTime >= TimeUtils.minReportIntervalMillis()) {
            val dataJson = JSONObject()
            try {
                dataJson.put(LogKeys.goodsId(), goodsId)
                UiLogHandler.getInstance().reportTask(
                    Tasks.goods_not_exist, dataJson
                )
                // The stamp is set only after reportTask returns without throwing, so a failed
                // attempt does not start a new quiet window.
                lastGoodsNotExistTime = System.currentTimeMillis()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 女郎监护消费上报
     *
     * @param authorStrId
     * @param authorCountry
     */
    fun logZeroCoinConsume(
        authorStrId: String,
        authorCountry: String
    ) {
        // Guard spending is reported with zero coins. Its channel is not gift, so reportConsume
        // adds no entrance type and does not call logGiftSpend.
        val consumeLogModel = ConsumeLogModel().apply {
            girlUdid = authorStrId
            girlCountry = authorCountry
            source_channel = EventKeys.guardGirl
            num = 0
            function = EntryChannelKeys.other
        }
        reportConsume(consumeLogModel)
    }

    /**
     * A generic click with only a name and a page, sent through reportClick rather than
     * reportEvent.
     */
    fun logClickEvent(clickName: String, pageUrl: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.clickName(), clickName)
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logLiveBroadcastEnter(
        authorId: String,
        country: String,
        inputChannel: String
    ) {
        // Turns a fragment name into its reported channel value. For example, chatListFragment
        // becomes InputChannelValues.chatList(). A name matching no branch, say "x", is sent
        // unchanged as "x".
        var inputChannel = inputChannel
        val defaultInputChannel = InputChannelValues.recommendFragment()
        if (inputChannel == FragmentNameKeys.recommendFragment) {
            inputChannel = InputChannelValues.recommendFragment()
        } else if (inputChannel == FragmentNameKeys.recommendLiveFragment) {
            inputChannel = InputChannelValues.recommendLive()
        } else if (inputChannel == FragmentNameKeys.recommendLikeFragment) {
            inputChannel = InputChannelValues.recommendLike()
        } else if (inputChannel == FragmentNameKeys.chatListFragment) {
            inputChannel = InputChannelValues.chatList()
        } else if (inputChannel == FragmentNameKeys.profile) {
            inputChannel = InputChannelValues.profile()
        } else if (inputChannel == FragmentNameKeys.liveRoomActivity) {
            inputChannel = InputChannelValues.liveRoomActivity()
        }
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), authorId)
            dataJson.put(LogKeys.authorCountry(), country)
            // The mapped channel is sent under the previous-page key.
            dataJson.put(LogKeys.previousPage(), inputChannel)
            UiLogHandler.getInstance().reportEvent(
                Events.live_boardcast_enter,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logLiveBroadcastQuit(
        authorId: String,
        country: String,
        enterTime: Long,
        quitCount: Int
    ) {
        val dataJson = JSONObject()
        val nowTime = System.currentTimeMillis()
        // Integer division drops the remainder: entered at 10000, now 15900, gives 5 seconds. An
        // enterTime later than now gives a negative value.
        val durationSeconds = (nowTime - enterTime) / 1000
        try {
            dataJson.put(LogKeys.authorId(), authorId)
            dataJson.put(LogKeys.authorCountry(), country)
            dataJson.put(LogKeys.durationSeconds(), durationSeconds)
            dataJson.put(LogKeys.quitCount(), quitCount)
            UiLogHandler.getInstance().reportEvent(
                Events.live_boardcast_quit,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logPartyEnter(
        authorId: String,
        country: String,
        inputChannel: String
    ) {
        // The same mapping as logLiveBroadcastEnter, with one extra branch for partyInvite.
        var inputChannel = inputChannel
        val defaultInputChannel = InputChannelValues.recommendFragment()
        if (inputChannel == FragmentNameKeys.recommendFragment) {
            inputChannel = InputChannelValues.recommendFragment()
        } else if (inputChannel == FragmentNameKeys.recommendLiveFragment) {
            inputChannel = InputChannelValues.recommendLive()
        } else if (inputChannel == FragmentNameKeys.recommendLikeFragment) {
            inputChannel = InputChannelValues.recommendLike()
        } else if (inputChannel == FragmentNameKeys.chatListFragment) {
            inputChannel = InputChannelValues.chatList()
        } else if (inputChannel == FragmentNameKeys.profile) {
            inputChannel = InputChannelValues.profile()
        } else if (inputChannel == FragmentNameKeys.partyInvite) {
            inputChannel = InputChannelValues.partyInvite()
        } else if (inputChannel == FragmentNameKeys.liveRoomActivity) {
            inputChannel = InputChannelValues.liveRoomActivity()
        }
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), authorId)
            dataJson.put(LogKeys.authorCountry(), country)
            dataJson.put(LogKeys.previousPage(), inputChannel)
            UiLogHandler.getInstance().reportEvent(
                Events.party_enter,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logPartyQuit(
        authorId: String,
        country: String,
        enterTime: Long,
        quitCount: Int
    ) {
        val currentTime = System.currentTimeMillis()
        // Whole seconds from enterTime to now, truncated as in logLiveBroadcastQuit.
        val durationSeconds = (currentTime - enterTime) / 1000
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), authorId)
            dataJson.put(LogKeys.authorCountry(), country)
            dataJson.put(LogKeys.durationSeconds(), durationSeconds)
            dataJson.put(LogKeys.quitCount(), quitCount)
            UiLogHandler.getInstance().reportEvent(
                Events.party_quit,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==================== Party Call 三方通话 上报 ====================

    /**
     * Party 三方通话开始 (Task)
     */
    fun logThreesomeCallStart(
        authorId: String,
        authorCountry: String,
        partyHostId: String,
        partyHostCountry: String
    ) {
        val dataJson = JSONObject()
        try {
            // The author arguments fill the party-host keys and the partyHost arguments fill the
            // guest keys, so callers must pass them in that order.
            dataJson.put(LogKeys.partyHostId(), authorId)
            dataJson.put(LogKeys.partyHostCountry(), authorCountry)
            dataJson.put(LogKeys.guestId(), partyHostId)
            dataJson.put(LogKeys.guestCountry(), partyHostCountry)
            UiLogHandler.getInstance().reportTask(
                Tasks.threesome_call_start, dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Party 三方通话结束 (Task)
     */
    fun logThreesomeCallEnd(
        authorId: String,
        authorCountry: String,
        partyHostId: String,
        partyHostCountry: String,
        callDuration: Long,
        partyType: Int
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.partyHostId(), authorId)
            dataJson.put(LogKeys.partyHostCountry(), authorCountry)
            dataJson.put(LogKeys.guestId(), partyHostId)
            dataJson.put(LogKeys.guestCountry(), partyHostCountry)
            dataJson.put(LogKeys.callDuration(), callDuration)
            // callDuration is sent in whatever unit the caller used. The integer partyType goes
            // under the extra key.
            dataJson.put(LogKeys.extra(), partyType)
            UiLogHandler.getInstance().reportTask(
                Tasks.threesome_call_end, dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Party 任务/功能事件上报（通用）
     *
     * @param eventName  事件名（Events 枚举）
     * @param authorId   主播 ID
     * @param authorCountry 主播地区
     * @param sourceChannel 来源渠道（可选）
     * @param library    操作库（可选）
     * @param guestCount 嘉宾数量（可选）
     */
    fun logEvent(
        eventName: Events,
        authorId: String,
        authorCountry: String,
        sourceChannel: String?,
        library: String?,
        guestCount: Int?
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), authorId)
            dataJson.put(LogKeys.authorCountry(), authorCountry)
            // Optional values are left out when null or empty. guestCount is checked only for
            // null, so a count of 0 is still sent.
            if (!sourceChannel.isNullOrEmpty()) dataJson.put(LogKeys.function(), sourceChannel)
            if (!library.isNullOrEmpty()) dataJson.put(LogKeys.library(), library)
            if (guestCount != null) dataJson.put(LogKeys.count(), guestCount)
            UiLogHandler.getInstance().reportEvent(eventName, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==================== Party Call 上报结束 ====================

    fun logTriggeredConsume(
        consumeNumber: Int,
        inputChannel: String
    ) {
        // The trigger page is read from UserSession at call time and the previous page is the
        // given channel. If either is null or empty, reportConsume falls back to the resolve
        // methods for the turnOnLamp channel.
        val consumeLogModel = ConsumeLogModel().apply {
            source_channel = EventKeys.turnOnLamp
            num = consumeNumber
            function = EntryChannelKeys.other
            trigger_page = UserSession.getTriggerPage()
            previous_page = inputChannel
        }
        reportConsume(consumeLogModel)
    }

    fun logLuckyGiftPageShow(
        pageUrl: String,
        previousPageName: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            // The trigger page comes from UserSession when the page-show is logged, not from this
            // object's own page fields.
            dataJson.put(LogKeys.triggerPage(), UserSession.getTriggerPage())
            dataJson.put(LogKeys.previousPage(), previousPageName)
            UiLogHandler.getInstance().reportEvent(
                Events.LuckyGift_pageshow,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logTurnOnLamp(
        mNum: String,
        mAction: String,
        num: Int,
        triggerPageNum: Int,
        inputChannel: String
    ) {
        val dataJson = JSONObject()
        try {
            // The arguments go under keys that differ from their names: mNum under msg, mAction
            // under function, num under library and triggerPageNum under num.
            dataJson.put(LogKeys.msg(), mNum)
            dataJson.put(LogKeys.function(), mAction)
            dataJson.put(LogKeys.library(), num)
            dataJson.put(LogKeys.num(), triggerPageNum)
            dataJson.put(LogKeys.triggerPage(), UserSession.getTriggerPage())
            dataJson.put(LogKeys.previousPage(), inputChannel)
            UiLogHandler.getInstance().reportEvent(
                Events.turn_on_lamp,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An event with an empty payload. Unlike most methods, the catch here prints nothing, so a
     * failure is silent.
     */
    fun logMatchXOngoing() {
        val dataJson = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(
                Events.matchX_ongoing,
                dataJson
            )
        } catch (_: Exception) {
        }
    }


    /**
     * Failures are swallowed silently, as in logMatchXOngoing.
     */
    fun logMatchXTransition(girlStrId: String, girlCountry: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), girlStrId)
            dataJson.put(LogKeys.locale(), girlCountry)
            UiLogHandler.getInstance().reportEvent(
                Events.matchX_transition,
                dataJson
            )
        } catch (_: Exception) {
        }
    }

    fun logMomentMessageShow(girlUId: String, girlCountry: String, url: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), url)
            dataJson.put(LogKeys.authorId(), girlUId)
            dataJson.put(LogKeys.locale(), girlCountry)
            UiLogHandler.getInstance().reportEvent(
                Events.moment_message_show,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logRaceBet(bet1: Int?, bet2: Int?) {
        val dataJson = JSONObject()
        try {
            // A null bet is sent as -1, so both keys are always present.
            dataJson.put(LogKeys.bet1(), bet1 ?: -1)
            dataJson.put(LogKeys.bet2(), bet2 ?: -1)
            UiLogHandler.getInstance().reportEvent(
                Events.race_bet,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The caller chooses the event; the payload carries only the function value.
     */
    fun logFunctionEvent(
        function: String,
        event: Events
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.function(), function)
            UiLogHandler.getInstance().reportEvent(event, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logSayHiClick(girlUdid: String, girlCountry: String) {
        val dataJson = JSONObject()
        try {
            // A click with fixed element BUTTON and action SAYHI, sent through reportClick.
            dataJson.put(LogKeys.clickName(), ActionNames.sayHi())
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickAction(), "SAYHI")
            dataJson.put(LogKeys.authorId(), girlUdid)
            dataJson.put(LogKeys.locale(), girlCountry)
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logFlyingComment(
        taskResult: String,
        extra: String?,
        authorStrId: String,
        authorCountry: String,
        cgLevel: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.taskResult(), taskResult)
            // extra is left out when null or empty. The page URL is read from UserSession at call
            // time, not passed in.
            if (!extra.isNullOrEmpty()) dataJson.put(LogKeys.extra(), extra)
            dataJson.put(LogKeys.authorId(), authorStrId)
            dataJson.put(LogKeys.authorCountry(), authorCountry)
            dataJson.put(LogKeys.grade(), cgLevel)
            dataJson.put(LogKeys.pageUrl(), UserSession.pageUrl())
            UiLogHandler.getInstance().reportEvent(
                Events.send_flying_comments,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logTreasureChestSend(
        mCoins: Int,
        count: Int,
        library: String,
        msg: Int,
        function: String
    ) {
        val dataJson = JSONObject()
        try {
            // The payload holds count, library, msg and function.
            dataJson.put(LogKeys.count(), count)
            dataJson.put(LogKeys.library(), library)
            dataJson.put(LogKeys.msg(), msg)
            dataJson.put(LogKeys.function(), function)
            UiLogHandler.getInstance().reportEvent(
                Events.user_send_TreasureChest,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logSendMoment(taskResult: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.taskResult(), taskResult)
            UiLogHandler.getInstance().reportEvent(
                Events.send_moment,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logGiftDuringThreesome(
        authorId: String,
        authorCountry: String,
        authorIdStr: String,
        activity: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), authorId)
            dataJson.put(LogKeys.authorCountry(), authorCountry)
            // authorIdStr goes under the library key and activity under the source-channel key.
            dataJson.put(LogKeys.library(), authorIdStr)
            dataJson.put(LogKeys.sourceChannel(), activity)
            UiLogHandler.getInstance().reportEvent(
                Events.send_gift_during_threesome,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logConnectingCancel(girlId: String, buttonSource: String) {
        val dataJson = JSONObject()
        try {
            // These keys are literal strings rather than LogKeys. Only JSONException is caught, so
            // any other exception from reportClick reaches the caller.
            dataJson.put(LogKeys.clickName(), "cancel")
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickAction(), "CLOSE")
            dataJson.put("page_url", "connecting")
            dataJson.put("source_channel", buttonSource)
            dataJson.put("author_id_str", girlId)
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun logConnectingGotIt(girlId: String, buttonSource: String) {
        val dataJson = JSONObject()
        try {
            // The same payload as logConnectingCancel except for the click name; it has the same
            // narrow catch.
            dataJson.put(LogKeys.clickName(), "got_it")
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickAction(), "CLOSE")
            dataJson.put("page_url", "connecting")
            dataJson.put("source_channel", buttonSource)
            dataJson.put("author_id_str", girlId)
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun logAssistance(
        girlUId: String,
        girlCGLevel: String,
        pageUrl: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), girlUId)
            // The second argument is sent under the author-country key.
            dataJson.put(LogKeys.authorCountry(), girlCGLevel)
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            UiLogHandler.getInstance().reportEvent(
                Events.assistance,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logBlockClick(
        pageUrl: String,
        authorUdid: String,
        authorCountry: String,
        blockWay: String
    ) {
        val dataJson = JSONObject()
        try {
            // A click with fixed element BUTTON and action BLOCK. The way the block was made goes
            // under the function key.
            dataJson.put(LogKeys.clickName(), ActionNames.block())
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickAction(), "BLOCK")
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            dataJson.put(LogKeys.authorId(), authorUdid)
            dataJson.put(LogKeys.locale(), authorCountry)
            dataJson.put(LogKeys.function(), blockWay)
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logCamouflageTrigger(taskResult: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.taskResult(), taskResult)
            UiLogHandler.getInstance().reportEvent(
                Events.trigger_camouflageApp,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logFansChatIconClick(pageUrl: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            UiLogHandler.getInstance().reportEvent(
                Events.click_fansChat_icon,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logGameIconClick(sourceChannel: String?, pageUrl: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            // sourceChannel may be null. In org.json, put with a null value removes the key, so
            // the payload then has only the page URL.
            dataJson.put(LogKeys.sourceChannel(), sourceChannel)
            UiLogHandler.getInstance().reportEvent(
                Events.click_gameIcon,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logJoinFansChat(function: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.function(), function)
            UiLogHandler.getInstance().reportEvent(
                Events.click_join_fansChat,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logVideoCallFeedbackPop(
        girlUId: String,
        girlCGLevel: String,
        pageUrl: String,
        videoCallSdk: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), girlUId)
            // The second argument goes under locale, pageUrl under function and the SDK name under
            // library.
            dataJson.put(LogKeys.locale(), girlCGLevel)
            dataJson.put(LogKeys.function(), pageUrl)
            dataJson.put(LogKeys.library(), videoCallSdk)
            UiLogHandler.getInstance().reportEvent(
                Events.freecall_feedback_pop,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logLuckyGiftClick(
        mNum: String,
        pageUrl: String,
        function: String,
        previousPageName: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            dataJson.put(LogKeys.msg(), mNum)
            dataJson.put(LogKeys.function(), function)
            // The trigger page is read from UserSession at call time; the previous page comes from
            // the caller.
            dataJson.put(LogKeys.triggerPage(), UserSession.getTriggerPage())
            dataJson.put(LogKeys.previousPage(), previousPageName)
            UiLogHandler.getInstance().reportEvent(
                Events.click_open_luckygift,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logJoinFansChatPageShow(function: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.function(), function)
            UiLogHandler.getInstance().reportEvent(
                Events.join_fansChat_pageshow,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logVideoJointClick() {
        val dataJson = JSONObject()
        try {
            // Built like a click payload but sent through reportEvent with its own event, not
            // through reportClick.
            dataJson.put(LogKeys.clickName(), ActionNames.videoJoint())
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickAction(), "REDIRECT")
            UiLogHandler.getInstance().reportEvent(
                Events.click_video_joint,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the given event with an empty payload.
     */
    fun logEventOnly(event: Events) {
        val dataJson = JSONObject()
        try {
            UiLogHandler.getInstance().reportEvent(event, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logClickWithGirl(
        pageUrl: String,
        girl: Girl?,
        clickName: String,
        clickElement: String,
        clickActions: String,
        events: Events
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            // An empty clickName leaves the key out instead of sending "".
            if (clickName.isNotEmpty())
                dataJson.put(LogKeys.clickName(), clickName)
            dataJson.put(LogKeys.clickElement(), clickElement)
            dataJson.put(LogKeys.clickAction(), clickActions)
            // Picks the author id in order: a non-empty authorId, else udid, else "". A null girl
            // sends "", and a girl with authorId "" and udid "u1" sends "u1".
            if (!girl?.authorId.isNullOrEmpty()) {
                dataJson.put(LogKeys.authorId(), girl?.authorId ?: "")
            } else {
                dataJson.put(LogKeys.authorId(), girl?.udid ?: "")
            }
            // A null girl or locale sends "" so the locale key is always present.
            dataJson.put(
                LogKeys.locale(),
                if (girl?.locale != null) girl.locale else ""
            )
            UiLogHandler.getInstance().reportEvent(events, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logSlotPageShow(
        previousPageName: String,
        entryChannel: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.previousPage(), previousPageName)
            dataJson.put(LogKeys.sourceChannel(), entryChannel)
            UiLogHandler.getInstance().reportEvent(
                Events.slot_pageshow,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a ConsumeLogModel onto one consumption task. Pages the model lacks are filled from the
     * shared page fields, and optional model fields are added only when set.
     */
    fun reportConsume(consumeLogModel: ConsumeLogModel) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.authorId(), consumeLogModel.girlUdid)
            dataJson.put(LogKeys.authorCountry(), consumeLogModel.girlCountry)
            dataJson.put(LogKeys.sourceChannel(), consumeLogModel.source_channel)
            dataJson.put(LogKeys.function(), consumeLogModel.function)
            dataJson.put(LogKeys.num(), consumeLogModel.num)
            // With no trigger page in the model, the channel picks one. For liveChatGirl or
            // videoCall the result is previousPageDefault; for any other channel it is
            // triggerPageDefault.
            if (consumeLogModel.trigger_page.isNullOrEmpty()) {
                dataJson.put(LogKeys.triggerPage(), resolveTriggerPage(consumeLogModel.source_channel))
            } else {
                dataJson.put(LogKeys.triggerPage(), consumeLogModel.trigger_page)
            }
            // With no previous page in the model, liveChatGirl and videoCall use previousPageAlt
            // and every other channel uses previousPageDefault.
            if (consumeLogModel.previous_page.isNullOrEmpty()) {
                dataJson.put(LogKeys.previousPage(), resolvePreviousPage(consumeLogModel.source_channel))
            } else {
                dataJson.put(LogKeys.previousPage(), consumeLogModel.previous_page)
            }
            dataJson.put(LogKeys.grade(), consumeLogModel.cgLibrary)
            // The entrance type is taken from giftSendEntranceType for the gift, party and
            // newLuckyGift channels, and from pageUrlParameter for videoChatMatchCoins. Other
            // channels send no entrance type.
            if (consumeLogModel.source_channel == EventKeys.gift ||
                consumeLogModel.source_channel == EventKeys.party ||
                consumeLogModel.source_channel == EventKeys.newLuckyGift) {
                dataJson.put(LogKeys.entranceType(), consumeLogModel.giftSendEntranceType)
            } else if (consumeLogModel.source_channel == EventKeys.videoChatMatchCoins) {
                dataJson.put(LogKeys.entranceType(), consumeLogModel.pageUrlParameter)
            }
            dataJson.put(LogKeys.library(), consumeLogModel.library)
            // The same library value is sent under two keys.
            dataJson.put(LogKeys.libraryName(), consumeLogModel.library)

            dataJson.put(LogKeys.liveGiftType(), consumeLogModel.live_gift_type)

            // A null page URL is sent as "" so the key is always present.
            dataJson.put(LogKeys.pageUrl(), consumeLogModel.page_url ?: "")
            // From here on, each field is added only when it is set: null checks for numbers and
            // null-or-empty checks for strings.
            if (consumeLogModel.game_num != null) {
                dataJson.put(LogKeys.gameNum(), consumeLogModel.game_num)
            }
            if (!consumeLogModel.gift_name.isNullOrEmpty()) {
                dataJson.put(LogKeys.giftName, consumeLogModel.gift_name)
            }
            if (consumeLogModel.coins_num != null) {
                dataJson.put(LogKeys.coinsNum(), consumeLogModel.coins_num)
            }
            if (!consumeLogModel.party_type.isNullOrEmpty()){
                dataJson.put(LogKeys.partyType(), consumeLogModel.party_type)
            }

            // Party (threesome/多人) 专用字段
            if (!consumeLogModel.partyHostId.isNullOrEmpty()) {
                dataJson.put(LogKeys.partyHostId(), consumeLogModel.partyHostId)
            }
            if (!consumeLogModel.partyHostCountry.isNullOrEmpty()) {
                dataJson.put(LogKeys.partyHostCountry(), consumeLogModel.partyHostCountry)
            }
            if (!consumeLogModel.type.isNullOrEmpty()) {
                dataJson.put(LogKeys.type(), consumeLogModel.type)
            }
            if (!consumeLogModel.path.isNullOrEmpty()) {
                dataJson.put(LogKeys.path(), consumeLogModel.path)
            }
            // Sent as a task, not as an event, unlike most methods here.
            UiLogHandler.getInstance().reportTask(
                Tasks.consumption, dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs outside the try, so the gift spend is logged even when building the payload
        // failed, and an exception from logGiftSpend is not caught here.
        if (consumeLogModel.source_channel == EventKeys.gift) {
            // 礼物消费额外上报消耗数量
            com.example.config.AnalyticsEventLogger.logGiftSpend(consumeLogModel.num)
        }
    }

    fun logSpinSlot(result: Int) {
        val dataJson = JSONObject()
        try {
            // The integer result is sent under the function key.
            dataJson.put(LogKeys.function(), result)
            UiLogHandler.getInstance().reportEvent(
                Events.spin_slot,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun logDeepLinkLaunch() {
        val dataJson = JSONObject()
        try {
            // An event with an empty payload.
            UiLogHandler.getInstance().reportEvent(
                Events.DeepLinkLaunch,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logRedirectClick(
        pageUrl: String,
        authorUdid: String,
        authorCountry: String,
        clickName: String,
        events: Events
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            // 当 clickName 为空字符串时，不要上报这个字段
            if (clickName.isNotEmpty())
                dataJson.put(LogKeys.clickName(), clickName)
            // The element and action are fixed as BUTTON and REDIRECT; the caller chooses the
            // event.
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickAction(), "REDIRECT")
            dataJson.put(
                LogKeys.authorId(),
                authorUdid
            )

            dataJson.put(LogKeys.locale(), authorCountry)
            UiLogHandler.getInstance().reportEvent(events, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logFreecallFeedback(
        girlUId: String,
        cgLevel: String,
        pageUrl: String,
        videoCallSdk: String,
        feedbackScore: Int
    ) {
        val dataJson = JSONObject()
        try {
            // The task's str value is put inside the payload, but the report itself goes out as an
            // event.
            dataJson.put(LogKeys.taskName(), Tasks.submit_freecall_feedback.str)
            dataJson.put(LogKeys.authorId(), girlUId)
            // The second argument is sent under locale, and pageUrl under function.
            dataJson.put(LogKeys.locale(), cgLevel)
            dataJson.put(LogKeys.function(), pageUrl)
            dataJson.put(LogKeys.library(), videoCallSdk)
            dataJson.put(LogKeys.feedbackScore(), feedbackScore)
            UiLogHandler.getInstance().reportEvent(
                Events.click_freecall_feedback,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logLoadSwipeVideo(
        girl: Girl,
        girlVideoEntrance: String,
        loadMillis: Long
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), girlVideoEntrance)
            // If authorId or locale is null, org.json drops that key.
            dataJson.put(LogKeys.authorId(), girl.authorId)
            dataJson.put(LogKeys.locale(), girl.locale)
            dataJson.put(LogKeys.taskResult(), girl.taskResult)
            dataJson.put(LogKeys.loadDuration(), loadMillis)
            UiLogHandler.getInstance().reportEvent(
                Events.load_swipevideo,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logRequestFailed(library: String, sourceChannel: String, type: String) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.taskResult(), ResultStates.failed)
            dataJson.put(LogKeys.sourceChannel(), sourceChannel)
            dataJson.put(LogKeys.library(), library)
            dataJson.put(LogKeys.type(), type)
            UiLogHandler.getInstance().reportEvent(
                Events.request_interface_failed,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logPlayerStart(
        girl: Girl,
        pageUrl: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            dataJson.put(LogKeys.authorId(), girl.authorId)
            dataJson.put(LogKeys.taskResult(), girl.taskResult)
            // The same task name that logPlayerDuration uses; the two are told apart only by their
            // payload fields.
            UiLogHandler.getInstance().reportTask(
                Tasks.PLAYER_NEW,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logLikeClick(
        girl: Girl,
        pageUrl: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickName(), ActionNames.likeAction)
            dataJson.put(LogKeys.clickAction(), "LIKE")
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            dataJson.put(LogKeys.authorId(), girl.authorId)
            dataJson.put(LogKeys.locale(), if (girl.locale != null) girl.locale else "")
            UiLogHandler.getInstance().reportClick(dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logPlayerDuration(
        girl: Girl,
        pageUrl: String,
        playerStartTimeMillis: Long
    ) {
        // Milliseconds since the player started. A skipped or cancelled result sets it to 0, so
        // those plays report no watch time.
        var duration =
            System.currentTimeMillis() - playerStartTimeMillis
        if (TaskResultCode.skipped() == girl.taskResult || TaskResultCode.cancelled() == girl.taskResult)
            duration = 0
        // Prints whole seconds and the task result to the debug log. Started at 1000 and logged at
        // 8500, this shows 7.
        DebugLogger.error(logTag, "${duration / 1000} \uff5e ${girl.taskResult}")

        val dataJson = JSONObject()
        try {
            // These keys are literal strings rather than LogKeys.
            dataJson.put("page_url", pageUrl)
            dataJson.put("duration_time", duration / 1000)
            dataJson.put("author_id_str", girl.authorId)

            // The video id is the first resource's id for a video with resources, "0" for a video
            // without resources, and "-1" when the girl is not a video.
            if (girl.video) {
                if (!girl.resourceList.isNullOrEmpty()) {
                    dataJson.put("video_id", girl.resourceList!![0].id)
                } else {
                    dataJson.put("video_id", "0")
                }
            } else dataJson.put("video_id", "-1")

            dataJson.put("task_result", girl.taskResult)

            dataJson.put(LogKeys.locale(), girl.locale)

            UiLogHandler.getInstance().reportTask(
                Tasks.PLAYER_NEW,
                dataJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logSkipClick(
        girl: Girl,
        pageUrl: String
    ) {
        val dataJson = JSONObject()
        try {
            dataJson.put(LogKeys.clickElement(), "BUTTON")
            dataJson.put(LogKeys.clickAction(), "REDIRECT")
            dataJson.put(LogKeys.pageUrl(), pageUrl)
            dataJson.put(LogKeys.authorId(), girl.authorId)
            dataJson.put(LogKeys.locale(), if (girl.locale != null) girl.locale else "")
            // Unlike logLikeClick, no click name is sent, and it goes through reportEvent with
            // click_skip rather than reportClick.
            UiLogHandler.getInstance().reportEvent(Events.click_skip, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only liveChatGirl and videoCall read previousPageAlt; every other channel reads
     * previousPageDefault.
     */
    fun resolvePreviousPage(source_channel: String): String {
        return if (source_channel == EventKeys.liveChatGirl ||
            source_channel == EventKeys.videoCall
        ) {
            previousPageAlt
        } else previousPageDefault
    }
    /**
     * For liveChatGirl and videoCall, previousPageDefault moves into the trigger slot while
     * previousPageAlt fills the previous slot. For example, with previousPageDefault "A" and
     * previousPageAlt "B", a videoCall consumption reports trigger A and previous B.
     */
    fun resolveTriggerPage(source_channel: String): String {
        return if (source_channel == EventKeys.liveChatGirl ||
            source_channel == EventKeys.videoCall
        ) {
            previousPageDefault
        } else triggerPageDefault
    }

    fun logRoomFailure(roomId: String, result: String, message: String) {

    }


    /**
     * Creates the payload, runs fill with the JSONObject as receiver, then reports it. An
     * exception from fill is caught as well, so a failing put sends nothing.
     */
    private fun send(event: Events, fill: JSONObject.() -> Unit) {
        try {
            val dataJson = JSONObject()
            dataJson.fill()
            UiLogHandler.getInstance().reportEvent(event, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The same as send, but reports through reportTask.
     */
    private fun sendTask(task: Tasks, fill: JSONObject.() -> Unit) {
        try {
            val dataJson = JSONObject()
            dataJson.fill()
            UiLogHandler.getInstance().reportTask(task, dataJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** A popup of [pageUrl] was shown, reached from [previousPageName]. */
    fun logPopupShow(pageUrl: String, previousPageName: String) = send(Events.PAGE_SHOW) {
        put(LogKeys.pageUrl(), pageUrl)
        // The trigger page is read from UserSession when the lambda runs, inside send.
        put(LogKeys.triggerPage(), UserSession.getTriggerPage())
        put(LogKeys.previousPage(), previousPageName)
    }

    /** Coins spent on a lucky gift. */
    fun logLuckyGiftCost(price: Int, previousPageName: String) = send(Events.click_use_luckyCoin) {
        // The price goes under the num key.
        put(LogKeys.num(), price)
        put(LogKeys.triggerPage(), UserSession.getTriggerPage())
        put(LogKeys.previousPage(), previousPageName)
    }

    /** What a lucky gift play gave: its label, the kind, how many orders and the price. */
    fun logLuckyGiftResult(result: String, type: String, orderCount: Int, price: Int, previousPageName: String) =
        send(Events.click_open_luckygift) {
            // The result label goes under msg, the kind under function, the order count under num
            // and the price under coinsNum.
            put(LogKeys.msg(), result)
            put(LogKeys.function(), type)
            put(LogKeys.num(), orderCount)
            put(LogKeys.coinsNum(), price)
            put(LogKeys.previousPage(), previousPageName)
        }

    fun reportLuckyGift(open: String, giftName: String?, orderCount: Int, coins: Int, pageUrl: String) =
        send(Events.click_open_luckygift) {
            put(LogKeys.pageUrl(), pageUrl)
            put(LogKeys.msg(), open)
            // A null gift name is sent as "" so the key is always present.
            put(LogKeys.getGiftNameKey(), giftName ?: "")
            put(LogKeys.num(), orderCount)
            put(LogKeys.coinsNum(), coins)
        }

    /** How many gifts a combo in the web game sent, and at what price. */
    fun logComboCount(num: Int, price: Int) = send(Events.CLICK) {
        // A click event with the fixed name combo; the count and the price ride along.
        put(LogKeys.clickName(), "combo")
        put(LogKeys.num(), num)
        put(LogKeys.coinsNum(), price)
    }

    fun logGiftMenuOpen(pageUrl: String, authorId: String, authorCountry: String) = send(Events.CLICK) {
        put(LogKeys.pageUrl(), pageUrl)
        // A click event with the fixed name gift_menu.
        put(LogKeys.clickName(), "gift_menu")
        put(LogKeys.authorId(), authorId)
        put(LogKeys.authorCountry(), authorCountry)
    }

    fun logVideoJointPop(authorId: String, authorCountry: String, index: String) = send(Events.video_joint_pop) {
        put(LogKeys.authorId(), authorId)
        put(LogKeys.authorCountry(), authorCountry)
        // The index string goes under the msg key.
        put(LogKeys.msg(), index)
    }

    fun reportHerWishClick(pageUrl: String, authorId: String, authorCountry: String) = send(Events.click_msg_detail_herWish) {
        put(LogKeys.pageUrl(), pageUrl)
        put(LogKeys.authorId(), authorId)
        put(LogKeys.authorCountry(), authorCountry)
    }

    /** The user cancelled or confirmed a paid call from the call popup. */
    fun logConsumeCancel(authorId: String, scene: String) = sendTask(Tasks.CONFIRM_PURCHASE) {
        // Reports the failed result; logConsumeConfirm sends the same task and fields with the
        // success result, so the two differ only in task result.
        put(LogKeys.authorId(), authorId)
        put(LogKeys.function(), scene)
        put(LogKeys.taskResult(), ResultStates.failed)
    }

    fun logConsumeConfirm(authorId: String, scene: String) = sendTask(Tasks.CONFIRM_PURCHASE) {
        put(LogKeys.authorId(), authorId)
        put(LogKeys.function(), scene)
        // The success counterpart of logConsumeCancel, sent to the same task.
        put(LogKeys.taskResult(), ResultStates.success)
    }
}
