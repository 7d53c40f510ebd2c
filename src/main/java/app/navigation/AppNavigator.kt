/*
 * Starts the app's screens through explicit intents, one public method per destination, most of
 * them packing arguments into a Bundle or intent extras before calling startActivity on the given
 * context. Two entry points, openVideoPlayer and openAuthorDetail, also rewrite the page-name
 * history kept in SensorLogReporter before launching. startVideoCallOrPurchase may go through a
 * confirmation popup whose listener, PurchaseCallbackImpl, later calls openVideoPlayer.
 * openLiveRoomFromGirl converts a Girl into a LiveRecommendItem and hands it to openLiveRoom, and
 * three account chats share openAccountChat. The object keeps no state of its own; shared state
 * lives in the config and logging singletons it calls.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.analytics.MatchKeys
import app.analytics.UserSession
import app.constants.LiveRoomModes
import app.constants.PageNames
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.MomentsUser
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.RoomInfo
import com.example.config.model.liveroom.UserInfo
import com.example.other.CallNotificationManager
import com.example.other.LikeActivity
import com.example.other.aiphoto.AIPhotoActivity
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chat.detail.ChatFragment
import com.example.other.cpzone.CoupleZoneActivity
import com.example.other.liveroom.LiveRoomActivity
import com.example.other.play.PlayVideoNewActivity
import com.tencent.bugly.crashreport.CrashReport
import lover.heart.date.sweet.sweetdate.backpack.AllBackPackActivity
import lover.heart.date.sweet.sweetdate.message.FollowGirlTabActivity

/**
 * 页面导航工具类
 */
object AppNavigator {

    /**
     * 购买回调实现类
     */
    private class PurchaseCallbackImpl(
        private val activity: Activity,
        private val girl: Girl,
        private val type: String,
        private val position: Int
    ) : CallPopupListener {
        /**
         * Cancelling only logs the cancel event and opens no screen.
         */
        override fun onCancel() {
            SensorLogReporter.logConnectingCancel(girl.authorId, MatchKeys.getVideoCall())
        }

        /**
         * Confirming opens the player with the arguments captured at construction and the default
         * needVirtualRecord of false, then logs, so the log runs after startActivity has been
         * called.
         */
        override fun onConfirm() {
            openVideoPlayer(activity, girl, type, position)
            SensorLogReporter.logConnectingGotIt(girl.authorId, MatchKeys.getVideoCall())
        }
    }

    /**
     * 打开AI图集页面
     */
    fun openAIPhotoPage(context: Context) {
        context.startActivity(Intent(context, AIPhotoActivity::class.java))
    }

    /**
     * 打开聊天助手页面
     * @param isBoy true 跳转男孩助手页面，false 跳转女孩助手页面
     */
    fun openChatAssistant(context: Context, isBoy: Boolean) {
        // Picks the account id by isBoy; both branches read the same AccountManager singleton.
        val chatAssistantAuthorId = if (isBoy) {
            CommonConfig.AccountManager.getInstance().getBoyAssistantId()
        } else {
            CommonConfig.AccountManager.getInstance().getGirlAssistantId()
        }
        // A null id opens nothing, but an empty string is not filtered and would still be passed
        // as the author id.
        chatAssistantAuthorId?.let {
            val intent = Intent(context, ChatDetailActivity::class.java)
            val bundle = Bundle()

            bundle.putString(ChatDetailActivity.getAuthorIdKey(), it)
            bundle.putString(
                ChatDetailActivity.getNicknameKey(),
                context.getString(R.string.fragment_chat_assistant)
            )
            // The chat source value 20 and the fixed type and gender below are passed unchanged
            // for ChatDetailActivity to read.
            bundle.putInt(ChatDetailActivity.getChatSourceKey(), 20)
            bundle.putString(ChatDetailActivity.getAuthorTypeKey(), "chatGirl")
            bundle.putString(ChatFragment.getGenderKey(), "female")

            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * 打开背包页面
     * @param type 背包类型
     */
    fun openBackpack(context: Context, type: String) {
        context.startActivity(Intent(context, AllBackPackActivity::class.java).apply {
            // The type goes under the literal key FRAGMENTTYPE, so the receiver sees it only if it
            // reads that same key.
            putExtra("FRAGMENTTYPE", type)
        })
    }

    /**
     * 打开视频播放页面
     * @param needVirtualRecord 为 true 时来源渠道直接使用 type，否则追加 "_page" 后缀
     */
    fun openVideoPlayer(
        activity: Activity,
        girl: Girl,
        type: String,
        position: Int,
        needVirtualRecord: Boolean = false
    ) {
        // Shifts the page-name history one step: the old first page becomes the second, the old
        // default previous becomes the alternate, the old trigger becomes the default previous,
        // and the video page becomes both first and trigger. Each value is read before it is
        // overwritten, so reordering these lines would copy the video page down the chain instead.
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(UserSession.getVideoPlayPage())
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getTriggerPageDefault())
        SensorLogReporter.setTriggerPageDefault(UserSession.getVideoPlayPage())

        val intent = Intent(activity, PlayVideoNewActivity::class.java).apply {
            putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
            putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
            putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "play_vertical")
            putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
            putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
            // Author type falls back to the literal mock when it is null or blank.
            val authorType = girl.type
            if (authorType?.isNotBlank() == true) {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, girl.type)
            } else {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
            }
            // Author id and udid fall back to each other: with a blank authorId and udid u1, both
            // extras become u1. If neither is usable, each extra gets the other's unusable value.
            val authorId = girl.authorId
            if (authorId?.isNotBlank() == true) {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.authorId)
            } else {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.udid)
            }
            val authorUdid = girl.udid
            if (authorUdid?.isNotBlank() == true) {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.udid)
            } else {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.authorId)
            }

            // A position of -1 leaves CARD_ID out, so the receiver sees no card extra at all
            // rather than -1.
            if (position != -1) {
                putExtra(PlayVideoNewActivity.CARD_ID, position)
            }
            // For type home the channel becomes home_page, unless needVirtualRecord is true, in
            // which case it stays home.
            if (!needVirtualRecord) {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "${type}_page")
            } else {
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, type)
            }
        }
        activity.startActivity(intent)
    }

    /**
     * 启动视频通话或购买流程
     * 满足配置条件时先显示确认弹窗，否则直接打开视频播放页面
     */
    fun startVideoCallOrPurchase(
        activity: Activity,
        girl: Girl,
        type: String,
        view: View,
        position: Int
    ) {
        // The popup is used only when discount calls are enabled and the coins check for
        // coinsPerVideoCall passes; otherwise the player opens directly.
        if (CommonConfig.AccountManager.getInstance().isDiscountCallEnabled() &&
            CommonConfig.AccountManager.getInstance().isCoinsEnough("coinsPerVideoCall")
        ) {
            val popupData = CallPopupData().apply { bindGirl(girl) }

            // If createConfirmPopup returns null, neither the popup nor the player is shown.
            PopupHelper.createConfirmPopup(
                activity,
                popupData,
                PurchaseCallbackImpl(activity, girl, type, position)
            )?.apply {
                // A failure while showing is printed and reported but not retried, and the player
                // is not opened as a fallback.
                try {
                    showAtLocation(view, Gravity.CENTER, 0, 0)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // 上报埋点，定位问题
                    CrashReport.postCatchedException(Throwable("toFreeOrDiscountCalls", e))
                }
            }
        } else {
            openVideoPlayer(activity, girl, type, position)
        }
    }

    /**
     * 打开关注女孩标签页
     * @param context 上下文
     */
    fun openFollowGirlTab(context: Context) {
        context.startActivity(Intent(context, FollowGirlTabActivity::class.java))
    }

    /**
     * 打开"谁喜欢我"页面
     * @param context 上下文
     */
    fun openLikePage(context: Context) {
        context.startActivity(Intent(context, LikeActivity::class.java).apply {
            val bundle = Bundle()
            bundle.putString(LikeActivity.getPageType(), PageNames.getLikeMePage())
            putExtras(bundle)
        })
    }

    /**
     * 从Girl数据打开直播间
     * @param girl 女孩的数据
     * @param context 上下文
     * @param inputChanncel 输入渠道
     */
    fun openLiveRoomFromGirl(girl: Girl, context: Context, inputChanncel: String) {
        // Builds a minimal recommend item from the Girl; fields not set here keep the
        // LiveRecommendItem and UserInfo defaults.
        val liveRecommendItem = LiveRecommendItem()
        liveRecommendItem.streamerInfo = UserInfo()
        // The streamer udid falls back to authorId when udid is null or empty.
        if (!girl.udid.isNullOrEmpty()) {
            liveRecommendItem.streamerInfo?.udid = girl.udid
        } else {
            liveRecommendItem.streamerInfo?.udid = girl.authorId
        }

        // Only a status equal to Partying gets a room, with the party id (0 when partyInfo or its
        // id is missing) and the multi-host mode; other statuses leave roomInfo as constructed.
        if (girl.girlOnlineStatus == "Partying") {
            liveRecommendItem.roomInfo = RoomInfo(
                "", "", "",
                girl.partyInfo?.partyId ?: 0, LiveRoomModes.getMultiHosts()
            )
        }

        liveRecommendItem.streamerInfo?.nickname = girl.nickname
        liveRecommendItem.streamerInfo?.avatar = girl.avatar
        // The avatar falls back to the first avatarList entry when the primary avatar is null or
        // empty and the list has an item; that entry's url may itself be null.
        if (liveRecommendItem.streamerInfo?.avatar.isNullOrEmpty()
            && girl.avatarList?.isNotEmpty() == true
        ) {
            liveRecommendItem.streamerInfo?.avatar = girl.avatarList?.get(0)?.url
        }
        liveRecommendItem.streamerInfo?.gender = girl.gender
        liveRecommendItem.streamerInfo?.age = girl.age
        AppNavigator.openLiveRoom(liveRecommendItem, context, inputChanncel)
    }

    /**
     * 打开直播间页面
     * @param item 直播间推荐项数据
     * @param context 上下文
     * @param inputChanncel 来源渠道
     */
    fun openLiveRoom(
        item: LiveRecommendItem,
        context: Context,
        inputChanncel: String
    ) {
        // Runs before the new LiveRoomActivity is started.
        CallNotificationManager.finishLiveRoomActivity()
        context.startActivity(Intent(context, LiveRoomActivity::class.java).apply {
            val bundle = Bundle()
            // The item travels as Serializable, so writing the extras fails if any value it holds
            // cannot be serialized.
            bundle.putSerializable(
                LiveRoomActivity.liveRecommendItem,
                item
            )
            bundle.putString(
                LiveRoomActivity.liveRecommendInputChannel,
                inputChanncel
            )
            putExtras(bundle)
        })
    }

    /**
     * 打开官方聊天
     * @param context 上下文
     */
    fun openOfficialChat(context: Context) {
        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()

        // Nickname and locale may be null when the config or its official account is missing; only
        // the avatar is defaulted, to an empty string.
        bundle.putString(
            ChatDetailActivity.getAuthorIdKey(),
            CommonConfig.AccountManager.getInstance().getOfficialAccountId()
        )
        bundle.putString(
            ChatDetailActivity.getNicknameKey(),
            CommonConfig.AccountManager.getInstance().getConfigData()?.officialAccount?.nickname
        )
        bundle.putString(
            ChatDetailActivity.getAvatarKey(),
            CommonConfig.AccountManager.getInstance().getConfigData()?.officialAccount?.avatar ?: ""
        )
        bundle.putString(
            ChatDetailActivity.getLocaleKey(),
            CommonConfig.AccountManager.getInstance().getConfigData()?.officialAccount?.locale
        )
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), "chatGirl")
        bundle.putString(ChatFragment.getGenderKey(), "female")
        // Marks the chat as official, a flag openAccountChat never sets.
        bundle.putBoolean(ChatDetailActivity.getIsOfficialKey(), true)

        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * 打开作者详情页面
     * @param context 上下文
     * @param item 作者数据
     */
    fun openAuthorDetail(context: Context, item: MomentsUser) {
        // Only the user types chatGirl and real open a page; any other value, including null, does
        // nothing.
        if (item.userType == "chatGirl") {
            // Unlike openVideoPlayer, the history is set to fixed values rather than shifted:
            // moments for the earlier pages and author detail for the current and trigger page.
            SensorLogReporter.setSecondPageName(UserSession.getMomentsPage())
            SensorLogReporter.setFirstPageName(UserSession.getAuthorDetailPage())
            SensorLogReporter.setPreviousPageAlt(UserSession.getMomentsPage())
            SensorLogReporter.setPreviousPageDefault(UserSession.getMomentsPage())
            SensorLogReporter.setTriggerPageDefault(UserSession.getAuthorDetailPage())

            val extras = Bundle().apply {
                putString(AuthorFragment.getAuthorUdidKey(), item.udid)
                putString(AuthorFragment.getAuthorAvatorKey(), item.avatar)
                putString(AuthorFragment.getAuthorNameKey(), item.nickname)
                putString(AuthorFragment.getAuthorTypeKey(), item.userType)
            }
            val intent = Intent(context, AuthorDetailActivity::class.java)
            intent.putExtras(extras)
            context.startActivity(intent)
        } else if (item.userType == "real") {
            // A real user is identified by deviceId instead of udid, and the page-name history is
            // left unchanged.
            val extras = Bundle().apply {
                putString(AuthorFragment.getDeviceId(), item.deviceId)
                putString(AuthorFragment.getAuthorTypeKey(), item.userType)
            }
            val intent = Intent(context, AuthorDetailActivity::class.java)
            intent.putExtras(extras)
            context.startActivity(intent)
        }
    }

    /**
     * 打开CP区（情侣区）页面
     * @param context 上下文
     * @param bundle 传递的参数
     */
    fun openCoupleZone(context: Context, bundle: Bundle?) {
        // A null bundle opens nothing; a non-null one is forwarded whole as the extras.
        bundle?.let { args ->
            val intent = Intent(context, CoupleZoneActivity::class.java)
            intent.putExtras(args)
            context.startActivity(intent)
        }
    }

    /** Opens the chat with the feedback account, where the user reports a problem. */
    fun openFeedback(context: Context) {
        openAccountChat(context, CommonConfig.getInstance().getFeedbackAuthorId())
    }

    /** Opens the chat with the admin account, the inbox's assistant. */
    fun openAdminChat(context: Context) {
        openAccountChat(context, CommonConfig.getInstance().getAdminUdid())
    }

    /** Opens the chat with the notification account, which carries the system messages. */
    fun openSystemMessage(context: Context) {
        openAccountChat(context, CommonConfig.AccountManager.getInstance().notificationId())
    }

    /**
     * Shared by the three account chats; it passes only id, type and gender, unlike
     * openOfficialChat, which adds nickname, avatar, locale and the official flag.
     */
    private fun openAccountChat(context: Context, authorId: String?) {
        // Without a configured account nothing is opened.
        if (authorId.isNullOrEmpty()) {
            return
        }
        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), authorId)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), "chatGirl")
        bundle.putString(ChatFragment.getGenderKey(), "female")
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
